/*
 * Tracks a user's file uploads for a progress window. A background task polls the upload service
 * about once a second and passes each list to setFileUploadInformationList. That method merges the
 * list into the tracked one in three steps: append new entries, drop vanished ones as finished,
 * and refresh the rest. It also keeps running byte totals for an overall percentage. Observers
 * learn of changes through Aspect values, and merge notifications arrive on the polling thread
 * while this object's lock is held. The object also observes its model, to restart polling when
 * the model reports finished work, and each tracked entry, to apply click, ctrl and shift
 * selection. When a merge leaves nothing tracked, polling stops and the model disconnects; a later
 * restart builds a new task.
 */
package fr.callalin.mri.cicero.client.requestUploadComponent;

import fr.callalin.mri.cicero.imageDatabase.upload.FileUploadInformation;
import fr.callalin.mri.cicero.imageDatabase.upload.FileUploadInformationView;
import fr.callalin.mri.mvc.OWSPModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;

public class CIDUploadProgress extends Observable implements Observer {
	
	private CIDUploadProgressView progressView;
	private CIDUploadProgressTask progressTask;
	
	private CIDRequestFileUploads model;

	private List<FileUploadInformation> fileUploadInformationList;
	/**
	 * Scratch lists rebuilt by each merge and cleared before it returns, so their getters give an
	 * empty list after the first merge and null before it.
	 */
	private List<FileUploadInformation> filesToRemove;
	private ArrayList<FileUploadInformation> filesToAdd;

	/**
	 * Anchor for shift selection, set by plain and ctrl clicks but not by shift clicks.
	 */
	private FileUploadInformation lastSelectedFile;
	/**
	 * Last entry seen with status 1 or 3 during an update pass; nothing here clears it.
	 */
	private FileUploadInformation currentUploadingFile;
	
	private String errorMessage;
	public ArrayList<FileUploadInformation> getFilesToAdd() {
		return filesToAdd;
	}

	public void setFilesToAdd(ArrayList<FileUploadInformation> filesToAdd) {
		this.filesToAdd = filesToAdd;
	}

	/**
	 * Bytes counted as sent and bytes expected, both based on local file lengths; they are reset
	 * only when a merge empties the tracked list.
	 */
	private long uploadAllreadyDone, allFilesSize;
	Thread progressThread;
	
	/**
	 * The list must exist before the task is built, because the polling thread started here may
	 * merge into it at once; building the task also opens the view.
	 */
	public CIDUploadProgress(CIDRequestFileUploads model) {
		setModel(model);
		model.addObserver(this);
		fileUploadInformationList = new ArrayList<FileUploadInformation>();
		progressThread = new Thread(getProgressTask());
		progressThread.start();
	}
	
	public Thread getProgressThread() {
		return progressThread;
	}

	public void setProgressThread(Thread progressThread) {
		this.progressThread = progressThread;
	}

	/**
	 * NEW_UPLOAD is announced only when the window is first created, not on later calls.
	 */
	public JFrame getView() {
		if (progressView == null) {
			progressView = new CIDUploadProgressView(this);
			setChanged();
			notifyObservers(Aspect.NEW_UPLOAD);
		}
		return progressView;
	}
	
	public void setView(CIDUploadProgressView progressView) {
		this.progressView = progressView;
	}
	
	/**
	 * Example: with A and B tracked and a server list of B and C, C is appended, A is removed and
	 * counted as finished, and B is refreshed from its server copy.
	 */
	public synchronized void setFileUploadInformationList(List<FileUploadInformation> fileUploadInformationList) {
		addNewUploads(fileUploadInformationList);
		removeFinishedUploads(fileUploadInformationList);
		updateUploadInformation(fileUploadInformationList);
		
		// Observe each upload information in order to be
		// notified if informations are modified
		for(FileUploadInformation fileUploadInfo : this.fileUploadInformationList) {
			fileUploadInfo.addObserver(this);
		}
		
		// The polling thread calling this sees the stop flag after its one-second sleep and ends;
		// the next getProgressTask call builds a fresh task.
		if(this.fileUploadInformationList.isEmpty()) {
			getProgressTask().stop();
			setProgressTask(null);
			model.disconnectFromServer();
		}
	}
	
