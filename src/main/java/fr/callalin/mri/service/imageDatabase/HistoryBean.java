/*
 * Reads and edits the action history recorded for stored files, along with the named commentaries
 * attached to each action. Methods that receive an action or commentary object reload it by id
 * through the entity manager and work on that managed copy, so the passed object supplies only its
 * id and new field values. Removals and new commentaries reach the database when the container
 * commits, while modifyCommentary flushes at once.
 */
package fr.callalin.mri.service.imageDatabase;

import fr.callalin.mri.cicero.imageDatabase.history.CiceroAction;
import fr.callalin.mri.cicero.imageDatabase.history.CiceroActionCommentary;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
@Remote({ HistoryService.class })
public class HistoryBean implements HistoryService {

    @PersistenceContext
    private EntityManager persistence;
    
    @SuppressWarnings("unchecked")
	@Override
	public List<CiceroAction> getActionFromFileReference(long idFileReference){
        // The loaded reference only feeds the console line; the query below is bound to the id
        // value itself.
        FileReference fileRef = persistence.find(FileReference.class, idFileReference);
        System.out.println("file "+fileRef.getId());
		Query q = persistence.createQuery("SELECT o FROM CiceroAction AS o WHERE o.fileReference=:fileReference");
        q.setParameter("fileReference", idFileReference);
        return q.getResultList();
	}
	
    @SuppressWarnings("unchecked")
	@Override
	public List<CiceroActionCommentary> getCiceroActionCommentaryFromCiceroAction(CiceroAction action){
		CiceroAction actionTemp = persistence.find(CiceroAction.class, action.getId());
		// Commentaries are matched through their action reference, bound here to the managed copy
		// of the action.
		Query q = persistence.createQuery("SELECT o FROM CiceroActionCommentary AS o WHERE o.idAction=:idAction");
        q.setParameter("idAction", actionTemp);
        return q.getResultList();
	}
	@Override
	public void deleteAction(CiceroAction action) {
		// The action must still exist: remove is given whatever find returns.
		CiceroAction actionTemp = persistence.find(CiceroAction.class, action.getId());
		persistence.remove(actionTemp);
	}
	@Override
	public void modifyCommentary(CiceroActionCommentary commentary) {
		System.out.println("modif commentaires nom "+commentary.getName()+" comment "+commentary.getCommentary());
		// Only the name and text are copied from the passed commentary; its other fields are
		// ignored.
		CiceroActionCommentary tempCommentary = persistence.find(CiceroActionCommentary.class,commentary.getId());
		tempCommentary.setName(commentary.getName());
		tempCommentary.setCommentary(commentary.getCommentary());
		persistence.flush();
	}
	@Override
	public void deleteComment(CiceroActionCommentary commentary) {
		System.out.println("delete commentaires "+commentary.getName()+" "+commentary.getCommentary());
		CiceroActionCommentary tempCommentary = persistence.find(CiceroActionCommentary.class,commentary.getId());
		persistence.remove(tempCommentary);	
	}
	public void addCommentary(String chosenCommentaryName,String commentary,CiceroAction iAction) {
		// The new commentary is linked to the managed action loaded here, not to the object the
		// caller passed.
		CiceroAction tempAction = persistence.find(CiceroAction.class,iAction.getId());
		CiceroActionCommentary CAC = new CiceroActionCommentary();
		CAC.setCommentary(commentary);
		CAC.setName(chosenCommentaryName);
		CAC.setIdAction(tempAction);
		persistence.persist(CAC);
	}	
}
