/*
 * Base servlet that copies a file into an HTTP response through buffered streams sized by the
 * configured chunk size. The file-server root is read in init, so fileServerRoot is null until the
 * container has called it. streamImage logs read and write failures instead of throwing them and
 * closes both streams in a finally block through the null-tolerant close helper.
 */
package fr.callalin.mri.filemanagersystem.web;

import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.util.logging.LoggingUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

public abstract class CiceroServlet extends HttpServlet
{
    private static final long serialVersionUID = -2812992710007091917L;

    protected String fileServerRoot;
    
    /**
     * Read once when the class loads and shared by every subclass.
     */
    protected static final int BUFFER_SIZE = CiceroConfig.newInstance().getChunkSize();

    @Override
    public void init() throws ServletException
    {
        // Read on each init call rather than at class load, unlike BUFFER_SIZE.
        this.fileServerRoot = CiceroConfig.newInstance().getFileserverRoot();
    }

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
            // Pushes the buffered tail to the response while failures can still be caught by the
            // IOException handler below.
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
            // Each close catches its own IOException, so a failure closing the output still lets
            // the input stream be closed.
            close(bos);
            close(bis);
        }
    }

    protected void close(Closeable c)
    {
        // A stream that was never opened is skipped.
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
}
