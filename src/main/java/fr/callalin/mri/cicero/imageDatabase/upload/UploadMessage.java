/*
 * Keeps text messages per upload as rows of upload_message. They are tied to the upload by the
 * plain number request_id, not by a relation. The static method builds the JPQL query that reads
 * them back.
 */
package fr.callalin.mri.cicero.imageDatabase.upload;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Query;
import javax.persistence.Table;

/**
 * A message (e.g. why an upload broke) kept for an upload, by the upload's id.
 */
@Entity
@Table(name = "upload_message")
public class UploadMessage implements Serializable {
	private static final long serialVersionUID = -4105567306478587722L;
	private long id;
	/**
	 * This is a plain long rather than an entity reference, so the query compares numbers and no
	 * upload object is loaded.
	 */
	private long requestId;
	private String text;

	public UploadMessage(){
		
	}

	public UploadMessage(long requestId, String text){
		this.requestId = requestId;
		this.text = text;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Column(name="request_id")
	public long getRequestId() {
		return requestId;
	}

	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}

	/**
	 * The length of 4000 sets the column size when the schema is generated from this mapping.
	 */
	@Column(name="message_text", length=4000)
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The messages kept for the upload with the given id, oldest first.
	 */
	public static Query uploadMessagesForIDQueryString(long id, EntityManager em){
		// The query is only built here; the caller runs it. The named parameter keeps the id out
		// of the query text.
		Query query = em.createQuery("select m from UploadMessage m where m.requestId=:id order by m.id asc");
		query.setParameter("id", id);
		return query;
	}
}
