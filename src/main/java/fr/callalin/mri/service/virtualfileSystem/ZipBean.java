/*
 * Builds a ZIP archive from a selection of virtual-filesystem items, reports progress while
 * writing it, and records the result as a new item. createZipArchive walks the selection with
 * calculateZipEntries, which recurses into folders and expands composite images through
 * addZipEntriesForMultipleFileImage, to fill the shared zipEntries list. It hands that list to a
 * ZIP32Util writing under the user's dated home folder and observes the writer through update. If
 * compression is not canceled, a bean-managed transaction stores the archive size and a
 * ZipFileEntity in the parent folder of the first selected item.
 */
package fr.callalin.mri.service.virtualfileSystem;

import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FilesystemItemEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FolderEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.ZipFileEntity;
import fr.callalin.mri.compositeFile.MultipleImageFile;
import fr.callalin.mri.service.imageDatabase.ProcessProgressService;
import fr.callalin.mri.util.TimeAndDateUtil;
import fr.callalin.mri.util.ZIP32Util;
import fr.callalin.mri.util.ZIPUtil;
import fr.callalin.mri.util.ZipEntryWithPath;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Future;
import java.util.zip.Deflater;

import javax.annotation.Resource;
import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.EJB;
import javax.ejb.EJBException;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.transaction.UserTransaction;

/**
 * Service EJB de création d'une archive.
 *
 */
