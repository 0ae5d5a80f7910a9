/*
 * Zips one selected item of bob's and lists the archive's entries. A folder's entries keep the
 * folder name as a prefix, and a single file gives only its own name.
 */
package fr.callalin.mri.service.virtualfileSystem;

import static org.junit.Assert.assertEquals;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FilesystemItemEntity;
import fr.callalin.mri.service.Deployed;
import fr.callalin.mri.service.imageDatabase.ProcessProgressService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;

public class ZipIT {

	@Test
	public void archiveHoldsTheSelectedFolderWithItsFilesOnly() throws Exception {
		Deployed.user("bob");
		String folder = "zip" + System.nanoTime();
		Deployed.uploaded(Deployed.image("first.png", "png"), "bob", folder);
		Deployed.uploaded(Deployed.image("second.png", "png"), "bob", folder + "/inner");
		FilesystemItem inner = Deployed.item("bob", folder + "/inner");
		FilesystemItem first = Deployed.item("bob", folder + "/first.png");

		// Zipping inner gives only inner/second.png, not the first.png that sits next to it.
		assertEquals(Arrays.asList("inner/second.png"), entries(zip(inner.getEntity(), "inner.zip")));
		assertEquals(Arrays.asList("first.png"), entries(zip(first.getEntity(), "first.zip")));
	}

	/**
	 * Builds the archive next to the entity in its parent folder, waits for it, and returns the
	 * archive's file on the file server.
	 */
	private File zip(FilesystemItemEntity entity, String name) throws Exception {
		// A progress record over 0 to 1 is made for the zip service to report into.
		long key = Deployed.lookup(ProcessProgressService.class).createProgress(0, 1);
		// get() blocks on the result, so the archive is complete before it is read.
		Deployed.lookup(ZipService.class).createZipArchive(new ArrayList<FilesystemItemEntity>(Collections.singletonList(entity)), "bob", name, key).get();
		// Only the parent's own name is used, which finds the archive only when that parent sits
		// directly in bob's folder.
		FilesystemItem zip = Deployed.item("bob", entity.getParent().getName() + "/" + name);
		return new File(Deployed.FILESERVER, Deployed.lookup(VirtualFileSystemService.class).getFileEntity(zip.getId()).getLink());
	}

	/**
	 * Returns entry names in the order the archive lists them, which the list comparisons depend
	 * on.
	 */
	private static List<String> entries(File zip) throws Exception {
		List<String> names = new ArrayList<String>();
		try (ZipFile file = new ZipFile(zip)) {
			for (Enumeration<? extends java.util.zip.ZipEntry> e = file.entries(); e.hasMoreElements();)
				names.add(e.nextElement().getName());
		}
		return names;
	}
}
