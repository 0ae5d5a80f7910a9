package fr.callalin.mri.util;

import java.io.File;

/**
 * Utility class for convenient methods working with files.
 *
 */
public class FileUtil
{

	/**
	 * The get extension method.
	 *
	 * @param fileName the file name
	 * @return the extension
	 */
	public static String getExtension(final String fileName) {
		// Takes the text after the last dot and lowercases it: "Photo.TIF" gives "tif", "a.b.c"
		// gives "c", and "name." gives "". A name with no dot gives "".
		if (fileName.lastIndexOf('.') == -1) {
			return "";
		}
		return fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length()).toLowerCase();
	}

	/**
	 * The get name without extension method.
	 *
	 * @param fileName the file name
	 * @return the name without extension
	 */
	public static String getNameWithoutExtension(String fileName) {
		// Cuts at the last dot only and keeps the case: "a.b.c" gives "a.b" and ".hidden" gives
		// "".
		int indexOfLastDot = fileName.lastIndexOf('.');
		if (indexOfLastDot == -1) return fileName;
		return fileName.substring(0, indexOfLastDot);
	}



	/** Deletes a whole folder with all contained files an subfolders.
	 *
	 * @param path the file or folder to delete
	 * @return true, if everything was deleted
	 */
	public static boolean deleteFolder(String path) {
		boolean success=false;
		File f=new File(path);
		if(!f.exists()){
			return success;
		}
		// if it is file, it has to be deleted.
		if(f.isFile()){
			return f.delete();
		} else{
			// If the folder cannot be listed, try to delete it directly.
			if(f.list() == null){
				return f.delete();
			} else {
				String[] list=f.list();
				// Children are deleted before their folder because a non-empty directory cannot be
				// deleted. The loop stops at the first failure and leaves the remaining entries in
				// place.
				for(int i=0;i<list.length;i++){
					//if path is folder, do the same procedure
					boolean subDeleted = deleteFolder(f.getAbsolutePath()+"/"+list[i]);
					if(!subDeleted){
						return subDeleted;
					}
				}
				return f.delete();
			}
		}
	}
}
