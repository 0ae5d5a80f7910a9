/*
 * Checks a client-side FileSystemView that answers each call by asking a filesystem server at a
 * given host and port. A live server on port 4000 is started once for the class, with its root set
 * to a new temporary directory, and one view is shared by every test. Tests create files locally
 * through the platform FileSystemView, which reaches the same disk because server and client run
 * on one machine, and then expect the remote view to see them. Because test order is not fixed,
 * every test that adds something to the default directory deletes it again, so the empty listing
 * checked in testGetFilesFileBoolean still holds.
 */
package tests.fr.cnrs.mri.remoteij.client.rfs;

import fr.callalin.mri.remoteij.client.rfs.RemoteFilesystemView;
import fr.callalin.mri.remoteij.server.rfs.RemoteFilesystemServer;
import fr.callalin.mri.remoteij.server.rfs.RFSServerConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class RemoteFilesystemViewTest {
	private static RemoteFilesystemServer server;
	private static RemoteFilesystemView filesystemView;

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// The root is a new directory with the prefix "fileserver", created in the current working
		// directory rather than the system temp area. It is set on the current config before the
		// server is built.
		RFSServerConfig.getCurrent().setFileserverRoot(Files.createTempDirectory(Paths.get("").toAbsolutePath(), "fileserver").toString());
		server = new RemoteFilesystemServer(4000);
		server.start();
		// The port is given as the string "4000" and must match the int port the server was
		// started on.
		filesystemView = new RemoteFilesystemView("localhost", "4000");
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		filesystemView.close();
		server.stop();
	}

	@Test
	public void testCreateFileObjectFileString() {
		// None of these paths exist. File.equals compares abstract pathnames, so the test only
		// checks that the view builds the same relative path as a plain File would, without
		// resolving it against the server.
		File dir = new File("../test/");
		File file = new File("../test/test.txt");
		File aFile = filesystemView.createFileObject(dir, "test.txt");
		Assert.assertTrue(aFile.equals(file));
	}

	@Test
	public void testCreateFileObjectString() {
		File file = new File("../test/test.txt");
		File aFile = filesystemView.createFileObject("../test/test.txt");
		Assert.assertTrue(aFile.equals(file));
	}

	@Test
	public void testGetChildFileString() {
		File file = new File("../test/");
		String filename = "test.txt";
		File expected = new File("../test/test.txt");
		File aFile = filesystemView.getChild(file, filename);
		Assert.assertEquals(expected, aFile);
	}

	@Test
	public void testGetDefaultDirectory() {
		File dir = filesystemView.getDefaultDirectory();
		Assert.assertTrue(dir.exists());
	}

	@Test
	public void testGetFilesFileBoolean() throws IOException {
		// The first listing must be empty, which depends on every other test removing what it
		// created in this directory.
		File dir = filesystemView.getDefaultDirectory();
		File[] files = filesystemView.getFiles(dir, true);
		Assert.assertEquals(0, files.length);
		File a = FileSystemView.getFileSystemView().createFileObject(dir,
				"a.txt");
		File b = FileSystemView.getFileSystemView().createFileObject(dir,
				"b.txt");
		File c = FileSystemView.getFileSystemView().createFileObject(dir,
				"c.txt");
		a.createNewFile();
		b.createNewFile();
		c.createNewFile();
		files = filesystemView.getFiles(dir, true);
		// File is Comparable by pathname, so reverseOrder puts c.txt before b.txt before a.txt.
		Arrays.sort(files, Collections.reverseOrder());
		Assert.assertEquals(3, files.length);
		// The server lists the files in the disk's order; sorted, they are expected in reverse
		// name order (c, b, a).
		Assert.assertTrue(files[0].getAbsolutePath().equals(
				c.getAbsolutePath()));
		Assert.assertTrue(files[1].getAbsolutePath().equals(
				b.getAbsolutePath()));
		Assert.assertTrue(files[2].getAbsolutePath().equals(
				a.getAbsolutePath()));
		a.delete();
		b.delete();
		c.delete();
	}

	@Test
	public void testGetHomeDirectory() {
		File dir = filesystemView.getHomeDirectory();
		Assert.assertTrue(dir.exists());
	}

	@Test
	public void testGetParentDirectoryFile() {
		File home = filesystemView.getDefaultDirectory();
		// The new directory lies directly in the default directory, so the remote view must report
		// that directory as its parent.
		File a = FileSystemView.getFileSystemView()
				.createFileObject(home, "/a");
		a.mkdir();
		File result = filesystemView.getParentDirectory(a);
		Assert.assertEquals(home, result);
		a.delete();
	}

	@Test
	public void testGetRoots() {
		File[] roots = filesystemView.getRoots();
		Assert.assertTrue(roots.length > 0);
		for (File file : roots)
			Assert.assertTrue(file.exists());
	}

	@Test
	public void testGetSystemDisplayNameFile() {
		File dir = filesystemView.getDefaultDirectory();
		String displayName = filesystemView.getSystemDisplayName(dir);
		Assert.assertEquals(dir.getName(), displayName);
	}

	@Test
	public void testGetSystemIconFile() {
		File dir = filesystemView.getDefaultDirectory();
		Icon icon = filesystemView.getSystemIcon(dir);
		// The remote view must return an icon equal to the one the local platform view gives for
		// the same directory.
		Assert.assertEquals(FileSystemView.getFileSystemView()
				.getSystemIcon(dir), icon);
	}

	@Test
	public void testGetSystemTypeDescriptionFile() {
		File dir = filesystemView.getDefaultDirectory();
		String description = filesystemView.getSystemTypeDescription(dir);
		Assert.assertNull(description);
	}

	@Test
	public void testIsComputerNodeFile() {
		File dir = filesystemView.getDefaultDirectory();
		Assert.assertFalse(filesystemView.isComputerNode(dir));
	}

	@Test
	public void testIsDriveFile() {
		File dir = filesystemView.getDefaultDirectory();
		Assert.assertFalse(filesystemView.isDrive(dir));
	}

	@Test
	public void testIsFileSystemFile() {
		File dir = filesystemView.getDefaultDirectory();
		Assert.assertTrue(filesystemView.isFileSystem(dir));
	}

	@Test
	public void testIsFileSystemRootFile() {
		File dir = filesystemView.getDefaultDirectory();
		File a = FileSystemView.getFileSystemView().createFileObject(dir, "a");
		a.mkdir();
		// The default directory is expected to count as a filesystem root, while a directory
		// inside it must not.
		Assert.assertTrue(filesystemView.isFileSystemRoot(dir));
		Assert.assertFalse(filesystemView.isFileSystemRoot(a));
		a.delete();
	}

	@Test
	public void testIsFloppyDriveFile() {
		File dir = filesystemView.getDefaultDirectory();
		Assert.assertFalse(filesystemView.isFloppyDrive(dir));
	}

	@Test
	public void testIsHiddenFileFile() {
		File dir = filesystemView.getDefaultDirectory();
		// The name starts with a dot, and the remote view is expected to report only that entry as
		// hidden, not its parent.
		File hidden = FileSystemView.getFileSystemView().createFileObject(dir,
				".hidden");
		hidden.mkdir();
		Assert.assertFalse(filesystemView.isHiddenFile(dir));
		Assert.assertTrue(filesystemView.isHiddenFile(hidden));
		hidden.delete();
	}

	@Test
	public void testIsParentFileFile() throws IOException {
		File dir = filesystemView.getDefaultDirectory();
		// A directory is not its own parent; only the file created inside it should pass.
		Assert.assertFalse(filesystemView.isParent(dir, dir));
		File a = FileSystemView.getFileSystemView().createFileObject(dir,
				"a.txt");
		a.createNewFile();
		Assert.assertTrue(filesystemView.isParent(dir, a));
		a.delete();
	}

	@Test
	public void testIsRootFile() {
		File dir = filesystemView.getDefaultDirectory();
		File a = FileSystemView.getFileSystemView().createFileObject(dir, "a");
		a.mkdir();
		Assert.assertTrue(filesystemView.isRoot(dir));
		Assert.assertFalse(filesystemView.isRoot(a));
		a.delete();
	}

	@Test
	public void testIsTraversableFile() {
		File dir = filesystemView.getDefaultDirectory();
		Assert.assertTrue(filesystemView.isTraversable(dir));
	}

	@Test
	public void testCreateNewFolderFile() throws IOException {
		File dir = filesystemView.getDefaultDirectory();
		// The view picks the new folder's name itself, so the test removes whatever File it
		// returns.
		File newFolder = filesystemView.createNewFolder(dir);
		Assert.assertTrue(newFolder.exists());
		newFolder.delete();
	}

	/**
	 * The 10 second timeout turns a view that blocks forever on the failed call into a test
	 * failure instead of a hung run.
	 */
	@Test(timeout = 10000)
	public void testCreateFileObjectWithoutName() {
		// The server fails on this call; the view gets no file instead of waiting for one.
		Assert.assertNull(filesystemView.createFileObject(new File("../test/"), null));
	}

}
