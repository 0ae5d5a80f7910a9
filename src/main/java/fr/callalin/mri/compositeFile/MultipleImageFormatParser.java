/*
 * Base class for parsers of multi-file image formats. Subclasses list the files an index file
 * refers to and give its base name, and this class derives integrity and total size from those
 * lists. Channel, time and Z counts default to 1.
 */
package fr.callalin.mri.compositeFile;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class MultipleImageFormatParser implements Serializable {

	private static final long serialVersionUID = 4412093789674584491L;
	protected File file;
	protected ArrayList<File> associatedFiles;
    public MultipleImageFormatParser(File file) {
    	this.file=file;
	}
    
    public abstract ArrayList<File> getAssociatedFiles();
    
    /**
     * Only the non-thumbnail list is checked, so a missing thumbnail never fails integrity, and an
     * empty list passes.
     */
    public boolean checkIntegrity() {
		for (File file : getAssociatedFilesWithoutThumbnails()) {

			if (file.exists() == false) {
				return false;
			}
		}
		return true;
	}
    /**
     * The index file's own length is added to the associated files' lengths.
     */
    public long getSize() {
		long sum = 0;
		ArrayList<File> files=getAssociatedFiles();
		for (File file : files) {
			sum += file.length();
		}
		sum+=file.length();
		return sum;
	}

    
	public abstract String getBaseName();
	
	public List<File> getAssociatedFilesWithoutThumbnails(){
		return null;
	}
	
	//default value is 1;
	public int getSizeC(){
		return 1;
	}
	//default value is 1;
	public int getSizeT(){
		return 1;
	}
	//default value is 1;
	public int getSizeZ(){
		return 1;
	}
	

}
