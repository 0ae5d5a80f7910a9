/*
 * Declares user lookup by login, listing of all user names, manager checks, and creation and
 * removal of users.
 */
package fr.callalin.mri.service.imageDatabase;

import fr.callalin.mri.cicero.User;

import java.util.List;

public interface UserService {

	User getUserFor(String user) throws Exception;
	List<String> getAllUserNames();
	boolean isManager(String user);
	boolean createUser(String login, String password, boolean manager);
	void removeUser(String user);

}
