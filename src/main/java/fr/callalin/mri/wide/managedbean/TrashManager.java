/*
 * View-scoped JSF bean that shows and changes the current user's trash: how many days it keeps
 * items and an action to empty it. The constructor fixes the owner from the file browser's user,
 * and initialize looks up VirtualFileSystemService by JNDI. getNbDays reloads the trash from the
 * service on every read, refreshing trash, nbDays and idTrash. The action methods use
 * getTrash().getId(), so they depend on the trash having been loaded that way first.
 */
package fr.callalin.mri.wide.managedbean;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.Trash;
import fr.callalin.mri.cicero.thumbnails.Thumbnail;
import fr.callalin.mri.service.virtualfileSystem.VirtualFileSystemService;
import fr.callalin.mri.util.logging.LoggingUtil;

import java.io.Serializable;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.event.ActionEvent;
import javax.naming.NamingException;

@ManagedBean(name="trashManager")
@ViewScoped
public class TrashManager implements Serializable {
	/**
	 * Emptying interval read from the trash in getNbDays and written back by actionModifNbDays.
	 */
	private int nbDays;
	private long idTrash;
	private String owner;
	private Trash trash;
	private String node; 
	private List<Thumbnail> listThumnailTrash; 

	/**
	 * Stays null if the JNDI lookup fails, because initialize only logs the error; getNbDays
	 * retries the lookup.
	 */
	VirtualFileSystemService virtualFileSystem;	
	
	/**
	 * Field initializers run before the constructor body, so fileBrowser is already set when the
	 * constructor reads its user.
	 */
	private FileBrowser fileBrowser = FileBrowser.getCurrent();
	
	/**
	 * A NamingException is logged as a warning instead of stopping bean creation, leaving
	 * virtualFileSystem null.
	 */
	@PostConstruct
	private void initialize() {
		try {
			fileBrowser = FileBrowser.getCurrent();
			virtualFileSystem = (VirtualFileSystemService) fileBrowser.getInitialContext().lookup(VirtualFileSystemService.class.getName());
		} catch (NamingException e) {
			LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
		}		
	}


	/**
	 * The owner identifier is taken once here and used for every trash lookup in this bean.
	 */
	public TrashManager(){		
		owner = fileBrowser.getUser().getIdentifier();
	}

	/**
	 * Saves the submitted nbDays for the loaded trash's id.
	 */
	public String actionModifNbDays(ActionEvent event){
		virtualFileSystem.setNbDaysTrash(getTrash().getId(), nbDays);
		return "";
	}
	
	/**
	 * Empties the trash in the service, reloads the owner's trash, then clears the file browser's
	 * list so it no longer shows the removed files.
	 */
	public String actionDeleteFiles(){
		virtualFileSystem.deleteFileTrashForUser(getTrash().getId());
		trash = virtualFileSystem.getTrash(owner);
		fileBrowser.getFileList().clear();
		return "";
	}
	
	public void setNbDays(int nbDays){
		this.nbDays = nbDays;
	}
	
	/**
	 * Only a non-null, non-empty owner triggers a load. A missing service is looked up again
	 * first. If the service returns no trash, nbDays and idTrash keep their previous values.
	 */
	public int getNbDays(){
		if(owner!=null && !owner.equals("")){
			if(virtualFileSystem == null)
				initialize();
			setTrash(virtualFileSystem.getTrash(owner));		
			if(getTrash()!=null){
				nbDays = getTrash().getEmptyTrashInterval();
				idTrash = getTrash().getId();
			}
		}
		return nbDays;
	}
	public void setListThumnailTrash(List<Thumbnail> listThumnailTrash) {
		this.listThumnailTrash = listThumnailTrash;
	}

	public List<Thumbnail> getListThumnailTrash() {
		return listThumnailTrash;
	}	
	
	
	public void setNode(String node) {
		this.node = node;
	}

	public String getNode() {
		return node;
	}
	
	public void setIdTrash(long idTrash){
		this.idTrash = idTrash;
	}
	
	public long getIdTrash(){
		return idTrash;
	}
	
	public void setTrash(Trash trash){
		this.trash = trash;
	}
	
	public Trash getTrash(){
		return trash;
	}
}
