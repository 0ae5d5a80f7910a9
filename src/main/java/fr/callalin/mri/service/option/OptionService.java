/*
 * Declares thumbnail dimensions as Point values, obtainable either through a size enum or through
 * one getter per size.
 */
package fr.callalin.mri.service.option;

import fr.callalin.mri.cicero.thumbnails.ThumbnailFilesystemItem;

import java.awt.Point;

public interface OptionService {

	Point getThumbnailSize(ThumbnailFilesystemItem.ThumbnailSize thumbnailSize);

	Point getMediumThumbnailSize();

	Point getSmallThumbnailSize();

	Point getBigThumbnailSize();

}
