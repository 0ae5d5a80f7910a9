package fr.callalin.mri.connections;

import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.util.logging.LoggingUtil;

import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.Rdn;

/**
 * This class wraps around the InitialLdapContext in order to prevent the usage of a closed context by the end user.
 */
public class LDAPConnection{
	private InitialContext initCtx;
	private DirContext ctx;
	private CiceroConfig config;
	private boolean isClosed;
	private Logger logger;
	
	/**
	 * This constructor looks up the named ldap resource and creates
	 * a DirContext from it. If there is anything wrong with the resource a NamingException
	 * is thrown. 
	 * @throws NamingException
	 */
	public LDAPConnection(String nameOfServer) throws NamingException{
		// config may end up null if the CiceroConfig lookup fails. Only the directory lookup above
		// throws out of the constructor.
		super();
		initCtx = new InitialContext();
		ctx = (DirContext)(initCtx.lookup(nameOfServer));
		config = CiceroConfig.newInstance();
		isClosed = false;
	}
	
	/** 
	 * Gets an instance of the LDAPConnection class representing a connection to the primary
	 * ldap server, or null if that connection cannot be established.
	 * @return
	 */
	public static LDAPConnection newPrimaryServer(){
		LDAPConnection connection = null;
		try {
			connection = new LDAPConnection(CiceroConfig.nameOfLdapResource());
		} catch (NamingException e) {
			LoggingUtil.getLoggerFor(LDAPConnection.class).warning(LoggingUtil.getMessageAndStackTrace(e));
		}
		return connection;
	}
	
	/** 
	 * Gets an instance of the LDAPConnection class representing a connection to the secondary
	 * ldap server, or null if that connection cannot be established.
	 * @return
	 */
	public static LDAPConnection newSecondaryServer(){
		LDAPConnection connection = null;
		try {
			connection = new LDAPConnection(CiceroConfig.nameOfSecondaryLdapResource());
		} catch (NamingException e) {
			LoggingUtil.getLoggerFor(LDAPConnection.class).warning(LoggingUtil.getMessageAndStackTrace(e));
		}
		return connection;
	}
	
	/**
	 * Returns an LDAPConnection representing the primary LDAP server. 
	 * If the primary LDAP Server is not available, then a connection to a secondary
	 * LDAP server is tried to be established.
	 * If no secondary server is available the null value is returned 
	 * @return
	 */
	public static LDAPConnection getNewLDAPConnection(){
		// Tries the primary server first and the secondary one only if the primary fails. Returns
		// null when both fail.
		LDAPConnection connection = LDAPConnection.newPrimaryServer();
		if(connection == null){
			LoggingUtil.getLoggerFor(LDAPConnection.class).info("Could not connect to primary ldap server");
			connection = LDAPConnection.newSecondaryServer();
		}
		if(connection == null){
			LoggingUtil.getLoggerFor(LDAPConnection.class).warning("Could not connect to secondary ldap server");
		}
		return connection;
	}
	
	/**
	 * This method closes the ldap connection by closing the internal DirContext and
	 * the internal InitialContext. This method sets the internal state to closed,
	 * so later read accesses are refused.
	 * @return a boolean indicating whether closing succeeded
	 */
	public boolean close(){
		boolean result = true;
		// Marked closed before closing the contexts, so reads are refused even if one of the
		// closes throws.
		isClosed = true;
		try {
			if(ctx != null)
				ctx.close();
			if(initCtx != null)
				initCtx.close();
		} catch (NamingException e) {
			result = false;
			LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
		}
		return result;
	}
	
	/**
	 * Checks the credentials of a user and returns true if he or she can access the user data
	 * @param login
	 * @param password
	 * @return
	 */
	public boolean tryAccessWithUserCredentials(String login, String password){
		if(isClosed){
			logReadAccessToClosedConnection();
			return false;//If the connection is closed, no user can access the data
		}
		if(password == null || password.isEmpty())
			return false;//A bind without a password would be anonymous and succeed for any login
		boolean result = true;
		try {
			// The login is escaped so it cannot add RDN parts to the bind DN. For example,
			// "a,ou=x" becomes "a\,ou=x".
			ctx.addToEnvironment(Context.SECURITY_PRINCIPAL, "uid="+escapeRdnValue(login)+", ou="+config.getOrganizationalUnitUsers()+", "+this.getLdapRoot());
			ctx.addToEnvironment(Context.SECURITY_CREDENTIALS, password);
			// The bind with these credentials happens on this lookup. Any NamingException,
			// including bad credentials, gives false.
			ctx.lookup("ou="+config.getOrganizationalUnitUsers());
		} catch (NamingException e){
			result = false;
		}
		return result;
	}
	
