/*
 * Acts as a JNDI ObjectFactory that builds a CiceroConfig from the string address entries of the
 * Reference it is given. It parses two of those entries as integers.
 */
package fr.callalin.mri.cicero.config;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class CiceroConfigFactory implements ObjectFactory{
	/**
	 * The first argument must be a Reference. Each named entry must be present, because
	 * Reference.get returns null for an unknown type and getContent then fails. A malformed
	 * number, such as "30 " for session-timeout, throws NumberFormatException to the naming layer.
	 */
	public Object getObjectInstance(Object o, Name name, Context context, Hashtable<?, ?>  hashtable)
			    throws Exception{
		CiceroConfig ciceroconfig = new CiceroConfig();
		Reference reference = (Reference)o;
		ciceroconfig.setOrganizationalUnitUsers((String)reference.get("organizationalUnitUsers").getContent());
		ciceroconfig.setSessionTimeout(Integer.parseInt((String)reference.get("session-timeout").getContent()));
		// The setter writes a static field, so each config built here replaces this value for all
		// existing instances.
		ciceroconfig.setNameOfINMNanozoomer((String)reference.get("nameOfINMNanozoomer").getContent());
		ciceroconfig.setFileserverRoot((String)reference.get("fileserverRoot").getContent());
		ciceroconfig.setChunkSize(Integer.parseInt((String)reference.get("chunkSize").getContent()));
		ciceroconfig.setLoginURL((String)reference.get("loginURL").getContent());
		ciceroconfig.setHostProxyApache((String)reference.get("hostProxyApache").getContent());
		ciceroconfig.setAuthenticationClass((String)reference.get("authenticationClass").getContent());
		ciceroconfig.setDomainName((String)reference.get("domainName").getContent());
		return ciceroconfig;
	}
}
