/*
 * Accepts only directories, so listings made through it skip plain files.
 */
package fr.callalin.mri.cicero.client.requestUploadComponent;

import java.io.File;
import java.io.FileFilter;

public class DirectoryFileFilter implements FileFilter {

	public boolean accept(File pathname) {
		return pathname.isDirectory();
	}
	
}
