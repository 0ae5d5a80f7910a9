/*
 * A JPA entity on table mrisession that links a session ID, which is its primary key, to a login
 * and a last-activity timestamp. The two-argument constructor sets all three fields and stamps the
 * current time.
 */
package fr.callalin.mri.connections;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="mrisession")
public class MRISession implements Serializable{
	private static final long serialVersionUID = 5120468709127034616L;
	private String sessionID;
	private String login;
	private Timestamp lastActivity;
	
	/**
	 * JPA needs this no-argument constructor to create instances when loading rows.
	 */
	public MRISession(){}
	
	/**
	 * This constructor creates and sets all fields of this session
	 * @param login
	 * @param sessionID
	 */
	public MRISession(String login, String sessionID){
		this.setSessionID(sessionID);
		this.setLogin(login);
		this.updateLastActivity();
	}
	
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	
	@Id
	public String getSessionID() {
		return sessionID;
	}
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	public Timestamp getLastActivity() {
		return lastActivity;
	}
	public void setLastActivity(Timestamp lastActivity) {
		this.lastActivity = lastActivity;
	}
	public void updateLastActivity(){
		this.setLastActivity(new Timestamp((new Date()).getTime()));
	}
}
