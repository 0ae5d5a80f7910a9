package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem;

import fr.callalin.mri.cicero.imageDatabase.accessRight.PublicLink;
import fr.callalin.mri.cicero.imageDatabase.upload.UploadRequest;
import fr.callalin.mri.cicero.imageDatabase.upload.UploadStatus;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;
import fr.callalin.mri.util.FileUtil;
import fr.callalin.mri.util.TimeAndDateUtil;
import fr.callalin.mri.wide.metadata.OriginalMetadata;

import java.io.File;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.Transient;

import ome.xml.model.OME;

/**
 * Owns the join columns to the upload request and the upload status; UploadStatus maps the same
 * relation as its inverse side.
 */
@Entity
@Table(name="file_reference")
public class FileReference implements Serializable {

	private static final long serialVersionUID = 1550439439212272352L;

	private String md5;
	
	private Timestamp fileCreationDate;
	
	private Timestamp lastModificationDate;
	
	private long size;
	
	private String owner;
	
	private String extension;
	
	private int numberOfReferences;
	
	private Timestamp deletionDate;
	
	private long id;
	
	private UploadRequest uploadRequest;
	
	private UploadStatus uploadStatus;
	
	private PublicLink publicLink;
	
	private OME omeMetadata;
	
	private List<OriginalMetadata> originalMetadata;

	public FileReference() { }
	
	/**
	 * file must be non-null, since its name is read for the extension. Null dates default to the
	 * current time.
	 */
	public FileReference(File file, String owner, long size, Timestamp fileCreationDate, Timestamp lastModificationDate) {
		if (fileCreationDate == null) {
			fileCreationDate = new Timestamp((new Date()).getTime());
		}
		
		this.fileCreationDate = fileCreationDate;
		if (lastModificationDate  == null) {
			lastModificationDate = new Timestamp((new Date()).getTime());
		}
		this.lastModificationDate = lastModificationDate;
		this.size = size;
		this.owner = owner;
		
		this.extension = FileUtil.getExtension(file.getName());
	}
	
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	@Column(name="file_creation_date")
	public Timestamp getFileCreationDate() {
		return fileCreationDate;
	}

	public void setFileCreationDate(Timestamp fileCreationDate) {
		this.fileCreationDate = fileCreationDate;
	}

	@Column(name="last_modification_date")
	public Timestamp getLastModificationDate() {
		return lastModificationDate;
	}

	public void setLastModificationDate(Timestamp lastModificationDate) {
		this.lastModificationDate = lastModificationDate;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	@Column(name="number_of_references")
	public int getNumberOfReferences() {
		return numberOfReferences;
	}

	public void setNumberOfReferences(int numberOfReferences) {
		this.numberOfReferences = numberOfReferences;
	}

	@Column(name="deletion_date")
	public Timestamp getDeletionDate() {
		return deletionDate;
	}

	public void setDeletionDate(Timestamp deletionDate) {
		this.deletionDate = deletionDate;
	}
	
	/**
	 * Not persisted. Takes the form "<date path>/<id>.<extension>". On a new instance the IDENTITY
	 * id stays 0 until the row is inserted, so a link built before persisting uses id 0.
	 */
	@Transient
	public String getBaseLink() {
		String path = TimeAndDateUtil.getDateFor(fileCreationDate);
		path += "/"+ getId() + "." + getExtension();
		return path;
	}
	

	@Transient
	public String getLink() {
		// E.g. owner u gives "home/u/<date path>/42.tif"; the temp link inserts "tmp/" after the
		// owner directory.
		return "home/" + getOwner() + "/" + getBaseLink(); 
	}

	@Transient
	public String getTempLink() {
		return "home/" + getOwner() + "/tmp/" + getBaseLink();
	}
	
	public void setUploadRequest(UploadRequest uploadRequest) {
		this.uploadRequest = uploadRequest;
	}
	
	/**
	 * PERSIST cascades, so persisting a new FileReference also inserts its upload request. The
	 * lazy fetch loads the request only on first access.
	 */
	@OneToOne(cascade={ CascadeType.MERGE, CascadeType.REFRESH, CascadeType.PERSIST }, fetch=FetchType.LAZY)
	@JoinColumn(name="upload_request_id", referencedColumnName="ID")
	public UploadRequest getUploadRequest() {
		return uploadRequest;
	}

	public void setUploadStatus(UploadStatus uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
	
	/**
	 * Same cascades as the upload request: persisting this reference also inserts a new
	 * UploadStatus.
	 */
	@OneToOne(cascade={ CascadeType.MERGE, CascadeType.REFRESH, CascadeType.PERSIST } , fetch=FetchType.LAZY)
	@JoinColumn(name="upload_status_id", referencedColumnName="ID")
	public UploadStatus getUploadStatus() {
		return uploadStatus;
	}
	
	/**
	 * Unidirectional mapping, so the file_reference_id column lives in the metadata table. There
	 * is no cascade, so each OriginalMetadata must be persisted on its own. The list loads eagerly
	 * with every FileReference.
	 */
	@OneToMany(fetch=FetchType.EAGER)
    @JoinColumn(name = "file_reference_id")
	public List<OriginalMetadata> getOriginalMetadata() {
		return originalMetadata;
	}

	public void setOriginalMetadata(List<OriginalMetadata> originalMetadata) {
		this.originalMetadata = originalMetadata;
	}
	
	@Transient
	public static List<FileEntity> getAllVirtualFiles(FileReference file, EntityManager em) {
		Query query = em.createQuery("select v from FileEntity v where v.fileReference=:fileReference and v.fileReference is not null");
		query.setParameter("fileReference", file);
		
		return query.getResultList();
	}
	
	@JoinColumn(name = "public_link_id", nullable = true)
	@OneToOne(cascade=CascadeType.ALL)
	public PublicLink getPublicLink() {
		return publicLink;
	}
	
	public void setPublicLink(PublicLink publicLink) {
		this.publicLink = publicLink;
	}	

	/**
	 * Only removal cascades: the OME metadata is deleted with this reference but has to be
	 * persisted separately.
	 */
	@OneToOne(cascade=CascadeType.REMOVE)
	public OME getOmeMetadata() {
		return omeMetadata;
	}

	public void setOmeMetadata(OME omeMetadata) {
		this.omeMetadata = omeMetadata;
	}

}
