/*
 * Builds a user's home folder with a data subfolder holding an image file, a group whose one
 * member gets read access to the data folder, and a tag on the image's file reference, all in one
 * transaction. After the context is cleared, it walks the tree back down through the named queries
 * and static query helpers. It then checks the stored link, the count of virtual files for the
 * reference, the member's right through a join over the group's collections, and the tag's
 * reference.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.cicero.imageDatabase.ImageDatabaseUnit;
import fr.callalin.mri.cicero.imageDatabase.accessRight.Group;
import fr.callalin.mri.cicero.imageDatabase.accessRight.GroupRights;
import fr.callalin.mri.cicero.imageDatabase.accessRight.UsersInGroup;
import fr.callalin.mri.cicero.imageDatabase.tags.FilereferenceTag;
import fr.callalin.mri.cicero.imageDatabase.tags.Tags;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FilesystemItemEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FolderEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.ImageFileEntity;
import fr.callalin.mri.util.TimeAndDateUtil;

import java.io.File;

import javax.persistence.EntityManager;

import org.junit.Test;

/**
 * A user's folder tree with an image, shared with a group and tagged, saved and found again
 * through the queries of the entities.
 */
public class VirtualFilesystemPersistenceTest {

	@Test
	public void folderTreeWithFilesRightsAndTagsIsFoundAgain() {
		EntityManager manager = ImageDatabaseUnit.newEntityManager();
		// The owner name is unique so that the home-folder and tag queries, which expect one
		// result, match only this run's rows.
		String owner = ImageDatabaseUnit.unique("alice");
		manager.getTransaction().begin();
		VirtualFolder home = new VirtualFolder(owner);
		home.setOwner(owner);
		manager.persist(home.getEntity());
		VirtualFolder data = new VirtualFolder("data");
		data.setOwner(owner);
		manager.persist(data.getEntity());
		// addChild runs after this flush, once both folders have been written.
		manager.flush();
		home.addChild(data);
		FileReference reference = new FileReference(new File("cells.tif"), owner, 1024, null, null);
		reference.setNumberOfReferences(1); // the image below, as the program counts it
		manager.persist(reference);
		ImageFile image = new ImageFile();
		image.setName("cells.tif");
		image.setOwner(owner);
		image.setFileReference(reference);
		manager.persist(image.getEntity());
		// The image is linked to its folder only after its entity has been flushed too, as with
		// the folders.
		manager.flush();
		data.addChild(image);

		Group group = new Group(null, "lab", owner);
		UsersInGroup member = new UsersInGroup();
		member.setGroup(group);
		member.setUser("bob");
		// The member is added to the group's collection as well as pointing at the group; only the
		// group is persisted, and the test relies on the member being saved with it.
		group.getUsersInGroup().add(member);
		manager.persist(group);
		GroupRights rights = new GroupRights();
		rights.setGroup(group);
		rights.setVirtuelFilesystemItem(data.getEntity());
		rights.setAccessRight(GroupRights.AccessRight.READ);
		manager.persist(rights);

		Tags tag = new Tags(null, "cells", owner);
		manager.persist(tag);
		FilereferenceTag tagged = new FilereferenceTag();
		tagged.setTag(tag);
		tagged.setFileReference(reference);
		manager.persist(tagged);
		manager.getTransaction().commit();
		// After clear every entity below is loaded from the database.
		manager.clear();

		FilesystemItemEntity foundHome = (FilesystemItemEntity) manager.createNamedQuery("getHomeFolderEntity")
				.setParameter("name", owner).getSingleResult();
		// The home folder comes back as a FolderEntity and the image below as an ImageFileEntity,
		// so the queries return the subclass rows.
		assertTrue(foundHome instanceof FolderEntity);
		FilesystemItemEntity foundData = (FilesystemItemEntity) FilesystemItemEntity
				.getFolderWithNameAndParentQuery("data", foundHome, manager).getSingleResult();
		FileEntity foundImage = (FileEntity) manager.createNamedQuery("findWithNameAndParent")
				.setParameter("name", "cells.tif").setParameter("parent", foundData).getSingleResult();
		assertTrue(foundImage instanceof ImageFileEntity);
		// The link is home/, the owner, the date of the reference's creation, then the reference
		// id and .tif; a reference with id 7 gives a link ending in /7.tif.
		assertEquals("home/" + owner + "/" + TimeAndDateUtil.getDateFor(reference.getFileCreationDate()) + "/"
				+ reference.getId() + ".tif", foundImage.getLink());
		// One virtual file refers to the reference, the count set on it before persisting.
		assertEquals(1, FileReference.getAllVirtualFiles(foundImage.getFileReference(), manager).size());
		// With a file as parent the helper returns null instead of a query, so a caller must check
		// before running it.
		assertNull(FilesystemItemEntity.getFolderWithNameAndParentQuery("x", foundImage, manager));

		// The right is reached from the login through the group: the group's members and rights
		// are joined with IN, and the right's item must be the data folder.
		assertEquals(GroupRights.AccessRight.READ, manager.createQuery("select r.accessRight from Group as g, "
				+ "IN(g.accessRightsForGroup) r, IN(g.usersInGroup) u where u.user=:login and r.virtuelFilesystemItem=:folder")
				.setParameter("login", "bob").setParameter("folder", foundData).getSingleResult());

		Tags foundTag = (Tags) manager.createNamedQuery("Tags.findByIdOwner").setParameter("idOwner", owner).getSingleResult();
		// The first entry of the tag's list, loaded after clear, is the FilereferenceTag persisted
		// above and leads back to the same reference.
		assertEquals(reference.getId(), foundTag.getFilereferenceTagsList().get(0).getFileReference().getId());
	}
}
