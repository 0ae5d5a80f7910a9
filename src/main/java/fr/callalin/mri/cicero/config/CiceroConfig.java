/*
 * Holds application settings that are fetched as one object through a JNDI lookup under the name
 * "Cicero-config". newInstance performs that lookup, and CiceroConfigFactory fills the object from
 * the bound reference. The LDAP resource names and the config name are fixed strings and are not
 * read from configuration.
 */
package fr.callalin.mri.cicero.config;

import fr.callalin.mri.util.logging.LoggingUtil;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class CiceroConfig{
	private String organizationalUnitUsers;
	private int sessionTimeout;
	/**
	 * This field is static, so one value is shared by every CiceroConfig, and the setter below
	 * overwrites it for all instances at once.
	 */
	private static String nameOfINMNanozoomer;
	private String fileserverRoot;
	private String hostProxyApache;
	private int chunkSize;
	private String loginURL;
	private String domainName;
	private String authenticationClass;
	
	public int getSessionTimeout() {
		return sessionTimeout;
	}
	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}
	public String getOrganizationalUnitUsers() {
		return organizationalUnitUsers;
	}
	public void setOrganizationalUnitUsers(String organizationalUnitUsers) {
		this.organizationalUnitUsers = organizationalUnitUsers;
	}
	public String getNameOfINMNanozoomer() {
		return nameOfINMNanozoomer;
	}
	public void setNameOfINMNanozoomer(String nameOfINMNanozoomer) {
		CiceroConfig.nameOfINMNanozoomer = nameOfINMNanozoomer;
	}
	public String getNameOfSecondaryLdapResource() {
		return nameOfSecondaryLdapResource();
	}
	public String getNameOfLdapResource(){
		return nameOfLdapResource();
	}
	/**
	 * The instance getters above only delegate to these static names, so callers without a config
	 * object can still reach the LDAP resources.
	 */
	public static String nameOfSecondaryLdapResource() {
		return "MRILDAP-secondary";
	}
	public static String nameOfLdapResource(){
		return "MRILDAP";
	}
	public static String getNameOfConfig() {
		return "Cicero-config";
	}
	/**
	 * Each call creates a new InitialContext and looks the config up again. On a NamingException
	 * the error is logged at severe level and null is returned, so callers must check for null. If
	 * the bound object is not a CiceroConfig, the cast throws ClassCastException, which is not
	 * caught here.
	 */
	public static CiceroConfig newInstance(){
		CiceroConfig ciceroconfig = null;
		try{
			ciceroconfig = (CiceroConfig) (new InitialContext()).lookup(CiceroConfig.getNameOfConfig());
		}catch(NamingException e){
			LoggingUtil.getLoggerFor(CiceroConfig.class).severe(LoggingUtil.getMessageAndStackTrace(e));
		}
		return ciceroconfig;
	}
	public void setFileserverRoot(String fileserverRoot) {
		this.fileserverRoot = fileserverRoot;
	}
	public String getFileserverRoot() {
		return fileserverRoot;
	}
	public int getChunkSize() {
		return chunkSize;
	}
	public void setChunkSize(int chunkSize) {
		this.chunkSize = chunkSize;
	}
	public String getLoginURL() {
		return loginURL;
	}
	public void setLoginURL(String loginURL) {
		this.loginURL = loginURL;
	}
	public void setHostProxyApache(String hostProxyApache) {
		this.hostProxyApache = hostProxyApache;
	}
	public String getHostProxyApache() {
		return hostProxyApache;
	}
	public String getDomainName() {
		return domainName;
	}
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	public void setAuthenticationClass(String authenticationClass) {
		this.authenticationClass = authenticationClass;
	}
	public String getAuthenticationClass() {
		return authenticationClass;
	}
}
