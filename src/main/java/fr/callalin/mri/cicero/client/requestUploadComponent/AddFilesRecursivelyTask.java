package fr.callalin.mri.cicero.client.requestUploadComponent;

import fr.callalin.mri.compositeFile.MultipleImageFile;
import fr.callalin.mri.mvc.OWSPModel;
import fr.callalin.mri.thread.Stoppable;
import fr.callalin.mri.util.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Walks the chosen files and folders on its own thread and fills the shared map from local file to
 * remote folder. stop() ends the walk at the next entry.
 */
public class AddFilesRecursivelyTask implements Runnable, Stoppable {

	private OWSPModel model;
	private List<File> selectedFiles;
	private Map<File, String> files;
	private int count;
	private boolean stopped;
	private int renameStrategy;

	public int getRenameStrategy() {
		return renameStrategy;
	}

	public void setRenameStrategy(int renameStrategy) {
		this.renameStrategy = renameStrategy;
	}

	public AddFilesRecursivelyTask(OWSPModel model, List<File> selectedFiles,
			Map<File, String> files) {
		this.model = model;
		this.selectedFiles = selectedFiles;
		this.files = files;
	}

	public void run() {
		// The flag and the counter are reset so the same instance can run again. The counter is
		// what the final status message reports.
		stopped = false;
		count = 0;
		addSelectedFiles();
		addFilesRecursively(new ArrayList<File>(selectedFiles));
		String message = TextUtil.getSingularOrPluralMessage(count,
				"% file added", "file");
		model.setStatus(message);
		model.changed(OWSPModel.Aspect.DATA);
		model.changed(OWSPModel.Aspect.WORK_ON_DATA_FINISHED);
	}

	private void addSelectedFiles() {
		for (File file : selectedFiles)
			((CIDRequestFileUploads) model).getSelectedFiles().add(
					file.getAbsolutePath());
	}

	private void addFilesRecursively(List<File> selectedFiles) {
		// removeUnwantedFiles removes entries from the list it is given, so every list passed here
		// must be modifiable. run() copies the chosen files and the recursive call wraps listFiles
		// in an ArrayList for that reason, because Arrays.asList is fixed-size.
		selectedFiles = removeUnwantedFiles(selectedFiles);
		for (File path : selectedFiles) {
			if (stopped)
				return;

			if (path.isDirectory()) {
				String status = count
						+ " files added - entering folder "
						+ path.getAbsolutePath();
				model.setStatus(status);
				// listFiles gives null for a folder that cannot be read: it is skipped.
				File[] children = path.listFiles();
				if (children != null)
					addFilesRecursively(new ArrayList<File>(Arrays.asList(children)));
			}
			// Folders are descended into but never added themselves. Files already in the map are
			// skipped, so adding the same folder twice counts only new files.
			if (CIDRequestFileUploads.fileFilter.accept(path)
					&& !files.containsKey(path) && !path.isDirectory()
					&& !path.isHidden()) {
				String target = RequestFileUploadsTask
						.getRemoteFolderPath(path,((CIDRequestFileUploads) model).getSelectedFiles(),((CIDRequestFileUploads) model).getTarget());
				files.put(path, target);
				count++;
			}
		}
	}

	private List<File> removeUnwantedFiles(List<File> files) {
		// Removes from the list the files that belong to a multiple image file
		// contained in the same list
		List<File> multipleImageFiles = new ArrayList<File>();
		for (File file : files)
			if (MultipleImageFile.isMultipleImageFile(file))
				multipleImageFiles.add(file);
		// Associated files are dropped only when they sit in the same list as their multiple image
		// file.
		for (File file : multipleImageFiles) {
			MultipleImageFile image = new MultipleImageFile(file);
			files.removeAll(image.getAssociatedFiles());
		}
		return files;
	}

	public void stop() {
		this.stopped = true;
	}

	public List<File> getSelectedFiles() {
		return selectedFiles;
	}

	public void setSelectedFiles(ArrayList<File> selectedFiles) {
		this.selectedFiles = selectedFiles;
	}
}
