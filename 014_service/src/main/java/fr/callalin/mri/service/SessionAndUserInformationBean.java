package fr.callalin.mri.service;

import fr.callalin.mri.cicero.User;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

@Stateless 	 
@Remote (SessionAndUserInformationService.class) 
@Local (SessionAndUserInformationService.class)
public class SessionAndUserInformationBean implements SessionAndUserInformationService{

	
	@PersistenceContext(unitName = "imageDatabase")
	private EntityManager manager ;
    
	
	public boolean createSession(String sessionId,String identifier, String address) {
		
		return true ;
	}

	public boolean deleteSession(String sessionId) {
		return true ;
	}

	public List<String> getAllUserNames() {
		List<String>result = new ArrayList<String> ();
		return manager.createQuery("select u.identifier from User u" ).getResultList();
				
		
	}

	public String getLoginFor(String identifier) {
		return null ;
	}

	public User getUserFor(String identifier) {
		try {
			return manager.find(User.class,identifier);
			
		} catch (NoResultException e) {
			return null ;
		}
	}

	public boolean isActive(String identifier) {
		return true;
	}

	public boolean notifyActivity(String identifier) {
		return true ;
	}
	
	
	public boolean isManager(String identifier) {
		
		try {
			
			boolean result =  ((Integer) manager.createNativeQuery("select isManager from user where identifier=?").setParameter(1, identifier).getSingleResult()).intValue() == 1;
			if(result == true)
			return true ;
			else
				return false ;
			
		} catch (NoResultException e) {
			return false ;
		}	
	}

	public void createUser(String identifier, String password, boolean isManager) {
        	
		int isManagerValue = 0 ;
		if( isManager == true)
			isManagerValue = 1;
		
		// identifier and password are bound as parameters
		String query = "insert into user values (?, md5(?), '"+isManagerValue+"')" ;
		
		System.out.println(query);
		manager.createNativeQuery(query).setParameter(1, identifier).setParameter(2, password).executeUpdate();
	}

	public void removeUser(String identifier) {
		User user = manager.find(User.class, identifier);
		manager.remove(user);
	}
	

	public EntityManager getEntityManagerImageDatabase() {
		return manager;
	}

	public void setEntityManagerImageDatabase(EntityManager manager) {
		this.manager = manager;
	}
	
	

}
