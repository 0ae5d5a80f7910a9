package fr.callalin.mri.cicero;

import fr.callalin.mri.connections.LDAPConnection;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An account of the image database, a row of the table user(identifier, password, isManager) that
 * SessionAndUserInformationBean fills and reads with native SQL: the columns must come in this
 * order, the password as md5 hex and isManager as an integer 0 or 1. The e-mail address is not
 * stored here: it is read from the directory (LDAP) under the identifier.
 */
@Entity
@Table(name="user")
public class User implements Serializable {

	private static final long serialVersionUID = -6475094398851542167L;

	@Id
	@Column(name="identifier")
	private String identifier;

	// EclipseLink generates the columns after the key in the order of the attribute names, so
	// these names keep the order identifier, password, isManager that the native insert needs.
	@Column(name="password")
	private String hashedPassword;

	@Column(name="isManager")
	private int isManager;

	public User() {
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * The mail attribute of the user in the directory, or null when no directory can be reached.
	 */
	public String getEmail() {
		LDAPConnection connection = LDAPConnection.getNewLDAPConnection();
		if (connection == null)
			return null;
		try {
			return connection.getEmailAddress(identifier);
		} finally {
			connection.close();
		}
	}
}
