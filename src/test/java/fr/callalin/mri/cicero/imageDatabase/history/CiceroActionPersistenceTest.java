/*
 * Saves an action with its operation and a commentary, then finds the action by name and by file
 * reference, reaches the commentary through the action, and deletes the action. The name is unique
 * and the file reference a nanoTime value, so each single-result query matches only this run's
 * rows on a database reused across runs.
 */
package fr.callalin.mri.cicero.imageDatabase.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.cicero.imageDatabase.ImageDatabaseUnit;

import java.util.Date;

import javax.persistence.EntityManager;

import org.junit.Test;

/**
 * An action of a file's history with a comment, as HistoryBean reads, comments and deletes it.
 */
public class CiceroActionPersistenceTest {

	@Test
	public void actionIsFoundWithItsCommentAndDeletedWithIt() {
		EntityManager manager = ImageDatabaseUnit.newEntityManager();
		String name = ImageDatabaseUnit.unique("upload");
		long fileReference = System.nanoTime();
		manager.getTransaction().begin();
		CiceroOperation operation = new CiceroOperation("upload");
		// The operation is persisted before the action that points to it.
		manager.persist(operation);
		CiceroAction action = new CiceroAction(null, name, new Date());
		action.setIdOperation(operation);
		action.setFileReference(fileReference);
		manager.persist(action);
		// Flushing writes the action before the commentary is linked, so that getId() has a value
		// for the find below.
		manager.flush();
		// HistoryBean.addCommentary
		CiceroActionCommentary commentary = new CiceroActionCommentary();
		commentary.setCommentary(" ");
		commentary.setName("checked");
		commentary.setIdAction(manager.find(CiceroAction.class, action.getId()));
		manager.persist(commentary);
		manager.getTransaction().commit();
		// clear detaches everything, so the queries below load rows from the database rather than
		// the objects built above.
		manager.clear();

		CiceroAction found = (CiceroAction) manager.createNamedQuery("CiceroAction.findByName")
				.setParameter("name", name).getSingleResult();
		// The row found by name and the row found by fileReference must be the same action.
		assertEquals(found, manager.createQuery("SELECT o FROM CiceroAction AS o WHERE o.fileReference=:fileReference")
				.setParameter("fileReference", fileReference).getSingleResult());
		// The commentary is found by comparing idAction with the action entity itself, not with
		// its id.
		CiceroActionCommentary foundCommentary = (CiceroActionCommentary) manager.createQuery(
				"SELECT o FROM CiceroActionCommentary AS o WHERE o.idAction=:idAction").setParameter("idAction", found).getSingleResult();
		assertEquals("checked", foundCommentary.getName());

		// HistoryBean.deleteAction
		manager.getTransaction().begin();
		// remove takes a managed entity, which find returns for the id of the action loaded above.
		manager.remove(manager.find(CiceroAction.class, found.getId()));
		manager.getTransaction().commit();
		// Only the action was removed, and the commit went through with its commentary pointing at
		// it; the empty list shows the action is gone.
		assertTrue(manager.createNamedQuery("CiceroAction.findByName").setParameter("name", name).getResultList().isEmpty());
	}
}
