/*
 * Declares the remote operations of a session and user service: creating, checking, refreshing and
 * deleting sessions by id, looking up a session's login and manager flag, and adding or removing
 * users.
 */
package fr.callalin.mri.wide.webservice;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SessionAndUserInformationBean extends Remote {
    public boolean isActive(String session) throws RemoteException;
    /**
     * The caller supplies the session id, and the boolean result reports whether the session was
     * created.
     */
    public boolean createSession(String login, String password, String sessionId) throws RemoteException;
    public boolean deleteSession(String session) throws RemoteException;
    public boolean isManager(String session) throws RemoteException;
    public boolean notifyActivity(String session) throws RemoteException;
    public String getLoginFor(String session) throws RemoteException;
    public void removeUser(String login) throws RemoteException;
    public void createUser(String login, String password, boolean isManager) throws RemoteException;    
}
