/*
 * Converts the session's file to TIFF with an ImageConverterService found through JNDI, streams
 * the result as an attachment, then deletes it. The source path is the file-server root joined
 * with the item's file reference link. The output goes to the user's tmp folder under that root,
 * named after the item without its extension plus .tif. The user must be present in the session,
 * because the output folder is built from the user's identifier.
 */
package fr.callalin.mri.filemanagersystem.web;

import fr.callalin.mri.cicero.User;
import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.service.images.converting.ImageConverterService;
import fr.callalin.mri.util.FileUtil;

import java.io.File;
import java.io.IOException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class TIFDownload extends AbstractDownload implements DownloadHandler
{
	private ImageConverterService converterService;

	/**
	 * Looked up once and cached; on a NamingException the trace is printed, null is returned and
	 * the next call tries again.
	 */
	public ImageConverterService getConverterService()
	{
		if (converterService == null)
		{
			 try
			 {
				this.context = new InitialContext();			
				converterService = (ImageConverterService) context.lookup(ImageConverterService.class.getName());
			 }
			 catch (NamingException e) {e.printStackTrace();}
		}
		return converterService;
	}

	@Override
	public void doDownload(HttpServletRequest req, HttpServletResponse resp) throws IOException 
	{
		handleTifDownload(req, resp, req.getSession());
	}

	private void handleTifDownload(HttpServletRequest req, HttpServletResponse resp, HttpSession session) 
	throws IOException 
	{
		FilesystemItem fsitem = (FilesystemItem) session.getAttribute(DownloadUtil.SessionAttribute.FILE.name());
		User user = (User) session.getAttribute(DownloadUtil.SessionAttribute.USER.name());
		this.fileServerRoot = CiceroConfig.newInstance().getFileserverRoot();
		ServletOutputStream sos = resp.getOutputStream();

		// Fills the inherited context field; getConverterService still creates its own
		// InitialContext when it performs the lookup.
		connectToCicero();
		// For user identifier 7 and a name whose part without extension is scan, this gives
		// root/home/7/tmp/ and root/home/7/tmp/scan.tif.
		String destinationPath = fileServerRoot + "/home/" + user.getIdentifier() + "/tmp/";
		String tifPath = destinationPath + FileUtil.getNameWithoutExtension(fsitem.getName()) + ".tif";
			
		getConverterService()
			.convertToTif(fileServerRoot + "/" + fsitem.getFileReference().getLink(), tifPath);
		
		File file =  new File(tifPath);
		
		prepareResponse(resp, file.getName());
		// The length is read after conversion, from the file on disk.
		resp.setHeader("Content-Length", String.valueOf(file.length()));
		streamFile(sos, tifPath);
		
		// The temporary file is removed only after streaming returns.
		file.delete();
	}

	/**
	 * Unlike FileDownload, this does not reset the response and always uses a generic binary
	 * content type.
	 */
	private void prepareResponse(HttpServletResponse response, String fileName)
	{
		response.setContentType("application/octet-stream");
		response.setHeader("Content-disposition", "attachment; filename=\"" + fileName + "\"");
	}
}
