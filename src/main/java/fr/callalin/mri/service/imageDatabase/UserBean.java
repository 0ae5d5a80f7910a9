/*
 * Forwards each user operation to the injected account service: token lookup, listing user names,
 * manager checks, creation and removal. Only the token lookup adds its own rule, turning a missing
 * user into an exception.
 */
package fr.callalin.mri.service.imageDatabase;

import fr.callalin.mri.cicero.User;
import fr.callalin.mri.service.SessionAndUserInformationService;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless()
@Remote(UserService.class)
public class UserBean implements UserService {

	@PersistenceContext
	protected EntityManager manager;

	/**
	 * Set only by container injection; a bean built with new outside the container has it null, so
	 * every forwarding method fails with NullPointerException.
	 */
	@EJB
	protected SessionAndUserInformationService accountingUserService;

	public UserBean() throws NamingException{

	}

	/**
	 * A token that resolves to no user throws a plain Exception instead of returning null.
	 */
	public User getUserFor(String token) throws Exception {
		User user = accountingUserService.getUserFor(token);
		if (user == null) {
			throw new Exception();
		}
		return user;
	}

	public List<String> getAllUserNames(){
		// Returns the account service's list as is, with no filtering here.
		return accountingUserService.getAllUserNames();
	}

	@Override
	public boolean isManager(String uid){
		return accountingUserService.isManager(uid);
	}

	public void setManager(EntityManager manager) {
		this.manager = manager;
	}

	public boolean createUser(String name, String pw, boolean isManager){
		// True whenever the account service returns normally; failures only show as exceptions.
		this.accountingUserService.createUser(name, pw, isManager);
		return true;
	}

	public void removeUser(String name) {
		this.accountingUserService.removeUser(name);
	}
}