	/**
	 * Escapes a value so that it cannot change the structure of a distinguished name.
	 */
	private static String escapeRdnValue(String value){
		return value == null ? null : Rdn.escapeValue(value);
	}
	
	private void logReadAccessToClosedConnection(){
		// Throws and catches at once so the log entry carries a stack trace showing where the
		// closed connection was used.
		try{
			throw new ClosedLDAPConnectionException("Trial to read from closed ldap connection");
		}catch(ClosedLDAPConnectionException e){
			getLogger().severe(LoggingUtil.getMessageAndStackTrace(e));
		}
	}
	
	/**
	 * Gets a logger object using the class of the class deriving from this class or
	 * this class, if this class is instantiated.
	 * @return
	 */
	public Logger getLogger(){
		if(logger == null)
			logger = LoggingUtil.getLoggerFor(this);
		return logger;
	}
	
	/**
	 * Tries to figure out which root the current ldap connection
	 * refers to.
	 * @return
	 */
	protected String getLdapRoot(){
		String result = "";
		try{
			String urlOfServers = (String)ctx.getEnvironment().get(Context.PROVIDER_URL);
			String[] split = urlOfServers.split("/");
			result = split[split.length-1]; 
		}catch(NamingException e){
			LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
		}
		return result;
	}
	
	/**
	 * returns the email address of a certain user
	 * @param login
	 * @return
	 */
	public String getEmailAddress(String login){
		return getUserAttribte(login, "mail");
	}
	
	/**
	 * Returns the last name of a certain user
	 * @param login
	 * @return
	 */
	public String getFamilyName(String login){
		return getUserAttribte(login, "sn");
	}
	
	/**
	 * Returns the first name of a certain user.
	 * @param login
	 * @return
	 */
	public String getFirstName(String login){
		return getUserAttribte(login, "givenName");
	}
	
	/**
	 * returns the account type of a certain user. If the attribute is not available 
	 * the empty string is returned
	 * @param login
	 * @return
	 */
	public String getAccountType(String login){
		return getUserAttribte(login, "accountType");
	}
	
	/**
	 * Returns true if the user account is active, false otherwise
	 * @param login
	 * @return
	 */
	public boolean isActive(String login){
		// The constant comes first, so a null result (closed connection or unknown user) gives
		// false.
		return "active".equals(this.getUserAttribte(login, "status"));
	}
	
	/**
	 * Returns the uidNumber attribute of the user or -1 if the 
	 * attribute is not available
	 * @param login
	 * @return
	 */
	public int getUserIDNumber(String login){
		// Gives -1 for null, for "" (missing attribute) and for any non-numeric value.
		String content = getUserAttribte(login, "uidNumber");
		if(content == null)
			return -1;
		
		int result = -1;
		try{
			result = Integer.parseInt(content);
		}catch(NumberFormatException e){
			result = -1;
		}
		return result;
	}
	
	/**
	 * Returns a certain attribute of the user as string. If the attribute does not exist
	 * the empty string is returned; if the user cannot be found or the connection is closed,
	 * null is returned.
	 * @param login
	 * @param attribute
	 * @return
	 */
	public String getUserAttribte(String login, String attribute){
		if(isClosed){
			logReadAccessToClosedConnection();
			return null;//If the connection is closed, no user can access the data
		}
		String result = null;
		LdapContext userContext = null;
		try{
			// The user is looked up under "ou=Users" here, not under the configured organizational
			// unit.
			userContext = (LdapContext)(((DirContext)ctx.lookup("ou=Users")).lookup("uid="+login));
			Attributes attributes = userContext.getAttributes("");
			Attribute values = attributes.get(attribute);
			if(values == null)
				result = "";
			else
				result = (String)values.get(0);
		}catch(NamingException e){
			// userContext is set only after the user lookup succeeded. Non-null means the failure came
			// from reading the attribute, so "" is returned. Null means the user was not found, so
			// null is returned.
			if(userContext != null)//The user was found, only reading the attribute failed
				result = "";
			else
				LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
		}
		return result;
	}
}
