/*
 * View-scoped JSF bean behind a two-step dialog that creates, edits and deletes the public link of
 * the file selected in the file browser. updateSelectedFile copies an existing link's state (range
 * choice, dates, id, URL) into the fields. createPublicLink and modifyPublicLink first call
 * setLinkParameters to turn the range choice into start date, end date and permanence, then pass
 * them to PublicLinkService. The service is looked up by JNDI in initialize, and each action goes
 * through it. The outcomes "publicLinkDialog1" and "publicLinkDialog2" select the dialog step, and
 * reset returns to step one with the one-week choice.
 */
package fr.callalin.mri.wide.managedbean;

import fr.callalin.mri.cicero.imageDatabase.accessRight.PublicLink;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.service.imageDatabase.PublicLinkService;
import fr.callalin.mri.util.TimeAndDateUtil;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.naming.NamingException;

@ManagedBean(name="publicLink")
@ViewScoped
public class PublicLinkManager implements Serializable{
	
	private Date startDate;
	private Date endDate;
	private boolean isPermanent;
	private String linkId;

	/**
	 * Field initializers run when the bean is built, so these three collaborators are taken from
	 * getCurrent() once and kept for the bean's view lifetime.
	 */
	private FileBrowser fileBrowser = FileBrowser.getCurrent();
	private FileBrowserView fileBrowserView = FileBrowserView.getCurrent();
	private PublicLinkService publicLinkService;
	/**
	 * Cached URL that getPublicURL fills only while null; reset stores "" rather than null, so
	 * after a reset the getter returns "" until an action sets it again.
	 */
	private String publicURL;
	
	private String dateRange ;
	private FileBrowserController fileBrowserController = FileBrowserController.getCurrent();
	/**
	 * The three values dateRange can hold; setLinkParameters compares against them with equals,
	 * and any other value leaves dates and permanence as they were.
	 */
	public static final String ONEWEEK = "oneweek";
	public static final String PERMANENT = "permanent";
	public static final String TIMEPERIOD = "timeperiod";
	
	/**
	 * Order matters: parameters are derived first, the service returns the new link id, and that
	 * id plus the request context path then builds the URL shown in step two.
	 */
	public String createPublicLink(){
		setLinkParameters();
		FileReference fileRef = fileBrowser.getSelectedFile().getFileReference();
		setLinkId(getPublicLinkService().createPublicLink(fileRef, getStartDate(), getEndDate() , isPermanent()));
		// The stored link is read back by file reference and attached to the selected file's
		// reference before updateThumbnail, so the refreshed thumbnail sees the new link.
		PublicLink publicLink = getPublicLinkService().getPublicLink(fileRef);
		fileBrowser.getSelectedFile().getFileReference().setPublicLink(publicLink); 
		fileBrowserView.updateThumbnail();
		setPublicURL(getPublicLinkService().getPublicURL(getLinkId(), getContextPath()).toExternalForm());
		return "publicLinkDialog2";
	}
	
	/**
	 * Works on the linkId already held, normally set by updateSelectedFile; unlike
	 * createPublicLink it leaves the file reference, thumbnail and URL untouched.
	 */
	public String modifyPublicLink(){
		setLinkParameters();
		getPublicLinkService().modifyPublicLink(getLinkId(), getStartDate(), getEndDate() , isPermanent());
		return "publicLinkDialog2";
	}
	
	/**
	 * ONEWEEK sets both dates, e.g. a link made on day D runs from D to D+7. PERMANENT only raises
	 * the flag and keeps whatever dates are present. TIMEPERIOD keeps the dates the form bound
	 * through the setters and clears the flag. Goes through getDateRange, so a null range is
	 * treated as ONEWEEK.
	 */
	private void  setLinkParameters(){
		if(getDateRange().equals(ONEWEEK)){
			setStartDate( new Date());
			setEndDate( TimeAndDateUtil.addDays(new Date(), 7));
			setPermanent(false);
			}
		if(getDateRange().equals(PERMANENT)){
			setPermanent(true);			
			}
		if(getDateRange().equals(TIMEPERIOD)){
			setPermanent(false);
			}
		
	}
	
