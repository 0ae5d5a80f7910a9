/*
 * Exposes Plugin entities as a stateless EJB that is also published as an RPC-style SOAP service
 * named PluginManager. Every id-based method first looks the Plugin up through the
 * container-injected EntityManager and answers null or false when no row matches. Setters change
 * the managed entity in place and rely on the surrounding transaction to write it back. add and
 * createFor flush at once so the generated id can be read. add, update, getType and setType are
 * excluded from the web service and are reachable only through the remote interface.
 */
package fr.callalin.mri.service.wide.plugins;

import fr.callalin.mri.util.logging.LoggingUtil;
import fr.callalin.mri.wide.plugins.base.Plugin;

import java.util.List;
import java.util.logging.Logger;

import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@Remote(PluginManagerService.class)
@WebService(serviceName="PluginManager", portName="PluginManagerPort")
@SOAPBinding(style= SOAPBinding.Style.RPC)
public class PluginManagerBean implements PluginManagerService {

	/**
	 * back-up entity-mangement layer
	 */
	@PersistenceContext
	protected EntityManager em;
	
	private Logger logger = LoggingUtil.getLoggerFor(this);
	
	
	/* (non-Javadoc)
	 * @see fr.callalin.mri.service.wide.plugins.PluginManagerService#createFor(java.lang.String)
	 */
	@WebMethod
	@WebResult(name="id")
	public long createFor(@WebParam(name="fullNameOfClass") String fullNameOfClass) {

		// Stays 0 when the class cannot be loaded, so a returned 0 tells the caller nothing was
		// stored.
		long id = 0;
		
		try{
			Plugin plugin = new Plugin(fullNameOfClass);
			em.persist(plugin);
			// Flushing pushes the insert to the database so that any generated id is set before
			// getId reads it.
			em.flush();
			id = plugin.getId();
		}
		catch(ClassNotFoundException e){
			// Only ClassNotFoundException from the Plugin constructor is caught. It is logged with
			// its stack trace and not rethrown, and other exceptions still propagate.
			logger.warning("Could not find the class "+fullNameOfClass+"\n"+LoggingUtil.getMessageAndStackTrace(e));
		}
		
		return id;
	}
	
	/* (non-Javadoc)
	 * @see fr.callalin.mri.service.wide.plugins.PluginManagerService#add(
	 * fr.callalin.mri.wide.plugins.base.Plugin)
	 */
	@WebMethod(exclude=true)
	public Plugin add(Plugin plugin) {
		
		// A non-zero id is taken to mean the plugin was already stored, so it is refused with null
		// instead of being inserted twice.
		if(plugin.getId()!=0)
			return null;
		
		em.persist(plugin);
		em.flush();
		return plugin;
	}

	/* (non-Javadoc)
	 * @see fr.callalin.mri.service.wide.plugins.PluginManagerService#remove(long)
	 */
	@WebMethod
	@WebResult(name="removed")
	public boolean remove(@WebParam(name="id") long id) {
		
		// find returns null for an unknown id, which is reported as false rather than as an
		// exception.
		Plugin plugin = em.find(Plugin.class, id);
		
		if(plugin==null){
			logger.warning("Could not find a plugin with the id "+id);
			return false;
		}
		
		// The entity is only marked for removal here. The delete itself reaches the database when
		// the transaction flushes or commits.
		em.remove(plugin);
		
		return true;
	}

	
	/* (non-Javadoc)
	 * @see fr.callalin.mri.service.wide.plugins.PluginManagerService#update(
	 * fr.callalin.mri.wide.plugins.base.Plugin)
	 */
	@WebMethod(exclude=true)
	public Plugin update(Plugin plugin) {
		// merge copies the argument's state onto a managed instance and returns that instance, so
		// later changes must go to the returned object.
		return em.merge(plugin);
	}
	
	
	/* (non-Javadoc)
	 * @see fr.callalin.mri.service.wide.plugins.PluginManagerService#list()
	 */
	@WebMethod
	@WebResult(name="plugins")
	public Plugin[] list() {
		
		// The query has no order by clause, so the order of the plugins is whatever the database
		// returns.
		List allPlugins = em.createQuery("select p from Plugin p").getResultList();
		
		// An empty table yields a zero-length array, not null.
		Plugin[] results = new Plugin[allPlugins.size()];
		int ix=0;
		for(Object plugin:allPlugins){
			results[ix++] = (Plugin)plugin;
		}
		
		return results;
	}

	/* (non-Javadoc)
	 * @see fr.callalin.mri.service.wide.plugins.PluginManagerService#getName(long)
	 */
	@WebMethod
	@WebResult(name="name")
	public String getName(@WebParam(name="id") long id) {
		Plugin plugin = em.find(Plugin.class, id);
		if(plugin==null)
			return null;
		
		return plugin.getName();
	}

