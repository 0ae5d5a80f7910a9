/*
 * Writes a ZIP archive of the inherited entries through ZIP32Util, using the stored compression
 * level and the configured chunk size. For more than 300,000,000 uncompressed bytes, it registers
 * itself as an observer, creates a progress record and stores its key in the session. Each
 * observer update pushes the zip progress, and the request is cancelled when the service returns
 * false.
 */
package fr.callalin.mri.filemanagersystem.web;

import fr.callalin.mri.cicero.User;
import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.util.ZIP32Util;
import fr.callalin.mri.util.logging.LoggingUtil;

import java.io.IOException;
import java.util.List;
import java.util.Observable;

import org.richfaces.model.TreeNode;

public class ZIP32Download extends ZIPDownload 
{
    private ZIP32Util zipUtil;
        
    public ZIP32Download(List<TreeNode<FilesystemItem>> selectedNodes, User user, Integer compressionLevel) 
    {
        super(selectedNodes, user, compressionLevel);
    }
    
    @Override public void doDownload() 
    { 
        this.zipUtil = new ZIP32Util(servletOutputStream, getZipEntries());
        // Also fills the parent's field so ZIPDownload code works with the same util.
        super.zipUtil = this.zipUtil;
        zipUtil.setCompressionLevel(getCompressionLevel());
        zipUtil.setBufferSize(CiceroConfig.newInstance().getChunkSize());
        
        long filesSize = getUncompressedSize(getFilesystemItems());
        // At 250,000,000 bytes no progress is tracked; at 400,000,000 a progress running from 0 to
        // 400,000,000 is created.
        if (filesSize > 300000000L)
        {
            zipUtil.addObserver(this);    // progress observer            
            this.key = getProcessProgressService().createProgress(0L, filesSize);
            getSession().setAttribute(DownloadUtil.SessionAttribute.ID_PROCESS_PROGRESS.name(), key);
        }
        try
        {
            zipUtil.zipFilesAndWriteToStream();
            // A nonzero key marks a progress record, removed only after a successful write; on
            // IOException it stays.
            if (key != 0)
                getProcessProgressService().deleteProgress(key);
        }
        catch (IOException e)
        {
            getLogger().warning(LoggingUtil.getMessageAndStackTrace(e));
        }
    }

    public void update(Observable o, Object arg)
    {
        if (!getProcessProgressService().updateProgress(key, zipUtil.getProgress()))
            cancelRequest();
    }
}