	private synchronized void updateUploadInformation(
			List<FileUploadInformation> fileUploadInformationList) {
		for (FileUploadInformation fileInfoProgress : this.fileUploadInformationList) {
			for (FileUploadInformation fileInformation : fileUploadInformationList) {
				if (fileInfoProgress.equals(fileInformation)) {
					long previousPosition = fileInfoProgress.getPosition();
					fileInfoProgress.update(fileInformation);
					if(fileInfoProgress.getStatus() == 3
							|| fileInfoProgress.getStatus() == 1) {
						setCurrentUploadingFile(fileInfoProgress);
					}
					// Adds only the movement since the last poll, e.g. a position going from 200
					// to 500 adds 300.
					setUploadAllreadyDone(
							getUploadAllreadyDone()
							+ fileInfoProgress.getPosition()
							- previousPosition);
					break;
				}
			}
		}
		setChanged();
		notifyObservers(Aspect.UPLOAD_INFORMATION_CHANGED);
	}

	private synchronized void removeFinishedUploads(
			List<FileUploadInformation> fileUploadInformationList) {
		filesToRemove = new ArrayList<FileUploadInformation>();
		for (FileUploadInformation fileInfoProgress : this.fileUploadInformationList) {
			boolean found = false;
			for (FileUploadInformation fileInformation : fileUploadInformationList) {
				if (fileInfoProgress.equals(fileInformation)) {
					found = true;
					break;
				}
			}
			if (!found) {
				filesToRemove.add(fileInfoProgress);
				// Counts the unsent remainder as done, e.g. a 1000-byte file last seen at 600 adds
				// 400, so a finished file counts in full. If the local file is gone its size reads
				// 0 and the entry subtracts its last position instead.
				setUploadAllreadyDone(
						getUploadAllreadyDone()
						+ getSizeFromFile(fileInfoProgress.getSourcePath())
						- fileInfoProgress.getPosition());
			}
		}
		this.fileUploadInformationList.removeAll(filesToRemove);
		
		// launch a finished upload notification
		if (!filesToRemove.isEmpty()) {
			setChanged();
			notifyObservers(Aspect.UPLOAD_FINISHED);
			clearChanged();
		}
		filesToRemove.clear();
		// Once nothing is tracked, the batch ends: done drops to 0, and the total is recomputed
		// over an empty list, giving 0.
		if(getFileUploadInformationList().isEmpty()) {
			// statistiques à réinitialiser
			setUploadAllreadyDone(0);
			calculateAllFileSize();
		}
	}

	/**
	 * Entries are matched with equals. Only entries not already tracked are appended, and their
	 * sizes are added to the total, which keeps the files that finished since the batch began.
	 */
	private synchronized void addNewUploads(
			List<FileUploadInformation> fileUploadInformationList) {
		filesToAdd = new ArrayList<FileUploadInformation>();
		for (FileUploadInformation fileInformation : fileUploadInformationList) {
			boolean found = false;
			for (FileUploadInformation fileInfoProgress : this.fileUploadInformationList) {
				if (fileInfoProgress.equals(fileInformation)) {
					found = true;
				}
			}
			if (!found) {
				filesToAdd.add(fileInformation);
			}
		}
		// Finished files are never taken off the total, so the percentage spans the whole batch.
		if(!filesToAdd.isEmpty()) {
			this.fileUploadInformationList.addAll(filesToAdd);
			for (FileUploadInformation added : filesToAdd)
				allFilesSize += getSizeFromFile(added.getSourcePath());
			setChanged();
			notifyObservers(Aspect.NEW_UPLOAD);
		}
		filesToAdd.clear();
	}

	public static enum Aspect {
		UPLOAD_INFORMATION_CHANGED, UPLOAD_FINISHED, NEW_UPLOAD, SEE_UPLOAD_ERROR, SEE_UPLOAD
	}

