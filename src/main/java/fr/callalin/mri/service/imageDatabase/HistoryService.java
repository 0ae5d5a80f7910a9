/*
 * Declares access to the history of actions recorded for a file reference, which is found by its
 * numeric id. Each action has commentaries, which can be listed, added, modified or deleted.
 */
package fr.callalin.mri.service.imageDatabase;

import fr.callalin.mri.cicero.imageDatabase.history.CiceroAction;
import fr.callalin.mri.cicero.imageDatabase.history.CiceroActionCommentary;

import java.util.List;

public interface HistoryService {
	List<CiceroAction> getActionFromFileReference(long id);

	List<CiceroActionCommentary> getCiceroActionCommentaryFromCiceroAction(CiceroAction ciceroAction);

	void deleteAction(CiceroAction carriedCiceroAction);

	void modifyCommentary(CiceroActionCommentary found);

	void deleteComment(CiceroActionCommentary ciceroCommentary);

	void addCommentary(String chosenCommentaryName, String commentary, CiceroAction ciceroAction);
}
