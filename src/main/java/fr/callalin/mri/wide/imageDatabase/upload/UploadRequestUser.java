package fr.callalin.mri.wide.imageDatabase.upload;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A user who asked to be sent an e-mail when all his uploads are finished; the row is removed
 * once the e-mail is sent.
 */
@Entity
@Table(name = "upload_request_user")
public class UploadRequestUser implements Serializable {
	private static final long serialVersionUID = 3000338906390530071L;
	private String identifier;

	@Id
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
}
