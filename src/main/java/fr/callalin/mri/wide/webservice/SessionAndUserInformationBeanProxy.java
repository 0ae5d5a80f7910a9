/*
 * Wraps a SOAP stub for the session and user service so callers can use the interface without
 * touching the service locator. Construction builds the stub through
 * SessionAndUserInformationBeanServiceLocator. It then either pushes an explicit endpoint onto the
 * stub or reads the locator's default endpoint back into _endpoint, so the field and the stub's
 * address property agree. Every interface method first retries initialization if the stub is still
 * null, then forwards its arguments and result unchanged.
 */
package fr.callalin.mri.wide.webservice;

public class SessionAndUserInformationBeanProxy implements fr.callalin.mri.wide.webservice.SessionAndUserInformationBean {
  /**
   * Null until a constructor or setEndpoint sets it, or until initialization copies in the stub's
   * current address.
   */
  private String _endpoint = null;
  private fr.callalin.mri.wide.webservice.SessionAndUserInformationBean sessionAndUserInformationBean = null;
  
  public SessionAndUserInformationBeanProxy() {
    _initSessionAndUserInformationBeanProxy();
  }
  public SessionAndUserInformationBeanProxy(String endpoint) {
    _endpoint = endpoint;
    _initSessionAndUserInformationBeanProxy();
  }
  /**
   * A ServiceException from the locator is caught and ignored, leaving the stub field as it was;
   * the null check in each forwarding method then retries.
   */
  private void _initSessionAndUserInformationBeanProxy() {
    try {
      sessionAndUserInformationBean = (new fr.callalin.mri.wide.webservice.SessionAndUserInformationBeanServiceLocator()).getSessionAndUserInformationBeanPort();
      if (sessionAndUserInformationBean != null) {
        // An explicit endpoint wins over the locator default; with none, the default is copied
        // back so getEndpoint reports the address actually in use.
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)sessionAndUserInformationBean)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)sessionAndUserInformationBean)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (javax.xml.rpc.ServiceException serviceException ) {
    }
  }
  public String getEndpoint() {
    return _endpoint;
  }
  /**
   * Updates the live stub at once when one exists; otherwise the value takes effect at the next
   * initialization, which sees a non-null _endpoint.
   */
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (sessionAndUserInformationBean != null)
      ((javax.xml.rpc.Stub)sessionAndUserInformationBean)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
  }
  /**
   * Retries initialization first, so a stub built after an earlier failure is the one returned.
   */
  public fr.callalin.mri.wide.webservice.SessionAndUserInformationBean getSessionAndUserInformationBean() {
    if (sessionAndUserInformationBean == null)
      _initSessionAndUserInformationBeanProxy();
    return sessionAndUserInformationBean;
  }
  public boolean isActive(java.lang.String session) throws java.rmi.RemoteException{
    // All eight forwarding methods follow the same pattern: a null stub triggers one init attempt
    // before the call.
    if (sessionAndUserInformationBean == null)
      _initSessionAndUserInformationBeanProxy();
    return sessionAndUserInformationBean.isActive(session);
  }
  public boolean createSession(java.lang.String login, java.lang.String password, java.lang.String sessionId) throws java.rmi.RemoteException{
    if (sessionAndUserInformationBean == null)
      _initSessionAndUserInformationBeanProxy();
    return sessionAndUserInformationBean.createSession(login, password, sessionId);
  }
  public boolean deleteSession(java.lang.String session) throws java.rmi.RemoteException{
    if (sessionAndUserInformationBean == null)
      _initSessionAndUserInformationBeanProxy();
    return sessionAndUserInformationBean.deleteSession(session);
  }
  public boolean isManager(java.lang.String session) throws java.rmi.RemoteException{
    if (sessionAndUserInformationBean == null)
      _initSessionAndUserInformationBeanProxy();
    return sessionAndUserInformationBean.isManager(session);
  }
  public boolean notifyActivity(java.lang.String session) throws java.rmi.RemoteException{
    if (sessionAndUserInformationBean == null)
      _initSessionAndUserInformationBeanProxy();
    return sessionAndUserInformationBean.notifyActivity(session);
  }
  public java.lang.String getLoginFor(java.lang.String session) throws java.rmi.RemoteException{
    if (sessionAndUserInformationBean == null)
      _initSessionAndUserInformationBeanProxy();
    return sessionAndUserInformationBean.getLoginFor(session);
  }
  public void removeUser(java.lang.String login) throws java.rmi.RemoteException{
    if (sessionAndUserInformationBean == null)
      _initSessionAndUserInformationBeanProxy();
    sessionAndUserInformationBean.removeUser(login);
  }
  public void createUser(java.lang.String login, java.lang.String password, boolean isManager) throws java.rmi.RemoteException{
    if (sessionAndUserInformationBean == null)
      _initSessionAndUserInformationBeanProxy();
    sessionAndUserInformationBean.createUser(login, password, isManager);
  }
  
  
}
