/*
 * A client proxy for the session and user web service, built on Axis. Each public method hands its
 * operation name, parameter names, XML types and values to invoke, which builds a new Call for
 * that one request. Boolean operations that take only a session go through invokeWithSession. The
 * endpoint and the timeout are read from the Stub fields on each call, so changing them affects
 * the next request.
 */
package fr.callalin.mri.wide.webservice;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.XMLType;

/**
 * Binding stub of the port SessionAndUserInformationBeanPort: SOAP 1.1, document/literal wrapped,
 * namespace http://service.mri.callalin.fr/. Each operation sends its parameters as unqualified
 * child elements of the operation's element and reads the element "return" of the answer.
 */
public class SessionAndUserInformationBeanPortBindingStub extends org.apache.axis.client.Stub implements fr.callalin.mri.wide.webservice.SessionAndUserInformationBean {

    /**
     * Only the operation element is qualified by this namespace; parameter elements use the empty
     * namespace.
     */
    private static final String NAMESPACE = "http://service.mri.callalin.fr/";

    public SessionAndUserInformationBeanPortBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        // With no service given, a default Axis Service is created, so the stub can be used on its
        // own.
        super.service = service == null ? new org.apache.axis.client.Service() : service;
        super.cachedEndpoint = endpointURL;
    }

    /**
     * Calls the operation on the endpoint in use (the one given or set as the endpoint address
     * property), with the parameters named and typed as given.
     */
    private Object invoke(String operation, String[] names, QName[] types, QName returnType, Object... values) throws java.rmi.RemoteException {
        org.apache.axis.client.Call call;
        try {
            // Each request builds its own Call, and its parameters are added to it below.
            call = _createCall();
        } catch (javax.xml.rpc.ServiceException e) {
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", e);
        }
        call.setTargetEndpointAddress(super.cachedEndpoint);
        if (super.cachedTimeout != null)
            call.setTimeout(super.cachedTimeout);
        call.setOperationStyle(org.apache.axis.constants.Style.WRAPPED);
        call.setOperationUse(org.apache.axis.constants.Use.LITERAL);
        call.setOperationName(new QName(NAMESPACE, operation));
        // Names, types and values are matched by position, so the three must have the same length
        // and order.
        for (int i = 0; i < names.length; i++)
            call.addParameter(new QName("", names[i]), types[i], javax.xml.rpc.ParameterMode.IN);
        call.setReturnType(returnType);
        // The answer's return element is turned into the Java type matching returnType, such as
        // Boolean for xsd:boolean or String for xsd:string, and callers cast it.
        return call.invoke(values);
    }

    private boolean invokeWithSession(String operation, String session) throws java.rmi.RemoteException {
        return (Boolean) invoke(operation, new String[] {"session"}, new QName[] {XMLType.XSD_STRING}, XMLType.XSD_BOOLEAN, session);
    }

    public boolean isActive(java.lang.String session) throws java.rmi.RemoteException {
        return invokeWithSession("isActive", session);
    }

    public boolean createSession(java.lang.String login, java.lang.String password, java.lang.String sessionId) throws java.rmi.RemoteException {
        // The parameters are sent in the order login, password, sessionId, all as xsd:string.
        return (Boolean) invoke("createSession", new String[] {"login", "password", "sessionId"},
                new QName[] {XMLType.XSD_STRING, XMLType.XSD_STRING, XMLType.XSD_STRING}, XMLType.XSD_BOOLEAN, login, password, sessionId);
    }

    public boolean deleteSession(java.lang.String session) throws java.rmi.RemoteException {
        return invokeWithSession("deleteSession", session);
    }

    public boolean isManager(java.lang.String session) throws java.rmi.RemoteException {
        return invokeWithSession("isManager", session);
    }

    public boolean notifyActivity(java.lang.String session) throws java.rmi.RemoteException {
        return invokeWithSession("notifyActivity", session);
    }

    public java.lang.String getLoginFor(java.lang.String session) throws java.rmi.RemoteException {
        return (String) invoke("getLoginFor", new String[] {"session"}, new QName[] {XMLType.XSD_STRING}, XMLType.XSD_STRING, session);
    }

    public void removeUser(java.lang.String login) throws java.rmi.RemoteException {
        // With AXIS_VOID as the return type the answer carries no value, and the result of invoke
        // is dropped.
        invoke("removeUser", new String[] {"login"}, new QName[] {XMLType.XSD_STRING}, XMLType.AXIS_VOID, login);
    }

    public void createUser(java.lang.String login, java.lang.String password, boolean isManager) throws java.rmi.RemoteException {
        // The primitive isManager is boxed into the varargs and sent as xsd:boolean.
        invoke("createUser", new String[] {"login", "password", "isManager"},
                new QName[] {XMLType.XSD_STRING, XMLType.XSD_STRING, XMLType.XSD_BOOLEAN}, XMLType.AXIS_VOID, login, password, isManager);
    }
}
