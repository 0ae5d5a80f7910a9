package fr.callalin.mri.util;

import fr.callalin.mri.util.logging.LoggingUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Observable;
import java.util.logging.Logger;
import java.util.zip.Deflater;

/**
 * Base for zip writers. Observers are told about each progress change, and getProgress holds the
 * bytes counted so far.
 */
public abstract class ZIPUtil extends Observable
{

	/**
	 * NO_COMPRESSION makes the subclass write STORED entries instead of deflated ones.
	 */
	private Integer compressionLevel = Deflater.BEST_COMPRESSION;
	private ArrayList<ZipEntryWithPath> zipEntries;
	/**
	 * 3 MB is 3,145,728 bytes per read when copying entry data.
	 */
	protected int bufferSize = 3 * 1024 * 1024; //3 MB
	protected OutputStream outputStream;
	protected File outputFile;
	
	protected long progress;
	private boolean isCanceled;
	
	public abstract long compress();
	
	public ArrayList<ZipEntryWithPath> getZipEntries() {
		return zipEntries;
	}

	public Integer getCompressionLevel() {
		return compressionLevel;
	}

	public void setCompressionLevel(final Integer compressionLevel) {
		this.compressionLevel = compressionLevel;
	}

	public long getTotalFileSize() {
		long zipSize = 0L;
		for (ZipEntryWithPath zipEntry : this.getZipEntries()) {
			// Paths that do not exist add 0.
			zipSize += new File(zipEntry.getPath()).length();
		}
		return zipSize;
	}
	
	protected void notifyProgress(long len) {
		this.setProgress(len);
		// Without setChanged, notifyObservers does nothing. Observers read the value through
		// getProgress.
		this.setChanged();
		this.notifyObservers();
		this.clearChanged();
	}


	public int getBufferSize() {
		return bufferSize;
	}


	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}


	protected void setZipEntries(ArrayList<ZipEntryWithPath> zipEntries) {
		this.zipEntries = zipEntries;
	}
	
	public Logger getLogger() {
		return LoggingUtil.getLoggerFor(this);
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public void cancelZipCreation() {
		System.out.println("Cancel zip creation generic");
		try {
			this.outputStream.close();
			// only set when writing to a file
			if (this.outputFile != null) {
				this.outputFile.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The flag is set last, and it is set even if closing the stream throws. The zip loop
		// checks it after each buffer.
		this.setCanceled(true);
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}
	
}
