package fr.callalin.mri.service;

import fr.callalin.mri.cicero.User;

import java.util.List;

/**
 * Access cicero session and user information.
 * 
 */
public interface SessionAndUserInformationService {
  /**
   * Get list of all user names.
   * @return list of user names.
   */
  List<String> getAllUserNames();

  /**
   * Get user by name.
   * @param name the name of the user.
   * @return Returns the user using its user name.
   */
  User getUserFor(String name);


  /**
   * Check if the user is a manager (administrator).
   * @param login the login name of the user.
   * @return true is the user is manager, false if not user or not manager
   * user.
   */
  boolean isManager(String login);

  /**
   * Notify user activity.
   * @param login user login
   * @return true if user is active.
   */
  boolean notifyActivity(String login);

  /**
   * Check user activity.
   * @param login user login
   * @return true if user is active.
   */
  boolean isActive(String login);

  /**
   * Get login name associated to the specified session id.
   * @param session the session id.
   * @return the login name associated to the session or null if
   * there is none.
   */
  String getLoginFor(String session);

  /**
   * Create user session.
   * @param login user login
   * @param password user password
   * @param session session id.
   * @return true if the session is created.
   */
  boolean createSession(String login, String password, String session);

  /**
   * Remove user session.
   * @param session session id.
   * @return true if the session is deleted.
   */
  boolean deleteSession(String session);

  /**
   * Create user.
   * @param name user login
   * @param password user password.
   * @param isManager whether the user is a manager.
   */
  void createUser(String name, String password, boolean isManager);

  /**
   * Remove user.
   * @param name user login.
   */
  void removeUser(String name);

}
