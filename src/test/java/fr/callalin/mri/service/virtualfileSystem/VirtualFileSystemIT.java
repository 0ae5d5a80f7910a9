/*
 * Exercises the virtual file system for bob: folder creation, rename, copy and move, the trash
 * date, the purge of an emptied trash and the numbering of copies. Items are fetched again by id
 * before most calls rather than reusing the objects from creation.
 */
package fr.callalin.mri.service.virtualfileSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.cicero.User;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.Trash;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;
import fr.callalin.mri.service.Deployed;

import java.io.File;

import org.junit.Test;

public class VirtualFileSystemIT {

	@Test
	public void foldersAreCreatedCopiedMovedRenamedAndTrashed() throws Exception {
		User bob = Deployed.user("bob");
		VirtualFileSystemService files = Deployed.lookup(VirtualFileSystemService.class);
		FilesystemItem home = files.initializeLoginFolder("bob");
		// Both new folders go straight into bob's login folder.
		FilesystemItem a = files.createNewFolderIn(home, bob);
		FilesystemItem b = files.createNewFolderIn(home, bob);
		String name = "renamed" + System.nanoTime();
		// A nanoTime suffix keeps the new name unique across runs.
		assertTrue(files.rename(name, a, bob));
		assertEquals(name, files.getVirtualItemFor(a.getId()).getName());

		// The copy of a keeps its name inside b, which existNameInFolder then confirms.
		assertTrue(files.copy(files.getVirtualItemFor(a.getId()), b, bob));
		assertTrue(files.existNameInFolder(name, b));
		// b moves into a, so the next move of a into its own child b is refused and returns false.
		assertTrue(files.move(files.getVirtualItemFor(b.getId()), files.getVirtualItemFor(a.getId()), bob));
		assertEquals(a.getId(), files.getVirtualItemFor(b.getId()).getEntity().getParent().getId());
		assertFalse(files.move(files.getVirtualItemFor(a.getId()), files.getVirtualItemFor(b.getId()), bob));

		Trash trash = files.getTrash("bob");
		// The trash date is unset until the item is moved into the trash.
		assertNull(files.getVirtualItemFor(a.getId()).getEnteringTrashDate());
		assertTrue(files.move(files.getVirtualItemFor(a.getId()), trash, bob));
		assertNotNull(files.getVirtualItemFor(a.getId()).getEnteringTrashDate());
	}

	@Test
	public void theMonthlyPurgeRemovesATaggedFileOfAnEmptiedTrash() throws Exception {
		User bob = Deployed.user("bob");
		VirtualFileSystemService files = Deployed.lookup(VirtualFileSystemService.class);
		FileEntity file = Deployed.uploaded(Deployed.image("purged.png", "png"), "bob", "purge" + System.nanoTime());
		// The tag is created first, then every tag bob owns is attached to the file.
		files.createTags("purged" + System.nanoTime(), "bob");
		files.addTagsToFileReference(file.getId(), files.listTags("bob"));
		Trash trash = files.getTrash("bob");
		assertTrue(files.move(files.getVirtualItemFor(file.getId()), trash, bob));
		// Emptying the trash alone is not checked. Only after destroyFileReference must the stored
		// file be gone from disk.
		files.deleteFileTrashForUser(trash.getId());
		files.destroyFileReference();
		assertFalse(new File(Deployed.FILESERVER, file.getFileReference().getLink()).exists());
	}

	@Test
	public void aCopyOfANameWithoutDotIsNumbered() throws Exception {
		User bob = Deployed.user("bob");
		VirtualFileSystemService files = Deployed.lookup(VirtualFileSystemService.class);
		String folder = "copies" + System.nanoTime();
		// The uploaded file is named plain, without a dot.
		FileEntity plain = Deployed.uploaded(Deployed.image("plain", "png"), "bob", folder);
		// The copy goes into the same folder, so its name collides and becomes "plain (2)".
		assertTrue(files.copy(files.getVirtualItemFor(plain.getId()), Deployed.item("bob", folder), bob));
		assertTrue(files.existNameInFolder("plain (2)", Deployed.item("bob", folder)));
	}
}
