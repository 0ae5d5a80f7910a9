/*
 * Tests that the current server configuration starts with its defaults and that each setter's
 * value survives a reload and is seen by a newly built config, so the tests expect setters to
 * write to the settings file. Before each test, setUp clears that file and the current instance so
 * every test starts from defaults.
 */
package tests.fr.cnrs.mri.remoteij.server.rfs;

import fr.callalin.mri.remoteij.server.rfs.RFSServerConfig;

import java.io.File;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class RFSServerConfigTest 
{
	
	@Before
	public void setUp() throws Exception 
	{
		// Deleting the saved file first keeps values written by an earlier test out of this one; a
		// false result from a missing file is ignored.
		new File(RFSServerConfig.getCurrent().getFilename()).delete();
		RFSServerConfig.reset();
	}

	@Test
	public void testGetCurrent()
	{
		Assert.assertNotNull(RFSServerConfig.getCurrent());
	}

	@Test
	public void testGetPort()
	{
		RFSServerConfig config = RFSServerConfig.getCurrent();
		Assert.assertEquals(config.getPort(), 4000);
		config.setPort(5000);
		Assert.assertEquals(config.getPort(), 5000);
		// Still reading 5000 after load shows setPort already wrote the value out.
		config.load();
		Assert.assertEquals(config.getPort(), 5000);
		// A separate instance also reads 5000, so the value is held in the file and not only in
		// the shared current object.
		RFSServerConfig other = new RFSServerConfig();
		Assert.assertEquals(other.getPort(), 5000);
		config.setPort(4000);
		config.load();
		Assert.assertEquals(config.getPort(), 4000);
	}

	@Test
	public void testGetFileserverRoot()
	{
		RFSServerConfig config = RFSServerConfig.getCurrent();
		Assert.assertEquals("/media/donnees/mri/projects/ImageJMS/fileserver/", config.getFileserverRoot());
		config.setFileserverRoot("E:/data/fileserver/");
		Assert.assertEquals(config.getFileserverRoot(), "E:/data/fileserver/");
		config.load();
		Assert.assertEquals(config.getFileserverRoot(), "E:/data/fileserver/");
		RFSServerConfig other = new RFSServerConfig();
		Assert.assertEquals(other.getFileserverRoot(), "E:/data/fileserver/");
	}

	@Test
	public void testGetUseUserFolders()
	{
		RFSServerConfig config = RFSServerConfig.getCurrent();
		Assert.assertTrue(config.getUseUserFolders());
		config.setUseUserFolders(false);
		Assert.assertFalse(config.getUseUserFolders());
		config.load();
		Assert.assertFalse(config.getUseUserFolders());
		RFSServerConfig other = new RFSServerConfig();
		Assert.assertFalse(other.getUseUserFolders());
		config.setUseUserFolders(true); 
		Assert.assertTrue(config.getUseUserFolders());
	}

}
