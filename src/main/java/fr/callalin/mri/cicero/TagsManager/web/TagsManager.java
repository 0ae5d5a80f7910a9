/*
 * Backs a page for tagging the file currently selected in the file browser. initialize looks up
 * the virtual file system service, reads the user's tags and the tags already on the file, and
 * splits them into two lists: tagsSelected holds the file's tags and tag holds the rest.
 * actionCreateTag adds a new keyword and reloads both lists, and actionAddTagsToFileReference
 * saves the selected list onto the file. Reading init or nameThumbnail also reruns initialize.
 */
package fr.callalin.mri.cicero.TagsManager.web;

import fr.callalin.mri.cicero.imageDatabase.tags.Tags;
import fr.callalin.mri.service.virtualfileSystem.VirtualFileSystemService;
import fr.callalin.mri.util.logging.LoggingUtil;
import fr.callalin.mri.wide.managedbean.FileBrowser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class TagsManager {

	
	
	private List<Tags> tagsSelected;
	private List<Tags> tag;
	private Set<String> sourceSelection;
	private long currentFileReference;
	private String keyword;
	private String idOwner;
	private String nameThumbnail;

	private FileBrowser fileBrowser;
	
	VirtualFileSystemService virtualfileManager;
	
	/**
	 * Runs after construction and needs a current FileBrowser with a user and a selected file; if
	 * the JNDI lookup fails only a warning is logged and virtualfileManager keeps its previous
	 * value.
	 */
	@PostConstruct
	public void initialize(){
		
		try {
			this.virtualfileManager = (VirtualFileSystemService) new InitialContext().lookup(VirtualFileSystemService.class.getName());
		} catch (NamingException error) {
			LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(error));
		}
		
		tagsSelected=new ArrayList<Tags>();
		tag=new ArrayList<Tags>();
		fileBrowser=FileBrowser.getCurrent();
		idOwner=fileBrowser.getUser().getIdentifier();
		currentFileReference = fileBrowser.getSelectedFile().getId();
		List<Tags> tags =virtualfileManager.listTags(idOwner);
		List<Tags> tagReference =virtualfileManager.tagsForFileReference(currentFileReference);
		// Drops from the owner's list every tag equal to one already on the file so the lists do
		// not overlap, e.g. owner tags a, b, c with file tag b leave a and c to offer.
		tags.removeAll(tagReference);	
		setTagsSelected(tagReference);
		setTag(tags);
	}
	
	public String actionCreateTag(){
		
		// A keyword is created only when it is non-null and matches, by case-sensitive
		// String.equals, no keyword in either list; a duplicate is ignored without notice.
		if (keyword != null) {
			List<String> keywords = new ArrayList<String>();
			for (Tags existing : tag)
				keywords.add(existing.getKeyword());
			for (Tags existing : tagsSelected)
				keywords.add(existing.getKeyword());
			if (!keywords.contains(keyword)) {
				virtualfileManager.createTags(keyword, idOwner);
				setKeyword(null);
				// Reloads both lists from the service so the new tag shows among the unselected
				// ones.
				getInit();
			} 
		}
		
		return "";
	}
	
	public String actionAddTagsToFileReference(){
		
		virtualfileManager.addTagsToFileReference(currentFileReference,getTagsSelected());
		// Empties the selection after saving, then returns the "main" outcome.
		getTagsSelected().clear();
		return "main";
	}
	

	public List<Tags> getTagsSelected() {
		return tagsSelected;
	}

	public void setTagsSelected(List<Tags> tagsSelected) {
		this.tagsSelected = tagsSelected;
	}

	public List<Tags> getTag() {
		return tag;
	}

	public void setTag(List<Tags> tag) {
		this.tag = tag;
	}

	public long getCurrentFileReference() {
		return currentFileReference;
	}

	public void setCurrentFileReference(long currentFileReference) {
		this.currentFileReference = currentFileReference;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	/**
	 * Read for its side effect: evaluating the property reruns initialize and yields null, while
	 * setInit ignores any written value.
	 */
	public String getInit() {
		initialize();
		return null;
	}

	public void setInit(String init){}


	public void setSourceSelection(Set<String> sourceSelection) {
		this.sourceSelection = sourceSelection;
	}

	public Set<String> getSourceSelection() {
		return sourceSelection;
	}

	public void setNameThumbnail(String nameThumbnail) {
		this.nameThumbnail = nameThumbnail;
	}

	public String getNameThumbnail() {
		initialize();
		return nameThumbnail;
	}

}
