/*
 * JPA entity for the file_reference table that records where a stored file sits on disk and what
 * is known about it: checksum, timestamps, size, owner, extension, reference count and deletion
 * date. Annotations sit on the getters, so JPA reads and writes state through these getters and
 * setters. The on-disk path is built from the owner, the creation date, the database-generated id
 * and the extension. The entity also links to the upload request, upload status, public link, OME
 * metadata and a list of original metadata.
 */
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
import javax.persistence.ForeignKey;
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

/** Represents the physical localisation of a file on the hard drive (ie: home/owner/creationDate/id.extension).
 * Owns the join columns to the upload request and the upload status; UploadStatus maps the same
 * relation as its inverse side.
 */
@Entity
@Table(name="file_reference")
public class FileReference implements Serializable{

	private static final long serialVersionUID = 1550439439212272352L;

	private String md5;
	private 	Timestamp fileCreationDate;
	private Timestamp lastModificationDate;
	private long size;
	private String owner;
	private String extension;
	private  int numberOfReferences;
	private  Timestamp deletionDate;
	private long id;
	private UploadRequest uploadRequest;
	private UploadStatus uploadStatus;
	private PublicLink publicLink;
	private OME omeMetadata;

	private List<OriginalMetadata> originalMetadata;
	
	/**
	 * JPA needs this no-argument constructor to build instances when loading rows.
	 */
	public FileReference(){		
	}
	
	/**
	 * Null timestamps are replaced with the current time. The size comes from length, not from
	 * toUpload, and only the file's name is read to get the extension. The id stays 0 and md5
	 * stays null until set or persisted.
	 */
	public FileReference(File toUpload, String ownerName, long length, Timestamp creationDate, Timestamp lastEdit){
	
		if(creationDate == null)
			creationDate = new Timestamp(new Date().getTime());
		this.fileCreationDate = creationDate;
		if(lastEdit == null)
			lastEdit = new Timestamp(new Date().getTime());
		this.lastModificationDate = lastEdit;
		this.size = length;
		this.owner = ownerName;
		this.extension = FileUtil.getExtension(toUpload.getName());
	}

	/**
	 * IDENTITY means the database assigns the id on insert, so any link built before the entity is
	 * persisted contains 0 as the id.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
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
	public  int getNumberOfReferences() {
		return numberOfReferences;
	}

	public  void setNumberOfReferences(int numberOfReferences) {
		this.numberOfReferences = numberOfReferences;
	}

	@Column(name="deletion_date")
	public Timestamp getDeletionDate() {
		return deletionDate;
	}

	public void setDeletionDate(Timestamp deletionDate) {
		this.deletionDate = deletionDate;
	}	
	
	@Transient
	public String getBaseLink() {
		// The path is the formatted creation date, then "/", then the id and extension; for id 42
		// and extension "tif" it ends in "/42.tif". Changing fileCreationDate or the id therefore
		// changes the computed location.
		String date = TimeAndDateUtil.getDateFor(fileCreationDate);
		return  date+"/"+getId() +"."+getExtension();
	}
	
	@Transient
	public String getLink() {
		// For owner "owner1" this gives "home/owner1/<base link>". getTempLink uses the same base
		// link with an extra "tmp" segment, so the temporary and final paths differ only there.
		return "home/" +getOwner()+ "/" + getBaseLink();
	}
	
	@Transient
	public String getTempLink() {
		return "home/" +getOwner()+ "/tmp/" + getBaseLink();
	}
	
	public void setUploadRequest(UploadRequest uploadRequest) {
		this.uploadRequest = uploadRequest;
	}
		
	/**
	 * This side owns the upload_request_id column. The cascades cover merge, refresh and persist
	 * but not remove, so deleting this reference leaves the upload request row in place.
	 */
	@JoinColumn(name = "upload_request_id", referencedColumnName="ID")
	@OneToOne(cascade={CascadeType.MERGE, CascadeType.REFRESH, CascadeType.PERSIST}, fetch=FetchType.LAZY)
	public UploadRequest getUploadRequest() {
		return uploadRequest;
	}
	
	public void setUploadStatus(UploadStatus uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	@JoinColumn(name = "upload_status_id", referencedColumnName="ID")
	@OneToOne(cascade={CascadeType.MERGE, CascadeType.REFRESH, CascadeType.PERSIST}, fetch=FetchType.LAZY)
	public UploadStatus getUploadStatus() {
		return uploadStatus;
	}

	/**
	 * The file_reference_id foreign key is a column in the OriginalMetadata table. CascadeType.ALL
	 * persists and removes those rows along with this reference.
	 */
	@OneToMany(fetch=FetchType.LAZY, cascade=CascadeType.ALL)
	@JoinColumn(name="file_reference_id")
	public List<OriginalMetadata> getOriginalMetadata() {
		return originalMetadata;
	}

	public void setOriginalMetadata(List<OriginalMetadata> originalMetadata) {
		this.originalMetadata = originalMetadata;
	}
	
	@Transient
	public static List<FileEntity> getAllVirtualFiles(FileReference fileReference, EntityManager entityManager){
		// Several FileEntity rows can point to one FileReference; this returns every one that
		// points to the given reference. The caller supplies the EntityManager.
		Query query = entityManager.createQuery("select v from FileEntity v where v.fileReference=:fileReference and v.fileReference is not null");
		query.setParameter("fileReference", fileReference);
		return (List<FileEntity>) query.getResultList();
	}

	// The nightly purge of obsolete links deletes them in bulk: the key is then cleared here.
	@JoinColumn(name = "public_link_id", nullable = true, foreignKey = @ForeignKey(name = "FK_file_reference_public_link_id",
			foreignKeyDefinition = "FOREIGN KEY (public_link_id) REFERENCES public_link (link_id) ON DELETE SET NULL"))
	@OneToOne(cascade={CascadeType.ALL})
	public PublicLink getPublicLink() {
		return publicLink;
	}

	/**
	 * Because the getter cascades ALL, a link set here is persisted, merged and removed together
	 * with this reference.
	 */
	public void setPublicLink(PublicLink publicLink) {
		this.publicLink = publicLink;
	}
	
	/**
	 * Only removal cascades, so an OME object must already be persisted or managed before this
	 * reference is saved. Removing the reference also removes its OME row.
	 */
	@OneToOne(cascade={CascadeType.REMOVE}, fetch=FetchType.LAZY)
	public OME getOmeMetadata() {
		return omeMetadata;
	}

	public void setOmeMetadata(OME ome) {
		this.omeMetadata = ome;
	}
	
	
	
}
