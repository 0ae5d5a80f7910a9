/*
 * Registers a plugin for a class name, then sets and reads back its name and menu command, finds
 * it in the list, and removes it. A second removal of the same plugin returns false, and its name
 * reads as null.
 */
package fr.callalin.mri.service.wide.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.service.Deployed;

import org.junit.Test;

public class PluginManagerIT {

	@Test
	public void pluginIsRegisteredNamedListedAndRemoved() throws Exception {
		PluginManagerService plugins = Deployed.lookup(PluginManagerService.class);
		// The id from createFor must be positive.
		long id = plugins.createFor(JobDescription.class.getName());
		assertTrue(id > 0);
		assertTrue(plugins.setName(id, "Deconvolution"));
		assertTrue(plugins.setMenuCommand(id, "deconvolve"));
		assertEquals("Deconvolution", plugins.getName(id));
		boolean listed = false;
		// The plugin counts as listed only if one entry has both its id and its menu command.
		for (fr.callalin.mri.wide.plugins.base.Plugin plugin : plugins.list())
			listed |= plugin.getId() == id && plugin.getMenuCommand().equals("deconvolve");
		assertTrue(listed);
		assertTrue(plugins.remove(id));
		assertNull(plugins.getName(id));
		assertFalse(plugins.remove(id));
	}
}
