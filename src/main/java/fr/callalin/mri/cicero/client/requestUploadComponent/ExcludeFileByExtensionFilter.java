/*
 * Filters files for both Swing file choosers and File.listFiles, rejecting hidden files and any
 * file whose extension is in the given collection. The description names the excluded extensions.
 */
package fr.callalin.mri.cicero.client.requestUploadComponent;

import fr.callalin.mri.util.FileUtil;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.filechooser.FileFilter;

public class ExcludeFileByExtensionFilter extends FileFilter implements java.io.FileFilter{

	private Collection<String> extensions;
	private String description;
	
	/**
	 * Excludes no extension but still rejects hidden files, and leaves the description null.
	 */
	public ExcludeFileByExtensionFilter() {
		extensions=new HashSet<String>();
	}

	public ExcludeFileByExtensionFilter(Collection<String> extensions) {
		this.extensions=extensions;
		
		
		description="files other than ";
		
		// Puts ", " after every extension but the last, so {jpg, txt} gives "files other than jpg,
		// txt" in the collection's iteration order.
		int i=0;
		for (String extension : extensions){
			if(i<extensions.size()-1){
				extension+=", ";
			}
			description+=extension;
			i++;
		}
			

	}

	@Override
	public boolean accept(File file) {
	
		// Hidden files are rejected before the extension is looked at.
		if(file.isHidden()){
			return false;
		}
		else{
		
			boolean result=true;
			String extension=FileUtil.getExtension(file.getName());
			if(extensions.contains(extension)){
				result=false;
			}
			return result;
		}
	}

	@Override
	public String getDescription() {
		return description;
	}

}
