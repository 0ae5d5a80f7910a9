/*
 * Renders thumbnails through ThumbnailCreator, skipping any pair whose source file is missing or
 * whose target file already exists, so existing thumbnails are never regenerated. The batch form
 * pairs sources and targets by index. Deletion removes a whole folder through FileUtil.
 */
package fr.callalin.mri.service.images.thumbnail;

import fr.callalin.mri.thumbnail.ThumbnailCreator;
import fr.callalin.mri.util.FileUtil;

import java.io.File;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(ThumbnailService.class)
public class ThumbnailBean implements ThumbnailService {

	public void createThumbnail(String sourceFilePath, String thumbnailFilePath, int dimensionX, int dimensionY) {
		if (!new File(sourceFilePath).exists()) {
			return;
		}
		if (new File(thumbnailFilePath).exists()) {
			return;
		}
		new ThumbnailCreator().createThumbnail(sourceFilePath, thumbnailFilePath, dimensionX, dimensionY);
	}

	/**
	 * Returns without doing anything if the lists differ in length or either dimension is zero or
	 * negative.
	 */
	public void createThumbnails(List<String> sourceFiles, List<String> thumbnailFiles, int dimensionX, int dimensionY) {
		if (sourceFiles.size() != thumbnailFiles.size()) {
			return;
		}
		if (dimensionX <= 0 || dimensionY <= 0) {
			return;
		}
		int i = 0;

		for (String thumbnailFile : thumbnailFiles) {
			createThumbnail(sourceFiles.get(i), thumbnailFile, dimensionX, dimensionY);
			i++;
		}
	}

	public void deleteThumbnails(String folderPath) {
		FileUtil.deleteFolder(folderPath);
	}

}
