/*
 * Stateless EJB, offered as a remote interface and as a web service, that keeps login sessions and
 * user accounts in the "imageDatabase" persistence unit. createSession checks the credentials
 * against the user table and then stores an MRISession keyed by the caller's session id. Later
 * calls look that record up by the same id. isActive measures the time since the record's last
 * activity against the configured timeout, and notifyActivity refreshes only sessions that
 * isActive still accepts. User rows are reached through both native SQL and the User entity.
 */
package fr.callalin.mri.service;

import fr.callalin.mri.cicero.User;
import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.connections.MRISession;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

@Stateless 	 
@Remote (SessionAndUserInformationService.class) 
@WebService
public class SessionAndUserInformationBean implements SessionAndUserInformationService{

	
	@PersistenceContext(unitName = "imageDatabase")
	private EntityManager manager ;
    
	
	@WebMethod
	public boolean createSession(@WebParam(name="login") String identifier, @WebParam(name="password") String password, @WebParam(name="sessionId") String sessionId) {
		// The credentials match when a row has this identifier and a stored password equal to the
		// MD5 of the given password; an empty result list means no match.
		if (manager.createNativeQuery("select identifier from user where identifier=? and password=md5(?)").setParameter(1, identifier).setParameter(2, password).getResultList().isEmpty())
			return false ;
		// merge is used rather than persist, so reusing an existing session id replaces that
		// record instead of failing as a duplicate key.
		manager.merge(new MRISession(identifier, sessionId));
		return true ;
	}

	@WebMethod
	public boolean deleteSession(@WebParam(name="session") String sessionId) {
		MRISession mriSession = manager.find(MRISession.class, sessionId);
		if (mriSession == null)
			return false ;
		manager.remove(mriSession);
		return true ;
	}

	@WebMethod(exclude=true)
	public List<String> getAllUserNames() {
		return manager.createQuery("select u.identifier from User u" ).getResultList();
				
		
	}

	@WebMethod
	public String getLoginFor(@WebParam(name="session") String identifier) {
		MRISession mriSession = manager.find(MRISession.class, identifier);
		// Yields null when no session has this id.
		return mriSession == null ? null : mriSession.getLogin() ;
	}

	@WebMethod(exclude=true)
	public User getUserFor(String identifier) {
		try {
			return manager.find(User.class,identifier);
			
		} catch (NoResultException e) {
			return null ;
		}
	}

	/**
	 * A session is active until it has seen no activity for the session-timeout (minutes) of the configuration.
	 */
	@WebMethod
	public boolean isActive(@WebParam(name="session") String identifier) {
		MRISession mriSession = manager.find(MRISession.class, identifier);
		// Minutes are turned into milliseconds, so a timeout of 30 gives 1,800,000 ms: a session
		// last active 1,799,999 ms ago is active, and one exactly 1,800,000 ms ago is not. An
		// unknown id yields false.
		return mriSession != null && System.currentTimeMillis() - mriSession.getLastActivity().getTime() < CiceroConfig.newInstance().getSessionTimeout() * 60000L;
	}

	@WebMethod
	public boolean notifyActivity(@WebParam(name="session") String identifier) {
		if (!isActive(identifier))
			return false ;
		// isActive has just returned true, so a record with this id exists here.
		manager.find(MRISession.class, identifier).updateLastActivity();
		return true ;
	}
	
	
	@WebMethod
	public boolean isManager(@WebParam(name="session") String identifier) {
		
		try {
			
			// The column value is cast to Integer and only 1 counts as manager; a missing user
			// raises NoResultException, which is caught below as false.
			return ((Integer) manager.createNativeQuery("select isManager from user where identifier=?").setParameter(1, identifier).getSingleResult()).intValue() == 1;
			
		} catch (NoResultException e) {
			return false ;
		}	
	}

	@WebMethod
	public void createUser(@WebParam(name="login") String identifier, @WebParam(name="password") String password, @WebParam(name="isManager") boolean isManager) {
        	
		// The flag is written into the SQL text as the quoted literal 1 or 0, and the insert
		// relies on the table's column order: identifier, hashed password, flag.
		int isManagerValue = 0 ;
		if( isManager)
			isManagerValue = 1;
		
		// identifier and password are bound as parameters
		String query = "insert into user values (?, md5(?), '"+isManagerValue+"')" ;
		
		System.out.println(query);
		manager.createNativeQuery(query).setParameter(1, identifier).setParameter(2, password).executeUpdate();
	}

	@WebMethod
	public void removeUser(@WebParam(name="login") String identifier) {
		User user = manager.find(User.class, identifier);
		manager.remove(user);
	}
	

	@WebMethod(exclude=true)
	public EntityManager getEntityManagerImageDatabase() {
		return manager;
	}

	// Every method reads this field, so calls after this one use the given EntityManager instead
	// of the injected one.
	@WebMethod(exclude=true)
	public void setEntityManagerImageDatabase(EntityManager manager) {
		this.manager = manager;
	}
	
	

}