	/**
	 * Cancels by request ID under this object's lock; the service's results are ignored.
	 */
	public synchronized void cancelAllUpload() {
		for (FileUploadInformation fileInfoProgress : this.fileUploadInformationList) {
			cancelUpload(fileInfoProgress.getRequestID());
		}
	}

	public boolean cancelUpload(long uploadID) {
		return getModel().getUploadService().cancelUpload(uploadID);
	}

	public synchronized List<FileUploadInformation> getFileUploadInformationList() {
		return fileUploadInformationList;
	}

	/**
	 * Switches the task to the error list, clears its stop flag and runs it on a new thread. The
	 * next poll merges the error list, so tracked entries absent from it are dropped as finished.
	 */
	public void displayUploadErrors() {
		System.out.println("display errors");
		getProgressTask().setInformationType(CIDUploadProgressTask.InformationType.ERROR);
		getProgressTask().start(); 
		setProgressThread(new Thread(getProgressTask()));
		getProgressThread().start();
		System.out.println("after getting errors");
		setChanged();
		notifyObservers(Aspect.SEE_UPLOAD_ERROR);
	}
	
	/**
	 * Switches the task back to active uploads and runs it on a new thread, the mirror of
	 * displayUploadErrors.
	 */
	public void displayUploads() {
		getProgressTask().setInformationType(CIDUploadProgressTask.InformationType.ACTIVE);
		getProgressTask().start();
		setProgressThread(new Thread(getProgressTask()));
		getProgressThread().start();
		setChanged();
		notifyObservers(Aspect.SEE_UPLOAD);
	}

	public void setFilesToRemove(List<FileUploadInformation> filesToRemove) {
		this.filesToRemove = filesToRemove;
	}

	public List<FileUploadInformation> getFilesToRemove() {
		return filesToRemove;
	}

	/**
	 * Returns a new list in tracked order on each call.
	 */
	public List<FileUploadInformation> getSelectedFiles() {
		List<FileUploadInformation> selectedFiles = new ArrayList<FileUploadInformation>();
		for(FileUploadInformation fileUploadInfo : getFileUploadInformationList()) {
			if(fileUploadInfo.isSelected()) {
				selectedFiles.add(fileUploadInfo);					
			}
		}
		return selectedFiles;
	}

	/**
	 * Handles two kinds of notification: selection clicks from a tracked entry, and the model's
	 * work-finished signal, which restarts polling.
	 */
	public void update(Observable updateObservable, Object updateObject) {
		if(updateObservable instanceof FileUploadInformation) {
			FileUploadInformation fileUploadInformation = (FileUploadInformation) updateObservable;
			// Every notification must carry a non-null aspect, since it is compared with equals.
			if(updateObject.equals(FileUploadInformationView.Aspect.NEW_SELECTION)) {
				deselectAll(fileUploadInformation);
				lastSelectedFile = fileUploadInformation;
			}
			if(updateObject.equals(FileUploadInformationView.Aspect.SELECTION_CTRL)) {
				lastSelectedFile = fileUploadInformation;
			}
			// A shift click before any plain or ctrl click has no anchor and is ignored.
			if(updateObject.equals(FileUploadInformationView.Aspect.SELECTION_SHIFT)) {
				if(lastSelectedFile == null) {
					return;
				}
				multipleSelection(fileUploadInformation);
			}			
		}
		// A poll thread that is still alive is left alone. Otherwise getProgressTask may build a
		// new task if the last one was dropped.
		if(updateObject.equals(OWSPModel.Aspect.WORK_ON_DATA_FINISHED)) {
			if(getProgressThread().isAlive()) {
				return;
			}
			getProgressTask().start();
			setProgressThread(new Thread(getProgressTask()));
			getProgressThread().start();
		}
		
	}