	/* (non-Javadoc)
	 * @see fr.callalin.mri.service.wide.plugins.PluginManagerService#setName(long, java.lang.String)
	 */
	@WebMethod
	@WebResult(name="success")
	public boolean setName(@WebParam(name="id") long id, 
			@WebParam(name="name") String name) {
		Plugin plugin = em.find(Plugin.class, id);
		if(plugin==null)
			return false;
		
		// The found plugin is managed, so the new name is saved at commit without an explicit
		// merge.
		plugin.setName(name);
		
		return true;
	}

	/* (non-Javadoc)
	 * @see fr.callalin.mri.service.wide.plugins.PluginManagerService#getType(long)
	 */
	@WebMethod(exclude=true)
	public Class<? extends JobDescription> getType(long id) {

		Plugin plugin = em.find(Plugin.class, id);
		if(plugin==null)
			return null;
		
		return plugin.getType();
	}

	/* (non-Javadoc)
	 * @see fr.callalin.mri.service.wide.plugins.PluginManagerService#setType(long, java.lang.Class)
	 */
	@WebMethod(exclude=true)
	public boolean setType(long id, Class<? extends JobDescription> type) {

		Plugin plugin = em.find(Plugin.class, id);
		if(plugin==null)
			return false;
		
		// Like setName, this relies on the managed entity being written back when the transaction
		// ends.
		plugin.setType(type);
		
		return true;
	}

	/* (non-Javadoc)
	 * @see fr.callalin.mri.service.wide.plugins.PluginManagerService#getMenuCommand(long)
	 */
	@WebMethod
	@WebResult(name="menuCommand")
	public String getMenuCommand(@WebParam(name="id") long id) {
		Plugin plugin = em.find(Plugin.class, id);
		if(plugin==null)
			return null;
		
		String menuCommand = plugin.getMenuCommand();
		// null is kept for an unknown id and "" is returned for a plugin with no command, so
		// callers can tell the two apart. For example, id 5 with no command gives "", while a
		// missing id 99 gives null.
		if(menuCommand==null)
			return "";
		
		return menuCommand;
	}

	/* (non-Javadoc)
	 * @see fr.callalin.mri.service.wide.plugins.PluginManagerService#setMenuCommand(long, java.lang.String)
	 */
	@WebMethod
	@WebResult(name="success")
	public boolean setMenuCommand(@WebParam(name="id") long id,
			@WebParam(name="menuCommand") String menuCommand) {
		
		Plugin plugin = em.find(Plugin.class, id);
		if(plugin==null)
			return false;
		
		// A null value may be stored here, and getMenuCommand then reports it as "".
		plugin.setMenuCommand(menuCommand);
		
		return true;
	}

	/* (non-Javadoc)
	 * @see fr.callalin.mri.service.wide.plugins.PluginManagerService#getContextMenuCommand(long)
	 */
	@WebMethod
	@WebResult(name="contextMenuCommand")
	public String getContextMenuCommand(@WebParam(name="id") long id) {
		Plugin plugin = em.find(Plugin.class, id);
		if(plugin==null)
			return null;
		
		String contextMenuCommand = plugin.getContextMenuCommand();
		if(contextMenuCommand==null)
			return "";
		
		return contextMenuCommand;
	}

	/* (non-Javadoc)
	 * @see fr.callalin.mri.service.wide.plugins.PluginManagerService#
	 * setContextMenuCommand(long, java.lang.String)
	 */
	@WebMethod
	@WebResult(name="success")
	public boolean setContextMenuCommand(@WebParam(name="id") long id,
			@WebParam(name="contextMenuCommand") String contextMenuCommand) {

		Plugin plugin = em.find(Plugin.class, id);
		if(plugin==null)
			return false;
		
		// A null value may be stored, and getContextMenuCommand then reports it as "".
		plugin.setContextMenuCommand(contextMenuCommand);
		
		return true;
	}

	/* (non-Javadoc)
	 * @see fr.callalin.mri.service.wide.plugins.PluginManagerService#getHelpURL(long)
	 */
	@WebMethod
	@WebResult(name="url")
	public String getHelpURL(@WebParam(name="id") long id) {

		Plugin plugin = em.find(Plugin.class, id);
		if(plugin==null)
			return null;
		
		String helpURL = plugin.getHelpURL();
		// Same convention as the command getters: null means no plugin, and "" means no URL.
		if(helpURL==null)
			return "";
		
		return helpURL;
	}

	/* (non-Javadoc)
	 * @see fr.callalin.mri.service.wide.plugins.PluginManagerService#setHelpURL(long, java.lang.String)
	 */
	@WebMethod
	@WebResult(name="success")
	public boolean setHelpURL(@WebParam(name="id") long id,
			@WebParam(name="url") String url) {

		Plugin plugin = em.find(Plugin.class, id);
		if(plugin==null)
			return false;
		
		plugin.setHelpURL(url);
		
		return true;
	}

	

}
