/*
 * Builds on-disk and web paths for image thumbnails and asks the thumbnail service to render them.
 * It can do this for one image, for every image in a folder, or by deriving a smaller size from an
 * existing big thumbnail. Disk thumbnails live under the fileserver root at
 * thumbnail/<size>/<owner>/<date>/<id>.jpg. The web path is the same path without the root, so the
 * two path builders must stay in step. Pixel sizes come from the option service, and folder runs
 * swap in a shared error image for any thumbnail file that ends up missing.
 */
package fr.callalin.mri.service.images.thumbnail;

import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.VirtualFile;
import fr.callalin.mri.cicero.thumbnails.ThumbnailFilesystemItem;
import fr.callalin.mri.service.option.OptionService;
import fr.callalin.mri.util.TimeAndDateUtil;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.ejb.EJB;
import javax.ejb.Remote;
import javax.ejb.Stateless;

import org.richfaces.model.TreeNode;

@Stateless
@Remote(CiceroThumbnailService.class)
public class CiceroThumbnailBean implements CiceroThumbnailService {
	@EJB
	private ThumbnailService thumbnailService;
	@EJB
	private OptionService optionService;

	/**
	 * Returns the item with its web path set even when nothing is rendered, because ThumbnailBean
	 * does nothing if the source is missing or the target already exists.
	 */
	public ThumbnailFilesystemItem createThumbnail(FilesystemItem imageFilesystemItem, ThumbnailFilesystemItem.ThumbnailSize size) {
		VirtualFile virtualFilesystemItem = (VirtualFile) imageFilesystemItem;
		String creationDate = TimeAndDateUtil.getDateFor(virtualFilesystemItem.getFileCreationDate());
		String sizeName = size.name().toLowerCase();
		// Also creates the target directory on disk, so it must run before the service writes the
		// file.
		String thumbnailFilePath = createThumbnailPaths(virtualFilesystemItem, creationDate, sizeName);
		String thumbnailPathForWeb = getWebThumbnailPath(virtualFilesystemItem, creationDate, sizeName);
		ThumbnailFilesystemItem thumbnailFilesystemItem = new ThumbnailFilesystemItem(virtualFilesystemItem);
		thumbnailFilesystemItem.setThumbnailPath(thumbnailPathForWeb);

		String filePath = virtualFilesystemItem.getLink();
		Point dimensions = optionService.getThumbnailSize(size);
		// The source is the original image under the fileserver root. The target is the file
		// reference id plus .jpg inside the directory built above, e.g.
		// <root>/thumbnail/big/<owner>/<date>/42.jpg.
		thumbnailService.createThumbnail(CiceroConfig.newInstance().getFileserverRoot() + "/" + filePath,
				thumbnailFilePath + "/" + virtualFilesystemItem.getFileReference().getId() + ".jpg", dimensions.x, dimensions.y);

		return thumbnailFilesystemItem;
	}
	public void createThumbnail(String pathFileMedium,ThumbnailFilesystemItem.ThumbnailSize size){
		Point dimensions = optionService.getThumbnailSize(size);
		String thumbnailFilePath = null;
		try{
			// Every "big" in the path becomes the lowercased size name, e.g.
			// /thumbnail/big/<owner>/<date>/42.jpg with SMALL becomes
			// /thumbnail/small/<owner>/<date>/42.jpg; both paths are then read relative to the
			// fileserver root.
			thumbnailFilePath = Pattern.compile("big").matcher(pathFileMedium).replaceAll(size.name().toLowerCase());
		}catch(PatternSyntaxException e){
			return;
		}
		// The directory for the derived file must exist before the service writes into it.
		String parentPath = new File(thumbnailFilePath).getParent();
		File file = new File(CiceroConfig.newInstance().getFileserverRoot() + "/" + parentPath);
		file.mkdirs();
		// The big thumbnail is the source here, so it must already exist; otherwise the service
		// returns without writing anything.
		thumbnailService.createThumbnail(CiceroConfig.newInstance().getFileserverRoot() + "/" + pathFileMedium,CiceroConfig.newInstance().getFileserverRoot() + "/" + thumbnailFilePath,dimensions.x,dimensions.y);
	}
	/**
	 * Returns null when the configured width for the size is 0; otherwise it returns one item per
	 * image child, in iteration order.
	 */
	public List<ThumbnailFilesystemItem> createThumbnails(FilesystemItem folder, ThumbnailFilesystemItem.ThumbnailSize size) {
		List<String> sourceFiles = new ArrayList<>();
		List<ThumbnailFilesystemItem> thumbnailFilesystemItems = new ArrayList<ThumbnailFilesystemItem>();
		List<String> thumbnailFiles = new ArrayList<String>();

		// The three lists are filled together, so index i in each refers to the same image; the
		// error substitution below relies on that alignment.
		for (Iterator<TreeNode<FilesystemItem>> iterator = folder.iterator(); iterator.hasNext();) {
			TreeNode node = iterator.next();
			FilesystemItem nodeItem = (FilesystemItem) node.getData();
			// Non-image children are skipped entirely and get no entry in any list.
			if (!nodeItem.isImage()) {
				continue;
			}
			VirtualFile virtualFilesystemItem = (VirtualFile) nodeItem;
			String filePath = virtualFilesystemItem.getLink();
			sourceFiles.add(CiceroConfig.newInstance().getFileserverRoot() + "/" + filePath);

			String creationDate = TimeAndDateUtil.getDateFor(virtualFilesystemItem.getFileCreationDate());
			String sizeName = size.name().toLowerCase();
			// Target directories are created here for every image, even if the size later turns
			// out to have a width of 0.
			String thumbnailFilePath = createThumbnailPaths(virtualFilesystemItem, creationDate, sizeName);
			String thumbnailPathForWeb = getWebThumbnailPath(virtualFilesystemItem, creationDate, sizeName);
			ThumbnailFilesystemItem thumbnailFilesystemItem = new ThumbnailFilesystemItem(virtualFilesystemItem);
			thumbnailFilesystemItem.setThumbnailPath(thumbnailPathForWeb);

			thumbnailFilesystemItems.add(thumbnailFilesystemItem);
			thumbnailFiles.add(thumbnailFilePath + "/" + virtualFilesystemItem.getFileReference().getId() + ".jpg");
		}

		Point dimensions = optionService.getThumbnailSize(size);
		// A width of 0 stops the run. Height is not checked here, but ThumbnailBean ignores
		// non-positive dimensions.
		if (dimensions.x == 0) {
			return null;
		} else {
			thumbnailService.createThumbnails(sourceFiles, thumbnailFiles, dimensions.x, dimensions.y);
			// Passes size.name() without lowercasing it, so the error file name uses the
			// upper-case constant, e.g. errorSMALLThumbnail.jpg.
			thumbnailFilesystemItems = changeThumbnailPathNotExist(thumbnailFiles,thumbnailFilesystemItems,dimensions,size.name());
		}
		return thumbnailFilesystemItems;
	}
	/**
	 * Checks each expected thumbnail file. Where a file is absent, the item at the same index is
	 * replaced by one pointing at the shared error image, so list order and length stay unchanged.
	 */
	private List<ThumbnailFilesystemItem> changeThumbnailPathNotExist(List<String> thumbnailFiles,List<ThumbnailFilesystemItem> thumbnailFilesystemItems,Point dimensions,String size){
		int i = 0;
		String thumbnailError = CiceroConfig.newInstance().getFileserverRoot()+"/thumbnail/ThumbnailError/";
		
		// Renders the size-specific error image from errorThumbnail.jpg. Later calls find it
		// already present, and ThumbnailBean skips it.
		thumbnailService.createThumbnail(thumbnailError+"errorThumbnail.jpg", thumbnailError+"error"+size+"Thumbnail.jpg", dimensions.x, dimensions.y);
		for (String thumbnailFile : thumbnailFiles) {
			File thumbnail = new File(thumbnailFile);
			if (!thumbnail.exists()) {
				// Removing and re-adding at i keeps the replacement in the original slot.
				VirtualFile virtualFile = (VirtualFile)thumbnailFilesystemItems.get(i).getFilesystemItem();
				thumbnailFilesystemItems.remove(i);
				ThumbnailFilesystemItem thumbnailFilesystemItem = new ThumbnailFilesystemItem(virtualFile);
				thumbnailFilesystemItem.setThumbnailPath("/thumbnail/ThumbnailError/"+"error"+size+"Thumbnail.jpg");
				thumbnailFilesystemItems.add(i, thumbnailFilesystemItem);
			}
			i++;
		}
		return thumbnailFilesystemItems;
	}
	/**
	 * The web-facing path is the disk directory from createThumbnailPaths without the fileserver
	 * root, plus the file name, e.g. /thumbnail/medium/<owner>/<date>/42.jpg.
	 */
	private String getWebThumbnailPath(VirtualFile virtualFilesystemItem, String date, String size) {
		return new StringBuilder("/thumbnail").append("/").append(size).append("/").append(virtualFilesystemItem.getFileOwner()).append("/")
				.append(date).append("/").append(virtualFilesystemItem.getFileReference().getId()).append(".jpg").toString();
	}

	/**
	 * Returns only the directory, with no trailing slash; callers append "/" and the file name.
	 */
	private String createThumbnailPaths(VirtualFile virtualFilesystemItem, String date, String size) {
		String thumbnailPath = new StringBuilder(CiceroConfig.newInstance().getFileserverRoot()).append("/thumbnail").append("/").append(size)
				.append("/").append(virtualFilesystemItem.getFileOwner()).append("/").append(date).toString();
		File path = new File(thumbnailPath);
		// mkdirs creates any missing parents and leaves an existing directory as it is.
		path.mkdirs();
		return thumbnailPath;
	}

	public ThumbnailService getThumbnailService() {
		return thumbnailService;
	}

	public void setThumbnailService(ThumbnailService thumbnailService) {
		this.thumbnailService = thumbnailService;
	}

	public OptionService getOptionService() {
		return optionService;
	}

	public void setOptionService(OptionService optionService) {
		this.optionService = optionService;
	}

}
