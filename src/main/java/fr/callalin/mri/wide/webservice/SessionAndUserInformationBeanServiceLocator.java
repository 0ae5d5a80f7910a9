/*
 * Locates and builds Axis client stubs for the session and user service. The port address and WSDD
 * port name are held as mutable fields. getSessionAndUserInformationBeanPort parses the address
 * into a URL and constructs a SessionAndUserInformationBeanPortBindingStub bound to this service,
 * tagging it with the port name. The generic getPort and setEndpointAddress overloads route
 * requests by interface or by port name into those same fields and factory methods. An address
 * change therefore affects only stubs built afterward.
 */
package fr.callalin.mri.wide.webservice;

public class SessionAndUserInformationBeanServiceLocator extends org.apache.axis.client.Service implements SessionAndUserInformationBeanService {

    public SessionAndUserInformationBeanServiceLocator() {
    }


    public SessionAndUserInformationBeanServiceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public SessionAndUserInformationBeanServiceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for SessionAndUserInformationBeanPort
    private java.lang.String SessionAndUserInformationBeanPort_address = "https://wide-server.example:8181/SessionAndUserInformationBeanService/SessionAndUserInformationBean";

    /**
     * Returns the address currently held, which
     * setSessionAndUserInformationBeanPortEndpointAddress or either setEndpointAddress overload
     * may have replaced.
     */
    public java.lang.String getSessionAndUserInformationBeanPortAddress() {
        return SessionAndUserInformationBeanPort_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String SessionAndUserInformationBeanPortWSDDServiceName = "SessionAndUserInformationBeanPort";

    public java.lang.String getSessionAndUserInformationBeanPortWSDDServiceName() {
        return SessionAndUserInformationBeanPortWSDDServiceName;
    }

    /**
     * The name set here is applied only to stubs created after the call, not to ones already
     * handed out.
     */
    public void setSessionAndUserInformationBeanPortWSDDServiceName(java.lang.String name) {
        SessionAndUserInformationBeanPortWSDDServiceName = name;
    }

    public SessionAndUserInformationBean getSessionAndUserInformationBeanPort() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            // A malformed address surfaces as a ServiceException wrapping the
            // MalformedURLException, not as an unchecked error.
            endpoint = new java.net.URL(SessionAndUserInformationBeanPort_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getSessionAndUserInformationBeanPort(endpoint);
    }

    /**
     * An AxisFault while constructing the stub yields null instead of an exception, which is why
     * the proxy tests the returned stub for null.
     */
    public SessionAndUserInformationBean getSessionAndUserInformationBeanPort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            SessionAndUserInformationBeanPortBindingStub _stub = new SessionAndUserInformationBeanPortBindingStub(portAddress, this);
            _stub.setPortName(getSessionAndUserInformationBeanPortWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    /**
     * Only stubs built after this call use the new address.
     */
    public void setSessionAndUserInformationBeanPortEndpointAddress(java.lang.String address) {
        SessionAndUserInformationBeanPort_address = address;
    }


    // Use to get a proxy class for SessionAndUserInformationBeanPort
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Accepts the service interface or any subtype of it; the address is parsed on each
            // call, so a changed address takes effect here as well.
            if (SessionAndUserInformationBean.class.isAssignableFrom(serviceEndpointInterface)) {
                SessionAndUserInformationBeanPortBindingStub _stub = new SessionAndUserInformationBeanPortBindingStub(new java.net.URL(SessionAndUserInformationBeanPort_address), this);
                _stub.setPortName(getSessionAndUserInformationBeanPortWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            // Every failure in the block, including a malformed URL or a NullPointerException from
            // a null class argument, is rethrown as ServiceException.
            throw new javax.xml.rpc.ServiceException(t);
        }
        // Reached when the class is not assignable to the service interface.
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // A null port name falls back to lookup by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so the namespace of the given QName is ignored; this
        // branch uses the configured address through the URL-parsing factory.
        if ("SessionAndUserInformationBeanPort".equals(inputPortName)) {
            return getSessionAndUserInformationBeanPort();
        }
        else  {
            // Any other port name still gets a stub through the interface lookup, then the stub is
            // relabelled with the full QName the caller passed.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        // Uses the same namespace as the port QName that getPorts builds.
        return new javax.xml.namespace.QName("http://service.mri.callalin.fr/", "SessionAndUserInformationBeanService");
    }

    /**
     * Built lazily by getPorts and never cleared or extended, so every iterator walks the same
     * one-entry set.
     */
    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The first call fills the set, and later calls reuse it.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://service.mri.callalin.fr/", "SessionAndUserInformationBeanPort"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// Matching is exact and case-sensitive; for example, "sessionAndUserInformationBeanPort" with a
// lowercase first letter falls to the exception branch.
if ("SessionAndUserInformationBeanPort".equals(portName)) {
            setSessionAndUserInformationBeanPortEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Drops the namespace and delegates to the String overload, so the same exact-name rule
        // applies.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
