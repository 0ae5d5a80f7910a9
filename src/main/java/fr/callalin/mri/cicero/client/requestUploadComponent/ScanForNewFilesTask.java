/*
 * Walks a folder tree through a file filter, collecting files last modified at or after the
 * recorded session start. Observers receive SCAN_STARTED, then each visited File or folder, then
 * SCAN_FINISHED. When no session start can be read, nothing is sent and getFiles stays null.
 */
package fr.callalin.mri.cicero.client.requestUploadComponent;

import fr.callalin.mri.cicero.client.daemon.CIDSessionStartLogger;

import java.io.File;
import java.io.FileFilter;
import java.sql.Timestamp;
import java.util.Observable;
import java.util.Vector;

public class ScanForNewFilesTask extends Observable implements Runnable {
	
	public enum Aspect {SCAN_STARTED, SCAN_FINISHED}
	
	private String folder;
	private FileFilter filter;
	private Vector<File> files;
	private long start;
	private boolean stopped;
	
	public ScanForNewFilesTask(String folder, FileFilter filter) {
		this.folder = folder;
		this.filter = filter;
	}

	public void run() {
		Timestamp timestamp = CIDSessionStartLogger.readSessionStart();
		
		if (timestamp == null)
			return;

		// The session start is kept in milliseconds so it can be compared directly with
		// File.lastModified.
		start = timestamp.getTime();
		
		File baseFolder = new File(folder);
		files = new Vector<File>();

		changed(Aspect.SCAN_STARTED);
		recursivelyAddNewFiles(baseFolder);
		changed(Aspect.SCAN_FINISHED);
	}

	private void recursivelyAddNewFiles(File folder) {
		// Checked on entry to each folder, so after a stop the current listing still runs to its
		// end but no deeper folder is opened.
		if (stopped)
			return;
		
		File[] fileList = folder.listFiles(filter);
		
		if (fileList == null)
			return;
		
		for (File file : fileList) {
			// Folders are announced as well as files, before they are descended into.
			changed(file);
			if (file.isDirectory())
				recursivelyAddNewFiles(file);
			else
				if (file.lastModified() >= start)
					files.add(file);
		}
	}

	/**
	 * Returns null before run, or when no session start was found.
	 */
	public Vector<File> getFiles() {
		return files;
	}

	/**
	 * Observable notifies observers only when the changed flag is set, so the flag is set before
	 * each notification and cleared after it.
	 */
	private void changed(Object argument) {
		setChanged();
		notifyObservers(argument);
		clearChanged();
	}

	public void stop() {
		stopped = true;
	}
	
	
}
