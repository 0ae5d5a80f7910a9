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
 * <p>
 * Progress is published to observers as a byte count, not as a percentage.
 */
public abstract class ZIPUtil extends Observable
{

	/**
	 * Default level is 9. Level 0 makes ZIP32Util store entries uncompressed.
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

	/**
	 * @return the compressionLevel
	 */
	public Integer getCompressionLevel() {
		return compressionLevel;
	}

	/**
	 * @param compressionLevel the compressionLevel to set
	 */
	public void setCompressionLevel(final Integer compressionLevel) {
		this.compressionLevel = compressionLevel;
	}

	/**
	 * Sums file lengths on disk. A path that does not exist counts as 0.
	 */
	public long getTotalFileSize() {
		long zipSize = 0L;
		for (ZipEntryWithPath zipEntry : this.getZipEntries()) {
			zipSize += new File(zipEntry.getPath()).length();
		}
		return zipSize;
	}
	
	/**
	 * Observers get no argument and must call getProgress(). setChanged() is required, or
	 * notifyObservers() does nothing.
	 */
	protected void notifyProgress(long len) {
		this.setProgress(len);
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

	/**
	 * @param progress the progress to set
	 */
	public void setProgress(long progress) {
		this.progress = progress;
	}

	/**
	 * Closing the stream makes the writer's next write fail. A partial output file is deleted, and
	 * the flag is set last.
	 */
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
