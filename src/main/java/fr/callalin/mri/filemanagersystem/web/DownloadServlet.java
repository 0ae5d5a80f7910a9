/*
 * Serves downloads prepared in the HTTP session. For the path /download it reads the download type
 * that DownloadUtil stored and picks a matching handler. For a path of the form /id/name it
 * resolves a public link through PublicLinkService and stores the file in the session itself. The
 * chosen handler reads the other session attributes and writes the response, after which the
 * servlet clears those attributes so they do not carry into a later request. Any other request
 * gets 403.
 */
package fr.callalin.mri.filemanagersystem.web;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.MultipleFileImage;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.VirtualFile;
import fr.callalin.mri.service.imageDatabase.PublicLinkService;

import java.io.IOException;
import java.util.zip.Deflater;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DownloadServlet extends CiceroServlet 
{

	private static final long serialVersionUID = 7260658704014620965L;

	public static final String ADDRESS = "image/download";

	/**
	 * Set only through setDownloadHandler and used only by performDownload; doGet builds its own
	 * handler for each request.
	 */
	DownloadHandler downloadHandler;
	
	public DownloadHandler getDownloadHandler() 
	{
		return downloadHandler;
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		String pathInfo = request.getPathInfo();
		HttpSession session = request.getSession();
		DownloadUtil.DownloadType downloadType = (DownloadUtil.DownloadType) session.getAttribute(DownloadUtil.SessionAttribute.DOWNLOAD_TYPE.name());

		// The public-link check runs only when the first clause is false: /download with no stored
		// type splits into two elements, returns false and gets 403.
		if ( (pathInfo.equals("/download") && (downloadType != null)) || managePublicLinkDownload(request) )
		{
			// a public link (any other path) downloads its file; the handler is this request's own
			DownloadHandler downloadHandler = getDownloadHandlerFor(pathInfo.equals("/download") ? downloadType : DownloadUtil.DownloadType.FILE, request.getSession());
			downloadHandler.doDownload(request, response);
			removeAttributesFromSession(session);
		}		
		else 
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
	}

	private boolean managePublicLinkDownload(HttpServletRequest request)
	{
		String[] pathElements = request.getPathInfo().split("/");
		// Needs an id and a name after the leading empty element: "/42/a.tif" splits into "", "42"
		// and "a.tif".
		if (pathElements.length < 3)
			return false;
		HttpSession session = request.getSession();
		// Cleared first so the null test below sees only what checkPublicLink stored for this
		// request, not a FILE left by an earlier download.
		session.removeAttribute(DownloadUtil.SessionAttribute.FILE.name());
		checkPublicLink(request);
		if (session.getAttribute(DownloadUtil.SessionAttribute.FILE.name()) == null)
			return false;
		return true;
	}
	
	private void checkPublicLink(HttpServletRequest request) 
	{
		String[] pathElements = request.getPathInfo().split("/");
		// Only the second and third path elements are read; any further elements are ignored.
		String id = pathElements[1];
		String path = pathElements[2];
		try 
		{
			PublicLinkService service = (PublicLinkService)new InitialContext().lookup(PublicLinkService.class.getName());
			FileReference publicFileReference = service.getAssociatedFileReference(id);
			// An unknown id stores nothing, so managePublicLinkDownload returns false and the
			// request gets 403.
			if (publicFileReference == null)
				return;
			FilesystemItem file;
			HttpSession session = request.getSession();
			
			// Files with extension nd or scan become a MultipleFileImage named after the path
			// element and get best compression; others become a VirtualFile built from that
			// element.
			if (publicFileReference.getExtension().equals("nd") || publicFileReference.getExtension().equals("scan"))
			{				
				file = new MultipleFileImage();
				file.setName(path);
				// Public links set no DOWNLOAD_TYPE or USER; doGet passes FILE itself.
				session.setAttribute(DownloadUtil.SessionAttribute.COMPRESSION_LEVEL.name(), Deflater.BEST_COMPRESSION);
			}
			else
				file = new VirtualFile(path);
			file.setFileReference(publicFileReference);
			session.setAttribute(DownloadUtil.SessionAttribute.FILE.name(), file);
		} 
		catch (NamingException e) {e.printStackTrace();}
	}

	protected void setDownloadHandler(final DownloadHandler downloadHandler) 
	{
		this.downloadHandler = downloadHandler;
	}

	/**
	 * Delegates to the handler given to setDownloadHandler, not to a per-request one.
	 */
	public void performDownload(HttpServletRequest request, HttpServletResponse response) throws IOException 
	{
		getDownloadHandler().doDownload(request, response);
	}
	
	/**
	 * Removes the four attributes DownloadUtil sets; ID_PROCESS_PROGRESS is left in place.
	 */
	private void removeAttributesFromSession(HttpSession session)
	{
		session.removeAttribute(DownloadUtil.SessionAttribute.FILE.name());
		session.removeAttribute(DownloadUtil.SessionAttribute.DOWNLOAD_TYPE.name());
		session.removeAttribute(DownloadUtil.SessionAttribute.COMPRESSION_LEVEL.name());
		session.removeAttribute(DownloadUtil.SessionAttribute.USER.name());
	}
	/**
	 * FILE gets a FileDownload with the servlet context it needs for MIME lookups, TIF gets a
	 * TIFDownload, and every other type goes to ZIPDownload.newFor.
	 */
	public DownloadHandler getDownloadHandlerFor(final DownloadUtil.DownloadType downloadType, HttpSession session) 
	{
		if (downloadType == DownloadUtil.DownloadType.FILE) 
		{
			FileDownload result = new FileDownload();
			result.setServletContext(getServletContext());
			return result;
		}
		else if (downloadType == DownloadUtil.DownloadType.TIF) 
			return new TIFDownload();
		else 
			return ZIPDownload.newFor(session);
	}
}