@Stateless
@Remote(ZipService.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class ZipBean implements ZipService, Observer {

    /**
     * Filled by calculateZipEntries, replaced by zipUtilFactory, and cleared only after an archive
     * is recorded.
     */
    private ArrayList<ZipEntryWithPath> zipEntries = new ArrayList<>();
    /**
     * Holds the last total computed by getUncompressedSize.
     */
    private long uncompressedSize;
    @EJB
    private ProcessProgressService progress;
    @EJB
    private VirtualFileSystemService virtualFileService;
    @PersistenceContext
    private EntityManager manager;
    @Resource
    UserTransaction transaction;
    /**
     * Identifies this job in ProcessProgressService; createZipArchive sets it before any progress
     * call.
     */
    private long keyProcessProgress;
    private ZIPUtil zipUtil;

    /**
     * Calcule la liste des entrées ZIP à partir d'une liste
     * d'items du filesystem.
     * 
     * @param entities liste des items d'origine.
     * @param parentPath chemin d'accès au dossier parent.
     */
    private void calculateZipEntries(Collection<FilesystemItemEntity> entities, String parentPath) {

        // Composite images are tested before the folder check, so they never reach the folder or
        // plain-file branches.
        for (FilesystemItemEntity entity : entities) {
            if (entity.isMultipleFileImage()) {
                addZipEntriesForMultipleFileImage(parentPath, entity);
                continue;
            }


            // Top-level items get no leading separator. For example, parentPath "" and folder "a"
            // gives child path "a", and a file "b.txt" inside it then becomes "a/b.txt". Folder
            // paths use the system file.separator while files use "/".
            if (entity.isFolder()) {
                Collection<FilesystemItemEntity> children = entity.getChildren();
                String separator = "";
                if (!parentPath.isEmpty()) {
                    separator = System.getProperty("file.separator");
                }
                calculateZipEntries(children, parentPath + separator + entity.getName());
                // An empty folder would otherwise add nothing to the archive, so it gets its own
                // entry whose name ends with the separator. Its second argument is the folder
                // name, not a disk path.
                if (entity.getChildren().isEmpty()) {
                    ZipEntryWithPath zipEntryWithPath = new ZipEntryWithPath(parentPath + separator + entity.getName() + System.getProperty("file.separator"), entity.getName());
                    zipEntries.add(zipEntryWithPath);
                }
            } else {
                String separator = "";
                if (!parentPath.isEmpty()) {
                    separator = "/";
                }
                String fileserverRoot = CiceroConfig.newInstance().getFileserverRoot();
                // The entry name is the path inside the archive, and the source is the stored file
                // under the file-server root at the item's link.
                ZipEntryWithPath zipEntryWithPath = new ZipEntryWithPath(parentPath + separator + entity.getName(), fileserverRoot + "/" + entity.getLink());
                // Copies the item's modification time onto the entry.
                zipEntryWithPath.setTime(entity.getLastModificationDate().getTime());
                zipEntries.add(zipEntryWithPath);
        
            }
        }
    }

    /**
     * Calcule la liste des entrées ZIP à partir d'une image
     * composite.
     * 
     * @param parentPath chemin d'accès au dossier parent
     * @param entity image composite.
     */
    private void addZipEntriesForMultipleFileImage(String parentPath, FilesystemItemEntity entity) {

        // Each composite image goes into its own folder named after its base name. For example,
        // base "scan" under parent "a" places the main file at "a/scan/" followed by the item
        // name.
        String folderName = entity.getBaseName() + "/";

        String separator = "";
        if (!parentPath.isEmpty()) {
            separator = "/";
        }
        String fileserverRoot = CiceroConfig.newInstance().getFileserverRoot();
        MultipleImageFile imageFile = new MultipleImageFile(new File(fileserverRoot  + "/" + entity.getLink()));

        ZipEntryWithPath multipleImageFile = new ZipEntryWithPath(parentPath + separator + folderName + entity.getName(), fileserverRoot  + "/" + entity.getLink());
        zipEntries.add(multipleImageFile);


        for (File associatedFile : imageFile.getAssociatedFiles()) {
            // Associated files on disk carry the file reference id, and the first occurrence is
            // replaced by the base name. For example, id 42, file "42.raw" and base "scan" give
            // "scan.raw".
            String multiplePartFileName = associatedFile.getName().replaceFirst(Long.toString(entity.getFileReference().getId()), entity.getBaseName());


            ZipEntryWithPath associatedFileEntry = new ZipEntryWithPath(parentPath + separator + folderName + multiplePartFileName, associatedFile.getPath());
            zipEntries.add(associatedFileEntry);
        }
    }

    /**
     * Sums the on-disk length of each entry's source path, where a missing file counts as 0
     * through File.length. An empty list returns 0 without updating the uncompressedSize field.
     */
    public long getUncompressedSize() {
        if (zipEntries.size() == 0) {
            return 0;
        }
        uncompressedSize = 0;
        for (ZipEntryWithPath zipEntry : zipEntries) {
            uncompressedSize += new File(zipEntry.getPath()).length();
        }
        return uncompressedSize;
    }

    /**
     * Fills a new list of zip entries from the root path "".
     */
    public ZIPUtil zipUtilFactory(Collection<FilesystemItemEntity> entities, File outputFile) {
        // Starts a fresh list so that entries from an earlier call on this bean instance are not
        // mixed in.
        zipEntries = new ArrayList<>();
        calculateZipEntries(entities, "");

        return new ZIP32Util(outputFile, zipEntries);
    }

    @Asynchronous
    public Future<Long> createZipArchive(List<FilesystemItemEntity> entities, String username, String itemName, long keyProgress) {
        // With nothing to archive, this returns 0 before any file reference or file is created.
        if (entities == null || entities.size() == 0) {
            return new AsyncResult<>(0L);
        }
        
        setKeyProcessProgress(keyProgress);

        for (FilesystemItemEntity entity : entities) {
            System.out.println(entity.getName());
        }
        
        // The archive is placed beside the first selected item, and the cast below requires that
        // parent to be a FolderEntity.
        FilesystemItemEntity parentFolder = entities.get(0).getParent();
        String fileserverRoot = CiceroConfig.newInstance().getFileserverRoot();
        String dateFor = TimeAndDateUtil.getDateFor(new Timestamp(new Date().getTime()));

        // Produces a path of the form root + "/home/" + user + "/" + date + "/".
        String folder = fileserverRoot + "/" + "home/" + username + "/" + dateFor + "/";

        for (FilesystemItemEntity fse : entities) {
            virtualFileService.getSubtreeFor(fse, username);
        }
        
        // The reference is created first because its id names the output file.
        FileReference newFileReference = virtualFileService.createFileReference(username);

        File outputFile = new File(folder + "/" + newFileReference.getId() + ".zip");
        outputFile.getParentFile().mkdirs();
        zipUtil = zipUtilFactory(entities, outputFile);
        // Starts the progress entry at 0 out of the writer's total size.
        progress.updateProgress(getKeyProcessProgress(), 0L, zipUtil.getTotalFileSize());
        // When the entries hold no bytes, the progress entry is deleted, but compression still
        // runs.
        if(getUncompressedSize() == 0) {
            progress.deleteProgress(getKeyProcessProgress());
        }
        // Registering before compress lets update receive every progress notification.
        zipUtil.addObserver(this);
        zipUtil.setCompressionLevel(Deflater.BEST_SPEED);
        zipUtil.setBufferSize(CiceroConfig.newInstance().getChunkSize());

        zipUtil.compress();
        

        // A canceled run also returns 1, but stores neither the size nor an item, and the file
        // reference created above remains.
        if (zipUtil.isCanceled()) {
            return new AsyncResult<>(1L);
        }
        
        // Detaches the cached entities so that the find below loads the reference's current state.
        manager.clear();

        try {
            transaction.begin();

            // The reference is reloaded inside the transaction so that the size change is written
            // at commit.
            FileReference fileReference = manager.find(FileReference.class, newFileReference.getId());
            fileReference.setSize(outputFile.length());

            ZipFileEntity zipFileEntity = new ZipFileEntity();
            zipFileEntity.setFileReference(fileReference);
            zipFileEntity.setName(itemName);
            zipFileEntity.setOwner(newFileReference.getOwner());

            virtualFileService.createItemEntityInFolder(zipFileEntity, (FolderEntity) parentFolder);

            transaction.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            // neither the size nor the item is kept, and the caller learns of the failure
            try {
                // A failing rollback is ignored so that the original exception is the one
                // rethrown.
                transaction.rollback();
            } catch (Exception notActive) {
            }
            throw new EJBException(ex);
        }
        zipEntries.clear();
        return new AsyncResult<>(1L);
    }

    public long getKeyProcessProgress() {
        return keyProcessProgress;
    }

    public void setKeyProcessProgress(long keyProcessProgress) {
        this.keyProcessProgress = keyProcessProgress;
    }

    @Override
    public void update(Observable o, Object arg) {
        // A false result from the progress service cancels compression.
        boolean progressUpdated = progress.updateProgress(getKeyProcessProgress(), ((ZIPUtil) o).getProgress());
        if(!progressUpdated){
            cancelZipCreation();
        }
    }
    
    /**
     * Acts on the writer stored by createZipArchive, so it only works after that field is set.
     */
    private void cancelZipCreation(){
        zipUtil.cancelZipCreation();
    }
}
