/*
 * Sends the single file stored in the session as an attachment. The item's link is URL-decoded and
 * resolved under the file-server root, and a missing file gets 404. Multiple-file images are
 * wrapped in a one-element list, put back in the session under FILE and handed to a ZIPDownload.
 * Other files get headers from prepareResponse and are copied by streamImage. setServletContext
 * must be called before doDownload, because prepareResponse looks up the MIME type through the
 * context.
 */
package fr.callalin.mri.filemanagersystem.web;

import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.util.logging.LoggingUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class FileDownload extends AbstractDownload
{
	private ServletContext servletContext;
	
	@Override
	public void doDownload(HttpServletRequest req, HttpServletResponse resp) throws IOException
	{
		HttpSession session = req.getSession();
		// Re-read on each download, replacing the value the field was given at construction.
		this.fileServerRoot = CiceroConfig.newInstance().getFileserverRoot();

		handleFileDownload(req, resp, session);
	}

	private void handleFileDownload(HttpServletRequest req, HttpServletResponse resp, HttpSession session)
	    throws IOException
	{
		FilesystemItem fsitem = (FilesystemItem) session.getAttribute(DownloadUtil.SessionAttribute.FILE.name());
		// A link such as "a%20b.tif" decodes to "a b.tif" and resolves to that name under
		// fileServerRoot.
		File file = new File(fileServerRoot, URLDecoder.decode(fsitem.getLink(), ENCODING));
		    
        if(!file.exists())
        {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        
		// multiple-file images are sent as a zip archive
		if (fsitem.isMultipleFileImage())
		{			
			// The output stream is fetched before the ZIP handler writes, then flushed and closed
			// after it returns.
			ServletOutputStream sos = resp.getOutputStream();

			List<FilesystemItem> filesystemItems = new ArrayList<FilesystemItem>();
			filesystemItems.add(fsitem);
			// Replaces FILE with a list, the same shape DownloadUtil stores for a ZIP download,
			// before the ZIP handler reads the session.
			session.setAttribute(DownloadUtil.SessionAttribute.FILE.name(), filesystemItems);
			
			ZIPDownload.newFor(req.getSession()).doDownload(req, resp);
			sos.flush();
			sos.close();
		} 
		else
		{
		    prepareResponse(resp, fsitem, file);
		    
		    streamImage(resp, file);
		}
	}
	
	private void prepareResponse(HttpServletResponse response, FilesystemItem item, File file)
    {
        // Extensions the container does not know fall back to application/octet-stream.
        String mimeType = servletContext.getMimeType(file.getName());
        if(mimeType == null)
        {
            mimeType = "application/octet-stream";
        }
        
	    // reset clears any status, headers and buffered body set earlier, so it must come before
	    // the headers below.
	    response.reset();
	    response.setBufferSize(BUFFER_SIZE);
	    response.setHeader("Content-Type", mimeType);
	    // The length is taken from the file on disk.
	    response.setHeader("Content-Length", String.valueOf(file.length()));
	    // The download name comes from the item's data, so it can differ from the name on disk; it
	    // is inserted between the quotes unchanged.
	    response.setHeader("Content-Disposition", "attachment; filename=\"" + item.getData().getName() + "\"");
    }
	
	/**
	 * Copies the file the same way as CiceroServlet.streamImage: buffered streams of BUFFER_SIZE,
	 * failures logged, both streams closed in finally.
	 */
	protected void streamImage(HttpServletResponse resp, File file)
    {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try
        {
            bis = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
            bos = new BufferedOutputStream(resp.getOutputStream(), BUFFER_SIZE);
            
            byte[] bytes = new byte[BUFFER_SIZE];
            int read = 0;
            while ((read = bis.read(bytes)) > 0)
            {
                bos.write(bytes, 0, read);
            }
            bos.flush();
        }
        catch (FileNotFoundException e)
        {
            LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
        }
        catch (IOException e)
        {
            LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
        }
        finally
        {
            close(bos);
            close(bis);
        }
    }
	
	protected void close(Closeable c)
    {
        if (c == null)
            return;
        try
        {
            c.close();
        }
        catch (IOException e)
        {
            LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
        }
    }

	/**
	 * DownloadServlet calls this when it creates the handler.
	 */
	public void setServletContext(ServletContext servletContext)
    {
        this.servletContext = servletContext;
    }
}
