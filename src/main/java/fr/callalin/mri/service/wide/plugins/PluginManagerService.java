package fr.callalin.mri.service.wide.plugins;

import fr.callalin.mri.wide.plugins.base.Plugin;

/**
 * Plugins are addressed by the long id that createFor returns, and every getter and setter takes
 * that id. Each setter returns a boolean instead of the plugin. A plugin's type is restricted to
 * JobDescription or one of its subclasses.
 */
public interface PluginManagerService {
	
  /**
* create a new plugin object in the plugin manager service chain
*/
  public long createFor(String target);
  /**
* add a new plugin object in the plugin manager service chain
*/
  public Plugin add(Plugin plugin);
  
  /**
* remove a plugin object from the plugin manager service chain
*/
  public boolean remove(long plugin);

  /**
* update a plugin's value in the plugin manager service chain
*/
  public Plugin update(Plugin plugin);

  /**
* get the list of registered plugins
*/
  public Plugin[] list();


  /**
* get name of a plugin
*/
  public String getName(long plugin);
  /**
* set name of a plugin
*/
  public boolean setName(long plugin,String name);

  /**
* get type of a plugin
*/
  public Class<? extends JobDescription> getType(long plugin);
  
  /**
* set type of a plugin
*/
  public boolean setType(long plugin, Class<? extends JobDescription> type);
  

  /**
* get menu command of a plugin
*/
  public String getMenuCommand(long plugin);
  
  /**
* set menu command of a plugin
*/
  public boolean setMenuCommand(long plugin,String command);


  /**
* get context menu command of a plugin
*/
  public String getContextMenuCommand(long plugin);
  
  /**
* set context menu command of a plugin
*/
  public boolean setContextMenuCommand(long plugin,String command);


  /**
* get help URL of a plugin
*/
  public String getHelpURL(long plugin);
  
  /**
* set help URL of a plugin
*/
  public boolean setHelpURL(long plugin, String help);		
}
