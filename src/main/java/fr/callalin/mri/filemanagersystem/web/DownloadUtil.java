/*
 * Queues a download from JSF code. It stores the type, the item or list of items, the user and a
 * compression level in the current HTTP session under SessionAttribute names. It then redirects
 * the browser to DownloadServlet, which reads those attributes back. A null item or an empty list
 * returns without touching the session or the response.
 */
package fr.callalin.mri.filemanagersystem.web;

import fr.callalin.mri.cicero.User;
import fr.callalin.mri.cicero.accessControl.HttpServletUtil;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;

import java.io.IOException;
import java.util.List;
import java.util.zip.Deflater;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class DownloadUtil 
{
	public static void download(List<FilesystemItem> items, int compressionLevel, User user) throws IOException 
	{
		if (items.isEmpty()) return;
		
		FacesContext.getCurrentInstance().responseComplete();
		setSessionAttributes(DownloadType.ZIP, items, user, compressionLevel);
		redirectToDownloadServlet();
	}

	public static void download(FilesystemItem item, User user) throws IOException 
	{
		if (item==null) return;
		// Single items still store a compression level, so every queued download sets all four
		// attributes.
		setSessionAttributes(DownloadType.FILE, item, user, Deflater.BEST_COMPRESSION);
		redirectToDownloadServlet();
	}

	public static void downloadAsTIF(FilesystemItem item, User user) throws IOException 
	{
		if (item==null) return;
		setSessionAttributes(DownloadType.TIF, item, user, Deflater.BEST_COMPRESSION);
		redirectToDownloadServlet();
	}

	/**
	 * Parameters are Object so FILE can hold either one item or a list; the stored DownloadType
	 * tells the servlet which one to expect.
	 */
	public static void setSessionAttributes(Object downloadType, Object file, Object user, int compressionLevel) 
	{
		HttpSession session = HttpServletUtil.getRequest().getSession();
		session.setAttribute(SessionAttribute.DOWNLOAD_TYPE.name(), downloadType);
		session.setAttribute(SessionAttribute.FILE.name(), file);
		session.setAttribute(SessionAttribute.USER.name(), user);
		session.setAttribute(SessionAttribute.COMPRESSION_LEVEL.name(), compressionLevel);
	}

	private static void redirectToDownloadServlet() 
	{
		HttpServletUtil.sendRedirect(DownloadServlet.ADDRESS);
		// Stops JSF from rendering a page, since the redirect is the whole response.
		FacesContext.getCurrentInstance().responseComplete();
	}

	public static enum DownloadType 
	{
		FILE, ZIP, TIF
	}

	public static enum SessionAttribute
	{
		/**
		 * ID_PROCESS_PROGRESS holds the progress key that ZIP32Download stores for large archives.
		 */
		DOWNLOAD_TYPE, FILE, COMPRESSION_LEVEL, USER, ID_PROCESS_PROGRESS
	}
}
