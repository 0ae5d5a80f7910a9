/*
 * A checked exception that carries only a message and is used for reads from a closed LDAP
 * connection.
 */
package fr.callalin.mri.connections;

public class ClosedLDAPConnectionException extends Exception{
	private static final long serialVersionUID = 1106232550427497255L;

	public ClosedLDAPConnectionException(String message){
		super(message);
	}

}
