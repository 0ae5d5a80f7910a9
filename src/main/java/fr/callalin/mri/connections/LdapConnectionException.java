/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package fr.callalin.mri.connections;

public class LdapConnectionException extends RuntimeException{
	private static final long serialVersionUID = -6211632228632582565L;

	public LdapConnectionException(String message){
		super(message);
	}
}
