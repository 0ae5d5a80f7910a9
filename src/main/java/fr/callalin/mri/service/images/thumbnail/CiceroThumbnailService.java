/*
 * Declares thumbnail creation at a chosen ThumbnailSize, either from a FilesystemItem, giving back
 * one ThumbnailFilesystemItem or a list of them, or from a plain image path, which returns
 * nothing.
 */
package fr.callalin.mri.service.images.thumbnail;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.thumbnails.ThumbnailFilesystemItem;

import java.util.List;

public interface CiceroThumbnailService {

    /**
     * The result is a list, so one FilesystemItem can give several thumbnail items.
     */
    List<ThumbnailFilesystemItem> createThumbnails(FilesystemItem filesystemItem, ThumbnailFilesystemItem.ThumbnailSize size);

    ThumbnailFilesystemItem createThumbnail(FilesystemItem filesystemItem, ThumbnailFilesystemItem.ThumbnailSize size);

    void createThumbnail(String imagePath, ThumbnailFilesystemItem.ThumbnailSize size);

}
