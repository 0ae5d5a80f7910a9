package fr.callalin.mri.service.virtualfileSystem;

import javax.ejb.Remote;
import javax.ejb.Schedule;
import javax.ejb.Stateless;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Service EJB de suppression des fichiers des corbeilles. Utilisation de 
 * VirtualFileSystemService.
 * 
 */
@Stateless
@Remote(EmptyTrashService.class)
public class EmptyTrashBean implements EmptyTrashService {
    
    VirtualFileSystemService virtualFileSystem;
    
    /**
     * The service is looked up by JNDI name when the bean is built, so a failed lookup throws
     * NamingException and no instance is created.
     */
    public EmptyTrashBean() throws NamingException{
        InitialContext context = new InitialContext();
        virtualFileSystem = (VirtualFileSystemService)context.lookup(VirtualFileSystemService.class.getName());
    }
    
    /**
     * Vide la corbeille de chaque utilisateur dont la
     * corbeille est pleine.
     */
    @Schedule(dayOfWeek = "Mon- Fri", hour="1",persistent=false)    
    public void deleteTrash(){
        // Runs on weekdays at 1 a.m. and is not persistent, so missed runs are not replayed. Each
        // user name returned is emptied in turn.
        for(String owner: virtualFileSystem.getUsersWithFullTrash()){
            virtualFileSystem.deleteTrash(owner);
        }   
    }
}
