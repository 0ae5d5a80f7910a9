/*
 * Base for download handlers that copies a file from disk to a servlet output stream in chunks of
 * the configured size. Instances keep the file-server root taken from CiceroConfig at construction
 * and create a logger lazily. Subclasses override doDownload and may call connectToCicero to fill
 * the shared context field before looking up services. The session field is only stored and
 * returned here.
 */
package fr.callalin.mri.filemanagersystem.web;

import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.util.logging.LoggingUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class AbstractDownload implements DownloadHandler
{
	/**
	 * Read per instance, unlike BUFFER_SIZE, which is read once when the class loads.
	 */
	protected String fileServerRoot = CiceroConfig.newInstance().getFileserverRoot();
	/**
	 * Sizes the copy buffer in streamFile; with 8192, a 20000-byte file normally goes out as
	 * writes of 8192, 8192 and 3616 bytes.
	 */
	protected static final int BUFFER_SIZE = CiceroConfig.newInstance().getChunkSize();
	
	protected Logger logger;
	protected InitialContext context;
	private HttpSession session;

	/**
	 * Does nothing; subclasses supply the real download.
	 */
	public void doDownload(HttpServletRequest req, HttpServletResponse resp)throws IOException {}

    protected void streamFile(ServletOutputStream sos, String location)
    {
        FileInputStream fis = null;
	    try
	    {
	        fis = new FileInputStream(location);
	        byte[] bytes = new byte[AbstractDownload.BUFFER_SIZE];
	        int read = 0;
	
	        // read returns -1 at end of file, which ends the loop.
	        while ((read = fis.read(bytes)) > 0)
	        {
	            sos.write(bytes, 0, read);
	        }
	    }
	    catch (FileNotFoundException e)
	    {
	        // Errors are logged and not rethrown, so the caller gets no exception and the response
	        // holds whatever bytes were written before the failure.
	        getLogger().warning(LoggingUtil.getMessageAndStackTrace(e));
	    }
	    catch (IOException e)
	    {
	        getLogger().warning(LoggingUtil.getMessageAndStackTrace(e));
	    }
	    finally
	    {
	        if(fis != null)
	        {
	            try
	            {
                    fis.close();
                }
                catch (IOException e)
                {
                    getLogger().warning(LoggingUtil.getMessageAndStackTrace(e));
                }
	        }
	    }
    }
	
    public Logger getLogger()
    {
        // Created on first use, not at construction.
        if (logger == null)
            logger = LoggingUtil.getLoggerFor(this);
        return logger;
    }

    protected void connectToCicero()
    {
        try
        {
            // On a NamingException the failure is only logged and context keeps its previous
            // value, null if it was never set.
            context = new InitialContext();     
        }
        catch (NamingException e)
        {
            getLogger().warning(LoggingUtil.getMessageAndStackTrace(e));
        } 
    }

    public HttpSession getSession()
    {
        return session;
    }

    public void setSession(HttpSession session)
    {
        this.session = session;
    }
}
