/*
 * Checks that CiceroConfigFactory, used as a JNDI object factory, turns a Reference of string
 * properties into a CiceroConfig with typed values. The test adds one StringRefAddr per property,
 * then reads a subset back through the getters.
 */
package fr.callalin.mri.cicero.config;

import static org.junit.Assert.assertEquals;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

import org.junit.Test;

/**
 * The settings of the custom resource Cicero-config, as the server hands them to the factory.
 */
public class CiceroConfigFactoryTest {

	@Test
	public void buildsTheConfigurationFromTheResourceProperties() throws Exception {
		// The Reference names CiceroConfig as the class to build and CiceroConfigFactory as its
		// factory, with a null factory location.
		Reference reference = new Reference(CiceroConfig.class.getName(), CiceroConfigFactory.class.getName(), null);
		String[][] properties = { { "organizationalUnitUsers", "Users" }, { "session-timeout", "30" },
				{ "nameOfINMNanozoomer", "nanozoomer" }, { "fileserverRoot", "/srv/fileserver" }, { "chunkSize", "3145728" },
				{ "loginURL", "http://localhost:8080/signin" }, { "hostProxyApache", "localhost:8080" },
				{ "authenticationClass", "ldap" }, { "domainName", "example.org" } };
		for (String[] property : properties)
			reference.add(new StringRefAddr(property[0], property[1]));

		// Name, context and environment are null, so the factory has only the Reference to work
		// from.
		CiceroConfig config = (CiceroConfig) new CiceroConfigFactory().getObjectInstance(reference, null, null, null);

		assertEquals("Users", config.getOrganizationalUnitUsers());
		// Numeric settings arrive as strings; "30" and "3145728" are expected back as ints, so the
		// factory parses them.
		assertEquals(30, config.getSessionTimeout());
		assertEquals("/srv/fileserver", config.getFileserverRoot());
		assertEquals(3145728, config.getChunkSize());
		assertEquals("localhost:8080", config.getHostProxyApache());
		assertEquals("example.org", config.getDomainName());
	}
}
