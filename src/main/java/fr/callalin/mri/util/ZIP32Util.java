package fr.callalin.mri.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.CRC32;
import java.util.zip.Checksum;
import java.util.zip.Deflater;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

/**
 * Writes the listed files into a zip archive, either deflated or stored, and reports the bytes
 * written as progress.
 */
public class ZIP32Util extends ZIPUtil
{

	/**
	 * These are the classic 32-bit zip limits: sizes stay below 4 GB (2^32 = 4294967296 bytes),
	 * and the entry count fits in a 16-bit field.
	 */
	public static final long MAX_ZIP32_SIZE = 4000000000L;
	public static final int MAX_ZIP32_ENTRIES = 0xFFFF; //65535
	/**
	 * This is the read buffer for the CRC pass over stored entries, 30,000,000 bytes.
	 */
	public static final int CHECKSUM_CHUNK_SIZE = 30000000; //30 MB

	public ZIP32Util(final OutputStream output, final ArrayList<ZipEntryWithPath> zipEntries) {
		this.setOutputStream(output);
		this.setZipEntries(zipEntries);
	}

	/**
	 * If the file cannot be opened, the stack trace is printed and the output stream stays unset.
	 */
	public ZIP32Util(final File outputFile, final ArrayList<ZipEntryWithPath> zipEntries) {
		System.out.println("Using Zip32Util");
		this.setOutputFile(outputFile);
		this.setZipEntries(zipEntries);
		
		try {
			// If the file cannot be opened, the output stream stays null.
			this.setOutputStream(new FileOutputStream(this.getOutputFile()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private File getOutputFile() {
		return this.outputFile;
	}
	
	private void setOutputFile(File outputFile) {
		this.outputFile = outputFile;
	}
	
	public long zipFilesAndWriteToStream() throws IOException {
			if (this.getOutputStream() == null) throw new FileNotFoundException(String.valueOf(this.getOutputFile()));
			ZipOutputStream out = new ZipOutputStream(this.getOutputStream());
			out.setLevel(this.getCompressionLevel());
			// Level 0 switches to STORED. STORED entries must carry their CRC and sizes before
			// putNextEntry, which is why the pass below exists.
			if (this.getCompressionLevel().equals(Deflater.NO_COMPRESSION)) {
				out.setMethod(ZipOutputStream.STORED);
			}
			
			long totalBytesWritten = 0;
			for (ZipEntryWithPath zipEntry : this.getZipEntries()) {
				System.out.println("Zipping " + zipEntry.getName() + " with path " + zipEntry.getPath());

				// Reads each file once in 30 MB chunks to compute its CRC32 before the entry is
				// written.
				if (this.getCompressionLevel().equals(Deflater.NO_COMPRESSION)) { //Stored entries need CRC and size before being written
					Checksum checksum = new CRC32();
					byte[] byteArray = new byte[CHECKSUM_CHUNK_SIZE];
					int len = 0;
					long checked = totalBytesWritten;
					InputStream in = zipEntry.isDirectory() ? new ByteArrayInputStream(new byte[0]) : new FileInputStream(new File(zipEntry.getPath()));
					while ((len = in.read(byteArray, 0, CHECKSUM_CHUNK_SIZE)) >= 0) {
						checksum.update(byteArray, 0, len);
						// Bytes are counted during the checksum pass only when no output file is
						// set. They are reported as progress but stay out of the running total, which
						// counts each byte once, when it is written.
						if (this.outputFile == null) { //if not saving to file
							checked += len;
							this.notifyProgress(checked);
						}
					}

					in.close();

					zipEntry.setCrc(checksum.getValue());
					// STORED writes the bytes unchanged, so the compressed size is the file length
					// (0 for a directory).
					zipEntry.setCompressedSize(zipEntry.getSize());
				}

				// An entry whose name is already in the archive is skipped and its data is not
				// written.
				try {
					out.putNextEntry(zipEntry);
				} catch (ZipException e) {
					if (e.getMessage().contains("duplicate")) continue;
				}
				if (zipEntry.isDirectory()) {
					out.closeEntry();
					continue;
				}

				FileInputStream fin = new FileInputStream(zipEntry.getPath());

				byte[] buffer = new byte[this.bufferSize];

				
				int bytesRead = 0;
				int count = 0;
				while ((bytesRead = fin.read(buffer)) > 0) {
					out.write(buffer, 0, bytesRead);
					totalBytesWritten += bytesRead;
					// Observers are told on every fourth buffer and again after each file.
					// Progress is reported every fourth buffer; with the default 3 MB buffer that
					// is about every 12 MB.
					if (count % 4 == 0) this.notifyProgress(totalBytesWritten); //throttle progress updates
					count++;
					// Cancellation is checked after each buffer and returns 0 without finishing
					// the archive.
					if (this.isCanceled()) {
						out.closeEntry();
						fin.close();
						return 0L;
					}
				}
				out.closeEntry();
				fin.close();

				this.notifyProgress(totalBytesWritten); // update progress after each entry
			}

			// This writes the central directory but does not close the underlying stream.
			out.finish();

			return totalBytesWritten;
	}

	public boolean canHandleData() {
		return true;
	}

	/**
	 * @return the outputStream
	 */
	public OutputStream getOutputStream() {
		return outputStream;
	}

	/**
	 * @param outputStream the outputStream to set
	 */
	private void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}
	
	@Override
	public long compress() {
		try {
			return this.zipFilesAndWriteToStream();
		} catch (IOException e) {
			// An IOException also returns 0, the same result as a cancellation.
			e.printStackTrace();
		}
		return 0;
	}

}
