/*
 * Contract for objects that write one download to a servlet response; ENCODING is the charset used
 * to URL-decode stored links.
 */
package fr.callalin.mri.filemanagersystem.web;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface DownloadHandler
{
	String ENCODING = "UTF-8";

	void doDownload(HttpServletRequest req, HttpServletResponse resp) throws IOException;
}
