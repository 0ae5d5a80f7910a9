/*
 * View-scoped bean that reads and writes OME metadata for the file selected in the injected
 * FileBrowser. After injection it looks up MetadataService through the browser's InitialContext.
 * updateMetadata loads the selected file's metadata into omeMetadata and notifies observers,
 * onChange writes that same object back, and resetMetadata asks the service to reset the selected
 * file's entity.
 */
package fr.callalin.mri.wide.managedbean;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;
import fr.callalin.mri.service.imageDatabase.MetadataService;
import fr.callalin.mri.util.logging.LoggingUtil;
import fr.callalin.mri.wide.metadata.OriginalMetadata;

import java.io.Serializable;
import java.util.List;
import java.util.Observable;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.ViewScoped;
import javax.faces.event.ValueChangeEvent;
import javax.naming.NamingException;

import ome.xml.model.OME;

@ManagedBean
@ViewScoped
public class MetadataManager extends Observable implements Serializable {

    private static final long serialVersionUID = 3741982977529708309L;

    private MetadataService metadataService;

    @ManagedProperty("#{fileBrowser}")
    private FileBrowser fileBrowser;

    private OME omeMetadata;

    @PostConstruct
    public void initialize() {
        try {
            // On lookup failure only a warning is logged and metadataService stays null.
            metadataService = (MetadataService) getFileBrowser().getInitialContext().lookup(MetadataService.class.getName());
        } catch (final NamingException e) {
            LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
        }

    }

    public void onChange() {
        metadataService.updateMetadata(omeMetadata);
    }

    public void changeDate(final ValueChangeEvent event) {
        System.out.println("changeDate");
    }

    public void resetMetadata() {
        // The selected item's entity is cast to FileEntity; any other entity type throws
        // ClassCastException.
        metadataService.resetMetadata((FileEntity) fileBrowser.getSelectedFile().getEntity());
    }

    public List<OriginalMetadata> getOriginalMetadata() {
        // Returns null, not an empty list, when no file is selected.
        if (fileBrowser.getSelectedFile() != null) {
            return metadataService.getOriginalMetadata(fileBrowser.getSelectedFile().getFileReference());
        }
        return null;
    }

    public void updateMetadata() {
        final FilesystemItem selectedFile = fileBrowser.getSelectedFile();
        if (selectedFile != null) {
            omeMetadata = metadataService.getMetadata(selectedFile.getFileReference());
            // setChanged must come first, otherwise Observable skips the notification.
            setChanged();
            notifyObservers();
        }
    }

    public OME getOmeMetadata() {
        return omeMetadata;
    }

    public void setOmeMetadata(final OME omeMetadata) {
        this.omeMetadata = omeMetadata;
    }

    public FileBrowser getFileBrowser() {
        return fileBrowser;
    }

    public void setFileBrowser(final FileBrowser fileBrowser) {
        this.fileBrowser = fileBrowser;
    }
}