	/**
	 * updateSelectedFile runs first so linkId belongs to the current selection before it is
	 * deleted; the file reference's link is then cleared and the thumbnail refreshed.
	 */
	public void deletePublicLink(){		
		updateSelectedFile();
		getPublicLinkService().deletePublicLink(getLinkId());
		fileBrowser.getSelectedFile().getFileReference().setPublicLink(null);
		fileBrowserView.updateThumbnail();
	}
	
	/**
	 * Lazily builds the URL from linkId and the context path only when nothing is cached.
	 */
	public String getPublicURL() {
		if (publicURL == null){
			publicURL= getPublicLinkService().getPublicURL(getLinkId(), getContextPath()).toExternalForm();
		}
		return publicURL;
	}
	
	/**
	 * Needs a current Faces request, since the path is read from its external context.
	 */
	private String getContextPath() {
		return	FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath() ;
		
	}

	public void setPublicURL(String publicURL) {
		this.publicURL = publicURL;
	}
	
	/**
	 * Puts every dialog field back to its default and returns the first dialog step's outcome.
	 */
	public String reset(){
		setStartDate(null);
		setEndDate(null);
		setDateRange(ONEWEEK);
		setPublicURL("");
		setLinkId("");
		setPermanent(false);
		return "publicLinkDialog1";
	}
	
	@PostConstruct
	public void initialize() {
		 // A failed lookup is thrown to the container rather than logged (unchecked, as a
		 // lifecycle method may not throw a checked exception).
		 try {
		 // The service is found under its fully qualified class name in the file browser's initial
		 // context.
		 setPublicLinkService((PublicLinkService) fileBrowser.getInitialContext().lookup(PublicLinkService.class.getName()));		
		 } catch (NamingException e) {
			 throw new IllegalStateException(e);
		 }
	}	

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public boolean isPermanent() {
		return isPermanent;
	}

	public void setPermanent(boolean isPermanent) {
		this.isPermanent = isPermanent;
	}

	public FileBrowser getFileBrowser() {
		return fileBrowser;
	}

	public void setFileBrowser(FileBrowser fileBrowser) {
		this.fileBrowser = fileBrowser;
	}

	public PublicLinkService getPublicLinkService() {
		return publicLinkService;
	}

	public void setPublicLinkService(PublicLinkService publicLinkService) {
		this.publicLinkService = publicLinkService;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	/**
	 * A null range becomes ONEWEEK and is stored, so later reads and setLinkParameters see the
	 * same default.
	 */
	public String getDateRange() {
		if(dateRange == null)
			dateRange = ONEWEEK;
		return dateRange;
	}

	public void setDateRange(String dateRange) {
		this.dateRange = dateRange;
	}
	
	/**
	 * Dates are cleared first so that a permanent link or an unshared file does not show the
	 * previous file's dates. For a shared file, a permanent link selects PERMANENT without dates,
	 * and any other link selects TIMEPERIOD with its stored dates. The link id and URL are also
	 * loaded. For an unshared file only the ONEWEEK default is set, and linkId and publicURL keep
	 * their earlier values.
	 */
	public void updateSelectedFile(){
		FilesystemItem selectedItem = fileBrowserController.getSelectedItem();
		setStartDate( null);
		setEndDate( null);
		if(fileBrowser.isPublicShared()){		
			PublicLink publicLink = getPublicLinkService().getPublicLink(selectedItem.getFileReference());		
			if(publicLink.isPermanent()){
				setDateRange(PERMANENT);
			}
			else{
				setDateRange(TIMEPERIOD);
				setStartDate( publicLink.getStartDate());
				setEndDate( publicLink.getEndDate());
			}
			setLinkId(publicLink.getLinkId());
			setPublicURL(getPublicLinkService().getPublicURL(publicLink.getLinkId(), getContextPath()).toExternalForm());
		}
		else{
			setDateRange(ONEWEEK);
		}
	}	

}
