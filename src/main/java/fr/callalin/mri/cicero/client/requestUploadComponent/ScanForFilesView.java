/*
 * Shows scan progress as a ProgressMonitor that observes the model. SCAN_STARTED resets the range
 * to the number of folders in the base folder. Each File notification sets the note to its path
 * and the progress to its index. SCAN_FINISHED closes the monitor.
 */
package fr.callalin.mri.cicero.client.requestUploadComponent;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ProgressMonitor;

public class ScanForFilesView extends ProgressMonitor implements Observer{

	private CIDRequestFileUploads model;
	
	public ScanForFilesView(CIDRequestFileUploads model) {
		// The initial maximum is read once here; handleScanStarted reads it again when a scan
		// begins.
		super(model.getView(), "scanning for new images", "starting", 0, model.getNumberOfFoldersInBaseFolder());

		this.model = model;
		model.addObserver(this);
	}

	public void update(Observable o, Object arg) {
		if (arg == ScanForNewFilesTask.Aspect.SCAN_STARTED) {
			handleScanStarted();
			return;
		}
		
		if (arg == ScanForNewFilesTask.Aspect.SCAN_FINISHED) {
			handleScanFinished();
			return;
		}
		
		if (arg instanceof File) {
			File file = (File) arg;
			handleCurrentFileChanged(file);
		}
	}

	private void handleCurrentFileChanged(File file) {
		setNote(file.getPath());
		// Only folders found directly in the base folder list have an index; any other file gives
		// -1.
		int folderIndex = model.getFoldersInBaseFolder().indexOf(file);
		setProgress(folderIndex);

		// A cancel is noticed only when the next file notification arrives, and it then asks the
		// model to stop scanning.
		if (isCanceled())
			model.stopScanningFiles();
		
	}

	private void handleScanFinished() {
		close();
	}

	private void handleScanStarted() {
		setMinimum(0);
		setMaximum(model.getNumberOfFoldersInBaseFolder());
	}
}
