/*
 * Describes the JAX-RPC service that hands out SessionAndUserInformationBean stubs, either at its
 * configured port address or at a URL the caller supplies.
 */
package fr.callalin.mri.wide.webservice;

public interface SessionAndUserInformationBeanService extends javax.xml.rpc.Service {
    public java.lang.String getSessionAndUserInformationBeanPortAddress();

    public SessionAndUserInformationBean getSessionAndUserInformationBeanPort() throws javax.xml.rpc.ServiceException;

    public SessionAndUserInformationBean getSessionAndUserInformationBeanPort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
