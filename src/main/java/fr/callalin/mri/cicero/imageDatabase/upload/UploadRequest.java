/*
 * Persists one upload request (who asked, from which host and path, its checksum, creation time
 * and target virtual folder) and links it one-to-one to the uploaded FileReference. The mapping
 * annotations sit on the getters, so JPA accesses the properties rather than the fields. The
 * static methods build JPQL queries that return request ids filtered by user, host, path or time.
 * Several of them join UploadStatus and keep only active uploads through activeOnlyString, whose
 * named parameters setActiveOnlyParameters must then bind.
 */
package fr.callalin.mri.cicero.imageDatabase.upload;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.TemporalType;

@Entity
@Table(name = "upload_request")
public class UploadRequest implements Serializable {
	private static final long serialVersionUID = 6119691694807438967L;
	private long id;
	private FileReference fileReference;
	private String user;
	private String hostname;
	private String path;
	private String checksum;
	private Timestamp creationDate;
	private String virtualFolder;

	public UploadRequest(){
		
	}

	public UploadRequest(String user, String hostname, String path, String virtualFolder, String checksum, Timestamp timestamp, FileReference fileReference){
		this.user = user;
		this.hostname = hostname;
		this.path = path;
		this.checksum = checksum;
		this.creationDate = timestamp;
		this.fileReference = fileReference;
		
		// A null folder falls back to getDefaultVirtualFolder, which reads the user and
		// creationDate assigned above, so that assignment order matters.
		if (virtualFolder == null){
			this.virtualFolder = this.getDefaultVirtualFolder();
		} else {
			this.virtualFolder = virtualFolder;
		}
	}
	
	public String getDefaultVirtualFolder(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = dateFormat.format(this.getCreationDate());
		// For user u this gives /home/u/ followed by the creation day as yyyy-MM-dd and a trailing
		// slash.
		return "/home/" + this.getUser() + "/" + currentDate + "/";
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * mappedBy makes FileReference.uploadRequest the owning side, so the link column is written
	 * from the FileReference; merge and refresh cascade from here, but persist and remove do not.
	 */
	@OneToOne(cascade={CascadeType.MERGE,CascadeType.REFRESH}, mappedBy="uploadRequest")
	public FileReference getFileReference() {
		return fileReference;
	}

	public void setFileReference(FileReference fileReference) {
		this.fileReference = fileReference;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String key) {
		this.checksum = key;
	}

	@Column(name="creation_date")
	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp timestamp) {
		this.creationDate = timestamp;
	}
	
	@Column(name="virtual_folder")
	public String getVirtualFolder() {
		return virtualFolder;
	}

	public void setVirtualFolder(String virtualFolder) {
		this.virtualFolder = virtualFolder;
	}
	

    public static Query idOfOldestRequestForHostQueryString(String hostname, EntityManager em){
        // Each request joins its status through the shared FileReference; sorting by ascending
        // creationDate and then id puts the oldest active request first, with the lower id winning
        // ties.
        Query query = em.createQuery("select r.id from UploadRequest r, UploadStatus s where r.fileReference=s.fileReference and r.hostname=:hostname and " +
        		activeOnlyString() +
        		"order by r.creationDate asc, r.id asc");
        query.setParameter("hostname", hostname);
        // Every query built with activeOnlyString needs this call, or its five named parameters
        // stay unbound.
        setActiveOnlyParameters(query);
        return query;
    }
    
    private static void setActiveOnlyParameters(Query query){
    	// Binds the FileUploadInformation byte constants to the names used in activeOnlyString;
    	// CANCELLED, BROKEN and COMPLETE are not bound, so rows with those statuses never match.
    	query
    	.setParameter("created", FileUploadInformation.CREATED)
	    .setParameter("pending", FileUploadInformation.PENDING)
	    .setParameter("running", FileUploadInformation.RUNNING)
	    .setParameter("checksum", FileUploadInformation.CHECKSUM)
	    .setParameter("preparing", FileUploadInformation.PREPARING);
    }
    
    public static Query idsOfRequestsForUserAndHostQueryString(String user, String hostname, Timestamp timestamp, boolean active, EntityManager em){
    	Query query = null;
    	// When active is true, the chosen variant joins UploadStatus and keeps only active,
    	// non-corrupted requests; otherwise every request of that user and host after the
    	// timestamp counts.
    	if (active){
    		query = idsOfActiveRequestsForUserAndHostQueryString(user, hostname, timestamp, em);
    	} else {
    		query = idsOfAllRequestsForUserAndHostQueryString(user, hostname, timestamp, em);
    	}
    	return query;
    }
    
    public static Query idOfRequestForQueryString(String user, String hostname, String path, Timestamp fileCreationDate, Timestamp lastModificationDate, EntityManager em){
    	// A request is matched by user, host, path and the referenced file's creation and
    	// modification timestamps, and every one of these must match exactly.
    	String queryString = "select r.id from UploadRequest r, FileReference f where r.fileReference = f and r.user=:login and r.hostname=:hostname and r.path=:path and f.fileCreationDate=:creationDate and f.lastModificationDate=:modificationDate";
    	Query query = em.createQuery(queryString);
    	// TemporalType.TIMESTAMP binds date and time of day together, so both timestamp
    	// comparisons include the time.
    	query.setParameter("login", user)
    	.setParameter("hostname", hostname)
    	.setParameter("path", path)
    	.setParameter("creationDate", fileCreationDate, TemporalType.TIMESTAMP)
    	.setParameter("modificationDate", lastModificationDate, TemporalType.TIMESTAMP);
    	return query;
    }
    
    private static Query idsOfAllRequestsForUserAndHostQueryString(String user, String hostname, Timestamp timestamp, EntityManager em){
    	// creationDate must be strictly later than the given timestamp, so a request created at
    	// that same instant is left out.
    	Query query = em.createQuery("select r.id from UploadRequest r where r.user=:user and r.hostname=:hostname and r.creationDate>:start");
    	query.setParameter("user", user)
    	.setParameter("hostname", hostname)
    	.setParameter("start", timestamp, TemporalType.TIMESTAMP);
    	return query;
    }
    
    private static Query idsOfActiveRequestsForUserAndHostQueryString(String user, String hostname, Timestamp timestamp, EntityManager em){
        Query query = em.createQuery("select r.id from UploadRequest r, UploadStatus s where " +
        		"r.fileReference=s.fileReference and " +
        		"r.hostname=:host and " +
        		"r.user=:user and " +
        		"r.creationDate>:start and " +
        		activeOnlyString());
        query.setParameter("host", hostname)
        .setParameter("user", user)
        .setParameter("start", timestamp, TemporalType.TIMESTAMP);
        setActiveOnlyParameters(query);
        return query;
    }
    
    public static Query idsOfAllRequestsForUserQueryString(String user, EntityManager em){
        // Keeps only the user's active, non-corrupted requests on any host, oldest first, with
        // ties broken by id.
        Query query = em.createQuery("select r.id from UploadRequest r, UploadStatus s where " +
        		"r.fileReference=s.fileReference and " +
        		"r.user=:user and " +
        		activeOnlyString() +
        		"order by r.creationDate asc, r.id asc");
        query.setParameter("user", user);
        setActiveOnlyParameters(query);
        return query;
    }
    
    private static String activeOnlyString(){ 
		// The trailing space is needed because callers append order by straight after this clause;
		// corrupted<>1 keeps only rows whose flag is not 1.
		return "((s.status=:created or s.status=:pending or s.status=:running or s.status=:checksum or s.status=:preparing) and s.corrupted<>1) ";
    }
}
