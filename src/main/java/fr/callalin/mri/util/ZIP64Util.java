package fr.callalin.mri.util;

import de.schlichtherle.io.ArchiveDetector;
import de.schlichtherle.io.ArchiveException;
import de.schlichtherle.io.DefaultArchiveDetector;
import de.schlichtherle.io.archive.zip.ZipDriver;

import java.io.File;
import java.util.ArrayList;
import java.util.zip.ZipException;

public class ZIP64Util extends ZIPUtil {
	
	private File outputFile;
	
	public ZIP64Util(File outputFile, ArrayList<ZipEntryWithPath> entries) {
		setZipEntries(entries);
		setOutputFile(outputFile);
	}
	
	/**
	 * Writes all zip entries into a new archive at the output file.
	 * 
	 * @return the size of the written archive
	 * @throws ArchiveException 
	 * @throws ZipException 
	 */
	public long compressFilesAndWriteToZipArchive() throws ArchiveException, ZipException {
		de.schlichtherle.io.File zipFile = createNewZip();
		addFilesToZip(zipFile);
		de.schlichtherle.io.File.umount(); // closes the zip archive
		// Read the length only after umount, because the archive's contents are written out when
		// it is unmounted.
		return zipFile.length();

	}
	
	/**
	 * @param zipFile
	 */
	private void addFilesToZip(de.schlichtherle.io.File zipFile) {

		for (ZipEntryWithPath entry: getZipEntries()) {
			// The NULL detector treats a source ending in .zip as a plain file, so its bytes are
			// copied rather than opened as an archive.
			de.schlichtherle.io.File toAdd = new de.schlichtherle.io.File(entry.getPath(), ArchiveDetector.NULL);
			// Missing sources are skipped with a warning, and the archive is still written without
			// them.
			if (!toAdd.exists()) {
				getLogger().warning("file does not exist: "+toAdd.getPath());
				continue;
			}

			// Likewise, the entry is stored as a plain file, never as a nested archive.
			File zipEntry = new de.schlichtherle.io.File(zipFile, entry.getName(), ArchiveDetector.NULL);
			
			if (!toAdd.copyTo(zipEntry)) {
				getLogger().warning("adding "+entry.getPath()+" to "+zipFile.getAbsolutePath()+" failed");
			}
		}
		
		
	}
	
	/**
	 * @return the newly created archive
	 * @throws ZipException
	 */
	private de.schlichtherle.io.File createNewZip() throws ZipException {
		ZipDriver zipDriver = new ZipDriver(getCompressionLevel());

		// make sure parent folder exists
		File zipFolder = outputFile.getParentFile();
		if (zipFolder != null && !zipFolder.exists()) {
			// make sure full path exists
			zipFolder.mkdirs();			
		}

		de.schlichtherle.io.File zipFile = new de.schlichtherle.io.File(outputFile, new DefaultArchiveDetector("zip", zipDriver));
		// Removing an earlier archive keeps entries from a previous run out of the new one.
		if (zipFile.exists()) {
			zipFile.deleteAll(); // remove the archive
		}
		// the archive is handled as a virtual directory, so creating it creates the zip file
		if (!zipFile.mkdirs()) {
			String message = "creating zip file failed: "+zipFile.getAbsolutePath();
			throw new ZipException(message);
		}
		return zipFile;
	}

	/**
	 * @return the outputFile
	 */
	public File getOutputFile() {
		return outputFile;
	}

	/**
	 * @param outputFile the outputFile to set
	 */
	private void setOutputFile(File outputFile) {
		this.outputFile = outputFile;
	}
	
	

}
