/*
 * Checks folder sharing through groups. Alice creates a folder, adds bob to a new group and grants
 * that group first the READ right, then the WRITE right. The test checks bob's view and write
 * rights, the shared-tree listing, and that a removal can be refused. Deleting the group takes his
 * access away.
 */
package fr.callalin.mri.service.imageDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.cicero.User;
import fr.callalin.mri.cicero.imageDatabase.accessRight.Group;
import fr.callalin.mri.cicero.imageDatabase.accessRight.GroupRights.AccessRight;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FolderEntity;
import fr.callalin.mri.service.Deployed;
import fr.callalin.mri.service.virtualfileSystem.VirtualFileSystemService;

import java.util.Arrays;

import org.junit.Test;

public class AccessGroupManagerIT {

	@Test
	public void groupWithReadOrWriteRightSharesTheFolderUntilDeleted() throws Exception {
		User alice = Deployed.user("alice");
		User bob = Deployed.user("bob");
		VirtualFileSystemService files = Deployed.lookup(VirtualFileSystemService.class);
		AccessGroupManagerService groups = Deployed.lookup(AccessGroupManagerService.class);
		AccessRightManagerService rights = Deployed.lookup(AccessRightManagerService.class);
		// Bob starts with no view right, even on the virtual home folder.
		assertFalse(rights.hasViewRight(bob, files.getVirtualFolderHome()));
		// Both folders belong to alice, under her login folder.
		FilesystemItem folder = files.createNewFolderIn(files.initializeLoginFolder("alice"), alice);
		FilesystemItem inner = files.createNewFolderIn(folder, alice);
		assertFalse(rights.hasViewRight(bob, folder));

		// Alice owns the group, and the name gets a nanoTime suffix so each run makes a new group.
		Group group = groups.createGroup("friends" + System.nanoTime(), "alice");
		groups.addUsersToGroup(group.getId(), Arrays.asList("bob"));
		groups.accordRightsOnFolderToGroup(AccessRight.READ, folder.getEntity(), group.getId(), false);
		// Bob's right is found through his membership, since it was granted to the group and not
		// to him.
		assertEquals(AccessRight.READ, groups.getRightsOfUserOnFolder("bob", folder.getEntity()));
		assertTrue(rights.hasViewRight(bob, folder));
		assertFalse(rights.hasWriteRight(bob, folder));
		assertTrue(rights.isShared(folder.getEntity()));
		boolean shared = false;
		// The folder counts as shared only if one of bob's shared trees has its id.
		for (FolderEntity tree : files.getSharedTrees("bob"))
			shared |= tree.getId() == folder.getId();
		assertTrue(shared);
		// The list must equal every AccessRight value in declaration order.
		assertEquals(Arrays.asList(AccessRight.values()), groups.allAccessRights());

		// the write right includes the read right; a folder holding an item the member may not remove stays
		groups.accordRightsOnFolderToGroup(AccessRight.WRITE, folder.getEntity(), group.getId(), false);
		assertTrue(rights.hasViewRight(bob, folder));
		// Bob's removal of the granted folder is refused and returns false, and the next two lines
		// check that neither folder was deleted.
		assertFalse(files.remove(files.getVirtualItemFor(folder.getId()), bob));
		assertNotNull(files.getVirtualItemFor(inner.getId()));
		assertNotNull(files.getVirtualItemFor(folder.getId()));

		// No right is granted to bob directly, so deleting the group is enough to take his view
		// right away.
		groups.deleteGroup(group.getId());
		assertFalse(rights.hasViewRight(bob, folder));
	}
}
