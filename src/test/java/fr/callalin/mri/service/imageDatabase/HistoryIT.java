/*
 * Records an action for a newly uploaded file, then adds, renames and deletes a commentary on it,
 * and finally deletes the action. Each step is checked by reading the lists back from the history
 * service.
 */
package fr.callalin.mri.service.imageDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.cicero.imageDatabase.history.CiceroAction;
import fr.callalin.mri.cicero.imageDatabase.history.CiceroActionCommentary;
import fr.callalin.mri.service.Deployed;

import org.junit.Test;

public class HistoryIT {

	@Test
	public void commentariesOfAnActionAreAddedChangedAndDeleted() throws Exception {
		Deployed.user("bob");
		long reference = Deployed.uploaded(Deployed.image("history.png", "png"), "bob", "history" + System.nanoTime()).getFileReference().getId();
		// The file reference is new, so this action is the only one recorded for it.
		Deployed.action(reference, "upload", "uploaded", 0);
		HistoryService history = Deployed.lookup(HistoryService.class);
		// get(0) relies on that single action.
		CiceroAction uploaded = history.getActionFromFileReference(reference).get(0);
		assertEquals("uploaded", uploaded.getName());

		history.addCommentary("note", "no artefact", uploaded);
		CiceroActionCommentary note = history.getCiceroActionCommentaryFromCiceroAction(uploaded).get(0);
		assertEquals("no artefact", note.getCommentary());
		// The new name is only set on the local object, and modifyCommentary stores it.
		note.setName("checked");
		history.modifyCommentary(note);
		assertEquals("checked", history.getCiceroActionCommentaryFromCiceroAction(uploaded).get(0).getName());
		history.deleteComment(note);
		assertTrue(history.getCiceroActionCommentaryFromCiceroAction(uploaded).isEmpty());
		// The action is deleted only after its sole commentary.
		history.deleteAction(uploaded);
		assertTrue(history.getActionFromFileReference(reference).isEmpty());
	}
}
