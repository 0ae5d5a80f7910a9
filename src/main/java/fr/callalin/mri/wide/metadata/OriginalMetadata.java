/*
 * Maps a key and value pair to a row of original_metadata, with a many-to-one link to its
 * FileReference. The mapping is declared on the getters, so JPA reads and writes the state through
 * these getters and setters. The database generates the id on insert.
 */
package fr.callalin.mri.wide.metadata;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One key and value of the metadata a reader found in a file, as the reader gave them. The
 * column file_reference_id is also the join column of FileReference.getOriginalMetadata().
 */
@Entity
@Table(name = "original_metadata")
public class OriginalMetadata implements Serializable {
	private static final long serialVersionUID = -7519958497702427306L;
	/**
	 * Holds 0 until the database assigns an identity value when the row is inserted.
	 */
	private long id;
	private FileReference fileReference;
	private String key;
	private String value;

	/**
	 * JPA needs this no-argument constructor to create instances when it loads rows.
	 */
	public OriginalMetadata() {
	}

	/**
	 * Leaves id at 0, so the database supplies it on persist.
	 */
	public OriginalMetadata(FileReference fileReference, String key, String value) {
		this.fileReference = fileReference;
		this.key = key;
		this.value = value;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@ManyToOne
	@JoinColumn(name = "file_reference_id")
	public FileReference getFileReference() {
		return fileReference;
	}

	public void setFileReference(FileReference fileReference) {
		this.fileReference = fileReference;
	}

	/**
	 * The length sets the column size when the schema is generated: 1000 for keys, and 4000 for
	 * values below.
	 */
	@Column(name = "meta_key", length = 1000)
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Column(name = "meta_value", length = 4000)
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
