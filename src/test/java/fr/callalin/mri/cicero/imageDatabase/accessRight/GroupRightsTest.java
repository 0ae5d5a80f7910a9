/*
 * Checks how hash sets see GroupRightsPk and GroupRights: two keys with the same group and item
 * collapse into one element, while rights of one group on two different items stay two elements.
 */
package fr.callalin.mri.cicero.imageDatabase.accessRight;

import static org.junit.Assert.assertEquals;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FolderEntity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class GroupRightsTest {

	/**
	 * Only the group number and the item id are set, so equal arguments give keys the test expects
	 * to be equal.
	 */
	private static GroupRightsPk key(int group, long item) {
		GroupRightsPk key = new GroupRightsPk();
		key.setGroup(group);
		key.setVirtuelFilesystemItem(item);
		return key;
	}

	private static GroupRights rights(Group group, long item) {
		// The item is a FolderEntity carrying only its id, so two rights built with the same group
		// and id are expected to compare equal.
		FolderEntity folder = new FolderEntity();
		folder.setId(item);
		GroupRights rights = new GroupRights();
		rights.setGroup(group);
		rights.setVirtuelFilesystemItem(folder);
		return rights;
	}

	@Test
	public void keysOfOneGroupAndItemMatchAndRightsOnTwoItemsStayTwo() {
		// Keys (1,2), (1,2) and (1,3): the duplicate collapses, giving 2.
		assertEquals(2, new HashSet<GroupRightsPk>(Arrays.asList(key(1, 2), key(1, 2), key(1, 3))).size());
		Group lab = new Group(1, "lab", "alice");
		// Rights on items 2, 3 and 3 for the same group: the second right on item 3 collapses,
		// giving 2.
		assertEquals(2, new HashSet<GroupRights>(Arrays.asList(rights(lab, 2), rights(lab, 3), rights(lab, 3))).size());
	}
}
