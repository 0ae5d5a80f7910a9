package fr.callalin.mri.util;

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
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

/**
 * Writes the entries as a zip archive through ZipOutputStream and reports the bytes processed to
 * observers.
 */
public class ZIP32Util extends ZIPUtil {
	
	public static final long MAX_ZIP32_SIZE = 4000000000l;
	public static final int MAX_ZIP32_ENTRIES = 0xffff;
	public static final int CHECKSUM_CHUNK_SIZE = 30000000; //30 MB
	
	public ZIP32Util(OutputStream out, ArrayList<ZipEntryWithPath> zipEntries) {
		setOutputStream(out);
		setZipEntries(zipEntries);
	}
	
	/**
	 * If the file cannot be opened, the stack trace is printed and the output stream stays unset.
	 */
	public ZIP32Util(File outputFile, ArrayList<ZipEntryWithPath> zipEntries) {
		System.out.println("Using Zip32Util");
		setOutputFile(outputFile);
		setZipEntries(zipEntries);
			try {
				setOutputStream(new FileOutputStream(getOutputFile()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
	}
	
	private File getOutputFile() {
		return outputFile;
	}


	private void setOutputFile(File outputFile) {
		this.outputFile = outputFile;
	}


	public long zipFilesAndWriteToStream() throws IOException {

		ZipOutputStream zos = new ZipOutputStream(getOutputStream());
		
		
		zos.setLevel(getCompressionLevel());
		
		// Level 0 switches to STORED. STORED entries must carry their CRC and sizes before
		// putNextEntry, which is why the pass below exists.
		if(getCompressionLevel().equals(0)) {
			zos.setMethod(ZipOutputStream.STORED);
		}
		long totalEntriesSize = 0;
		for (ZipEntryWithPath entry : getZipEntries()) {
			System.out.println("Zipping " + entry.getName() + " with path " + entry.getPath() );
			
			// Reads each file once in 30 MB chunks to compute its CRC32 before the entry is
			// written.
			if(getCompressionLevel().equals(0)) {
				 Checksum checksum = new CRC32();			 
				byte[] buf = new byte[CHECKSUM_CHUNK_SIZE];
				int len = 0;
				InputStream is = null;
					is = new FileInputStream(new File(entry.getPath()));
				while ((len = is.read(buf, 0, CHECKSUM_CHUNK_SIZE)) >= 0) {
					checksum.update(buf, 0, len);
					// With stream output this pass adds to the returned total too. A stored file
					// of 10 bytes then adds 20.
					if(outputFile==null){//if not saving to file
						totalEntriesSize += len;
						notifyProgress(totalEntriesSize);
					}
					
				}
				is.close();
				
				entry.setCrc(checksum.getValue());
				// STORED writes the bytes unchanged, so the compressed size is the file length.
				long filelength = new File(entry.getPath()).length();
				entry.setCompressedSize(filelength);
			}
		
				// An entry whose name is already in the archive is skipped and its data is not
				// written.
				try{
				zos.putNextEntry(entry);
				} catch(ZipException z){
					if(z.getMessage().contains("duplicate")){
						continue;
					}
				}
				
				if (entry.isDirectory()) {
					zos.closeEntry();
				} else {
					FileInputStream fis = new FileInputStream(
							entry.getPath());					
					int bytesRead;
					byte[] buffer = new byte[bufferSize];
					int counter = 0;
					while ((bytesRead = fis.read(buffer)) > 0) {
						zos.write(buffer, 0, bytesRead);
						totalEntriesSize+=bytesRead;
						// Observers are told on every fourth buffer and again after each file.
						if(counter%4==0) {
							notifyProgress(totalEntriesSize);
						}
						counter++;
						// Cancel is checked after each buffer. The method then returns 0 instead
						// of the byte count.
						if(isCanceled()) {
							zos.closeEntry();
							fis.close();
							return 0;
						}
					}
					 zos.closeEntry();
					 fis.close();
					 notifyProgress(totalEntriesSize);
				}

		}

		// Writes the central directory without closing the underlying stream.
		zos.finish();
	
		return totalEntriesSize;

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
			return zipFilesAndWriteToStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

}
