/*
 * Represents an image stored as an index file plus many image files, recognised by the extension
 * "nd" or "scan". The constructor picks a parser for that extension, and most queries are passed
 * on to it: base name, integrity, associated files, total size, and channel, time and Z counts.
 * The current file and sub-name are plain state that callers set and read back.
 */
package fr.callalin.mri.compositeFile;

import fr.callalin.mri.util.FileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a multiple file image
 */
public class MultipleImageFile implements Serializable {
	private static final long serialVersionUID = -6078672095156067788L;
	public static final String[] multipleFileExtension = new String[] { "nd",
			"scan" };
	private File file;
	private MultipleImageFormatParser multipleImageFormatParser;
	private File currentFile;
	private String currentSubName;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	// Test if the given file is a multipleFileImage or not
	public static boolean isMultipleImageFile(File file) {
		// Matching uses String.equals, so it is case-sensitive: "nd" matches but "ND" does not.
		return inArray(FileUtil.getExtension(file.getName()));
	}

	public boolean isMultipleFileImage() {
		return true;
	}

	private static boolean inArray(String ext) {
		for (String anExt : multipleFileExtension) {
			if (ext.equals(anExt))
				return true;
		}
		return false;
	}

	/**
	 * The delegating getters below need a non-null parser, and only the "nd" and "scan" extensions
	 * produce one.
	 */
	public MultipleImageFile(File file) {

		this.file = file;
		multipleImageFormatParser = getParser();
	}

	/**
	 * Each call builds a new NDFormatParser, which reads and parses the index file again; both
	 * extensions share that parser.
	 */
	public MultipleImageFormatParser getParser() {
		String ext = FileUtil.getExtension(file.getName());
		if (ext.equals("nd") || ext.equals("scan")) {
			return new NDFormatParser(file);
		} else {
			return null;
		}
	}

	public String getBaseName() {
		return multipleImageFormatParser.getBaseName();
	}

	public boolean checkIntegrity() {

		return multipleImageFormatParser.checkIntegrity();
	}

	public ArrayList<File> getAssociatedFiles() {

		return multipleImageFormatParser.getAssociatedFiles();
	}

	public List<File> getAssociatedFilesWithoutThumbnails() {
		return multipleImageFormatParser.getAssociatedFilesWithoutThumbnails();
	}

	public long getSize() {
		return multipleImageFormatParser.getSize();
	}

	public long getPosition() {
		return 0;
	}

	public File getCurrentFile() {
		return currentFile;
	}

	public void setCurrentFile(File currentFile) {
		this.currentFile = currentFile;
	}

	public void setCurrentSubName(String currentSubName) {
		this.currentSubName = currentSubName;
	}

	public String getCurrentSubName() {
		return currentSubName;
	}

	public int getSizeC() {
		return multipleImageFormatParser.getSizeC();
	}

	public int getSizeT() {
		return multipleImageFormatParser.getSizeT();
	}

	public int getSizeZ() {
		return multipleImageFormatParser.getSizeZ();
	}
}
