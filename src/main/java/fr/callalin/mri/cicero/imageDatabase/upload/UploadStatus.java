/*
 * Persistent JPA record of one file upload's progress: its position counters, a status byte, a
 * corruption flag and the timestamps of chunk writes. The mapping annotations sit on the getters,
 * so JPA uses property access. Each call to setCurrentChunkWritten moves the previous current
 * timestamp into lastChunkWritten. getUploadSpeed computes a rate from the gap between those two
 * timestamps, so it only gives a finite figure after at least two chunk writes. The link to the
 * file reference is the inverse side of a one-to-one association that FileReference owns through
 * its uploadStatus property.
 */
package fr.callalin.mri.cicero.imageDatabase.upload;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="upload_status")
public class UploadStatus implements Serializable {

	private static final long serialVersionUID = 4710738997175314221L;
	
	private long id;
	
	private FileReference fileReference;
	
	private boolean corrupted; 
	
	private long currentPosition;
	
	private long bytePosition;
	
	private byte status;
	
	private Timestamp currentChunkWritten;
	
	private Timestamp lastChunkWritten;
	
	private Timestamp uploadStarted;
	
	public UploadStatus() { }
	
	/**
	 * Leaves id, bytePosition and all timestamps at their defaults; uploadStarted must be set
	 * separately.
	 */
	public UploadStatus(FileReference fileReference, boolean corrupted, long currentPosition, byte status) {
		this.fileReference = fileReference;
		this.corrupted = corrupted;
		this.currentPosition = currentPosition;
		this.status = status;
	}
	
	/**
	 * With IDENTITY the database assigns the id on insert, so a new object keeps its default id
	 * until it is persisted.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * mappedBy puts the foreign key on FileReference's side, and only merge and refresh cascade,
	 * so persisting or removing this record does not persist or remove the reference.
	 */
	@OneToOne(mappedBy="uploadStatus", cascade={ CascadeType.MERGE, CascadeType.REFRESH })
	public FileReference getFileReference() {
		return fileReference;
	}

	public void setFileReference(FileReference fileReference) {
		this.fileReference = fileReference;
	}

	public boolean isCorrupted() {
		return corrupted;
	}

	public void setCorrupted(boolean corrupted) {
		this.corrupted = corrupted;
	}

	@Column(name="current_position")
	public long getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(long currentPosition) {
		this.currentPosition = currentPosition;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	@Column(name="last_chunk_written")
	public Timestamp getLastChunkWritten() {
		return lastChunkWritten;
	}

	public void setLastChunkWritten(Timestamp lastChunkWritten) {
		this.lastChunkWritten = lastChunkWritten;
	}

	@Column(name="current_chunk_written")
	public Timestamp getCurrentChunkWritten() {
		return currentChunkWritten;
	}

	public void setCurrentChunkWritten(Timestamp currentChunkWritten) {
		// The old current timestamp must be copied to last before it is overwritten; reversing
		// these two lines would leave both holding the new value.
		this.setLastChunkWritten(getCurrentChunkWritten());
		this.currentChunkWritten = currentChunkWritten;
	}

	/**
	 * Speed in KB per second, computed from the time between the last two written chunks.
	 */
	@Transient
	public float getUploadSpeed() {
		
		float speed = 0;
		
		Timestamp last = this.getLastChunkWritten();
		Timestamp current = this.getCurrentChunkWritten();
		
		// Only running or pending uploads report a speed; any other status returns 0 before the
		// timestamps are checked.
		if (this.getStatus() != FileUploadInformation.RUNNING 
				&& this.getStatus() != FileUploadInformation.PENDING ) {
			return 0;
		}
		
		if (last != null && current != null) {
			long duration = (current.getTime() - last.getTime());
			// Example: chunks written 500 ms apart give chunkSize * 1000 / (1024 * 500), that is
			// chunkSize / 512 KB per second. A zero duration gives an infinite or NaN result
			// instead of throwing, because the division is floating-point.
			speed = ( FileUploadInformation.chunkSize) * 1000.0f / ( 1024 * duration );
		} else {
			// NaN means fewer than two chunk timestamps are known, so callers must tell it apart
			// from the 0 returned for inactive uploads.
			speed = Float.NaN; 
		}
		return speed;
	}

	@Column(name="upload_started")
	public Timestamp getUploadStarted() {
		return uploadStarted;
	}

	
	public void setUploadStarted(Timestamp uploadStarted) {
		this.uploadStarted = uploadStarted;
	}

	public void setBytePosition(long bytePosition) {
		this.bytePosition  = bytePosition;
	}
	
	@Column(name="byte_position")
	public long getBytePosition() {
		return bytePosition;
	}

	
	
}