	/**
	 * Walks the tracked order, selecting the entries after the anchor up to and including the
	 * clicked one. Example: with A, B, C, D and anchor B, clicking D selects C and D. With anchor
	 * D, clicking B meets B first and selects only B.
	 */
	private synchronized void multipleSelection(FileUploadInformation fileUploadInformation) {
		boolean afterlast = false;
		for(FileUploadInformation currentFile : getFileUploadInformationList()) {
			if(currentFile.equals(lastSelectedFile)) {
				afterlast = true;
				continue;
			}
			if(currentFile.equals(fileUploadInformation)) {
				fileUploadInformation.setSelected(true, FileUploadInformationView.Aspect.SELECTION_CALLBACK);
				break;
			}
			if(afterlast) {
				currentFile.setSelected(true, FileUploadInformationView.Aspect.SELECTION_CALLBACK);
			}
		}
	}

	/**
	 * Clears every other selected entry, leaving the clicked one as it is.
	 */
	private synchronized void deselectAll(FileUploadInformation fileUploadInformation) {
		for(FileUploadInformation currentFile : getFileUploadInformationList()) {
			if(fileUploadInformation.equals(currentFile)) {
				continue;
			}
			if(currentFile.isSelected()) {
				currentFile.setSelected(false, FileUploadInformationView.Aspect.SELECTION_CALLBACK);
			}
		}		
	}

	/**
	 * Only entries not yet selected get setSelected.
	 */
	public synchronized void selectAll() {
		for(FileUploadInformation currentFile : getFileUploadInformationList()) {
			if(currentFile.isSelected()) {
				continue;
			}
			currentFile.setSelected(true, FileUploadInformationView.Aspect.SELECTION_CALLBACK);
		}		
	}

	public void setCurrentUploadingFile(FileUploadInformation currentUploadingFile) {
		this.currentUploadingFile = currentUploadingFile;
	}

	public FileUploadInformation getCurrentUploadingFile() {
		return currentUploadingFile;
	}

	/**
	 * An empty list returns 0 before percentDone divides by the total.
	 */
	public int getOverallProgress() {
		if(getFileUploadInformationList().isEmpty()) {
			return 0;
		}
		return Math.round(percentDone());
	}

	/**
	 * Computed in float, e.g. 750 done of 3000 bytes gives 25.0, which getOverallProgress rounds
	 * to 25.
	 */
	public float percentDone() {
		return ((float) getUploadAllreadyDone() * 1) / (float) getAllFilesSize() * 100;
	}

	public long getAllFilesSize() {
		return allFilesSize;
	}

	/**
	 * Replaces the running total with the sum over the entries tracked now.
	 */
	public long calculateAllFileSize() {
		long sum = 0;
		for(FileUploadInformation currentFileProgress : getFileUploadInformationList()) {
			sum += getSizeFromFile(currentFileProgress.getSourcePath());
		}
		allFilesSize = sum;
		return sum;
	}

	/**
	 * A path with no local file counts as 0 bytes.
	 */
	private long getSizeFromFile(String fileName) {
		File file = new File(fileName);
		if(!file.exists()) {
			return 0;
		}
		return file.length();
	}

	public void setUploadAllreadyDone(long uploadAllreadyDone) {
		this.uploadAllreadyDone = uploadAllreadyDone;
	}

	public long getUploadAllreadyDone() {
		return uploadAllreadyDone;
	}

	/**
	 * Setting the message also notifies UPLOAD_INFORMATION_CHANGED.
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		
		setChanged();
		notifyObservers(Aspect.UPLOAD_INFORMATION_CHANGED);
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setModel(CIDRequestFileUploads model) {
		this.model = model;
	}

	public CIDRequestFileUploads getModel() {
		return model;
	}

	/**
	 * Built lazily. The task's constructor reads the view and may start a connection, so the first
	 * call has those effects.
	 */
	public CIDUploadProgressTask getProgressTask() {
		if(progressTask == null) {
			progressTask = new CIDUploadProgressTask(this);
		}
		return progressTask;
	}

	public void setProgressTask(CIDUploadProgressTask progressTask) {
		this.progressTask = progressTask;
	}
}
