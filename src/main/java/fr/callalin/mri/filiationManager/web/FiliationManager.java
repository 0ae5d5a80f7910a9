package fr.callalin.mri.filiationManager.web;

import fr.callalin.mri.cicero.imageDatabase.history.CiceroAction;
import fr.callalin.mri.cicero.imageDatabase.history.CiceroActionCommentary;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.thumbnails.ThumbnailFilesystemItem;
import fr.callalin.mri.service.imageDatabase.HistoryService;
import fr.callalin.mri.service.images.thumbnail.CiceroThumbnailService;
import fr.callalin.mri.service.virtualfileSystem.VirtualFileSystemService;
import fr.callalin.mri.util.logging.LoggingUtil;
import fr.callalin.mri.wide.managedbean.FileBrowser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Backs the history view of a file: its actions, the comments of the selected action, and comment
 * edits. The file shown is currentFile, or the file browser's selection when that is null.
 */
public class FiliationManager
{

  /** The filiation bean. */
  private HistoryService filiationBean;
  
  /** The virtual file system service. */
  private VirtualFileSystemService virtualFileSystemService;
  
  /** The cicero thumbnail. */
  private CiceroThumbnailService ciceroThumbnail;
  
  /** The action list. */
  private List<CiceroAction> actionList;
  
  /** The comment list. */
  private List<CiceroActionCommentary> commentList;
  
  /** The current action. */
  private CiceroAction currentAction;
  
  /** The current comment. */
  private CiceroActionCommentary currentComment;
  
  /** The modif commentary name. */
  private String modifCommentaryName; 
  
  /** The modif commentary. */
  private String modifCommentary;
  
  /** The current file. */
  FilesystemItem currentFile = null;
  
  /** The thumbnail. */
  private ThumbnailFilesystemItem thumbnail;
  
  /** The list action manager. */
  private List<ActionManager> listActionManager;
  
  /** The view action. */
  private boolean viewAction = false;

  /**
   * <p>initialize.</p>
   */
  @PostConstruct
  protected void initialize()
  {
    // All lookups share one try block. A failing lookup leaves it and every later service null,
    // and the failure is only logged.
    try
    {
      final InitialContext initialContext = new InitialContext();
      virtualFileSystemService = (VirtualFileSystemService) initialContext.lookup(VirtualFileSystemService.class.getName());
      filiationBean = (HistoryService) initialContext.lookup(HistoryService.class.getName());
      ciceroThumbnail = (CiceroThumbnailService) initialContext.lookup(CiceroThumbnailService.class.getName());
    }
    catch (final NamingException e)
    {
      LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
    }
  }

  /**
   * <p>onCancelHistory.</p>
   *
   * @param event a {@link ActionEvent} object.
   */
  public void onCancelHistory(final ActionEvent event)
  {
    setCurrentFile(null);
  }

  /**
   * <p>onViewHistoryOfParentImage.</p>
   *
   * @param event a {@link ActionEvent} object.
   */
  public void onViewHistoryOfParentImage(final ActionEvent event)
  {
    // The "pere" attribute must be a Long, or the cast fails. getInit then rebuilds the history
    // for that file.
    final Long parentId = (Long) event.getComponent().getAttributes().get("pere");
    setCurrentFile(virtualFileSystemService.getVirtualItemFor(parentId));
    getInit();
  }

  /**
   * <p>getInit.</p>
   *
   * @return a {@link String} object.
   */
  public String getInit()
  {
    // Called as a property getter from the view, and it rebuilds everything on each call. The
    // browser selection is used only while currentFile is null, so a parent file stays shown until
    // onCancelHistory clears it.
    if (currentFile == null)
    {
      setCurrentFile(getFileBrowser().getSelectedFile());
    }
    setListActionManager(new ArrayList<ActionManager>());
    thumbnail = ciceroThumbnail.createThumbnail(getCurrentFile(), ThumbnailFilesystemItem.ThumbnailSize.BIG);

    setupActions();
    return "";
  }

  /**
   * <p>setupActions.</p>
   */
  private void setupActions()
  {
    actionList = new ArrayList<CiceroAction>();
    commentList = new ArrayList<CiceroActionCommentary>();
    actionList.clear();
    commentList.clear();
    modifCommentaryName = null;
    modifCommentary = null;
    currentAction = null;
    currentComment = null;

    // currentFile must be non-null here. The service's list replaces the one created above, and
    // its first action becomes current.
    actionList = filiationBean.getActionFromFileReference(currentFile.getFileReference().getId());

    if (!actionList.isEmpty())
    {
      currentAction = actionList.get(0);
      for (final CiceroAction action : actionList)
      {
        final ActionManager actionManager = new ActionManager();
        actionManager.setName(action.getName());
        actionManager.setDate(action.getDateAction());
        actionManager.setIdFilereference(action.getIdFilereferencePere());

        // An action without a parent file (0) has no name nor thumbnail of it.
        final FilesystemItem virtualItemFor = virtualFileSystemService.getVirtualItemFor(actionManager.getIdFilereference());
        if (virtualItemFor != null)
        {
          actionManager.setNameVirtualFile(virtualItemFor.getName());
          actionManager.setThumbnail(ciceroThumbnail.createThumbnail(virtualItemFor, ThumbnailFilesystemItem.ThumbnailSize.MEDIUM));
        }
        getListActionManager().add(actionManager);
      }
    }
  }

  /**
   * <p>actionViewCommentary.</p>
   */
  public void actionViewCommentary()
  {
    if (currentAction != null)
    {
      // Called for its side effect of reloading the comments.
      getCommentList();
    }
  }

  /**
   * <p>actionViewComment.</p>
   */
  public void actionViewComment()
  {
    if (currentAction != null)
    {
      getCommentList();
    }
  }

  /**
   * <p>actionModifyComment.</p>
   */
  public void actionModifyComment()
  {

    // Writes the text bound from the view into the selected comment and saves it, then clears the
    // edit fields.
    if (currentComment != null)
    {
      final FacesMessage message = new FacesMessage();
      message.setDetail("Record Comment");
      message.setSummary("Message : ");
      currentComment.setCommentary(modifCommentary);
      filiationBean.modifyCommentary(currentComment);

      modifCommentaryName = "";
      modifCommentary = "";
      FacesContext.getCurrentInstance().addMessage(null, message);
    }
  }

  /**
   * <p>actionModifyCommentName.</p>
   */
  public void actionModifyCommentName()
  {

    if (currentComment != null)
    {
      currentComment.setName(modifCommentaryName);
      filiationBean.modifyCommentary(currentComment);
      modifCommentaryName = "";
      modifCommentary = "";
    }
  }

  /**
   * <p>actionCreateComment.</p>
   */
  public void actionCreateComment()
  {
    if (currentAction != null)
    {
      // A new comment takes its name from modifCommentaryName and a single space as text.
      filiationBean.addCommentary(modifCommentaryName, " ", currentAction);
      modifCommentaryName = "";
      modifCommentary = "";
    }
  }

  /**
   * <p>actionDeleteComment.</p>
   */
  public void actionDeleteComment()
  {
    // Only comments that have an id are deleted.
    if (currentComment != null && currentComment.getId() != null)
    {
      filiationBean.deleteComment(currentComment);
      currentComment = null;
    }
  }

  /**
   * <p>Getter for the field <code>actionList</code>.</p>
   *
   * @return a {@link List} object.
   */

  public List<CiceroAction> getActionList()
  {
    return actionList;
  }

  /**
   * <p>Setter for the field <code>actionList</code>.</p>
   *
   * @param actionList a {@link List} object.
   */
  public void setActionList(final List<CiceroAction> actionList)
  {
    this.actionList = actionList;
  }

  /**
   * <p>Getter for the field <code>currentAction</code>.</p>
   *
   * @return a {@link CiceroAction} object.
   */
  public CiceroAction getCurrentAction()
  {
    return currentAction;
  }

  /**
   * <p>Setter for the field <code>currentAction</code>.</p>
   *
   * @param currentAction a {@link CiceroAction} object.
   */
  public void setCurrentAction(final CiceroAction currentAction)
  {
    // Drops the selected comment and pending edits so they cannot apply to the newly chosen
    // action.
    currentComment = null;
    modifCommentary = "";
    modifCommentaryName = "";

    this.currentAction = currentAction;

  }

  /**
   * <p>Getter for the field <code>commentList</code>.</p>
   *
   * @return a {@link List} object.
   */
  public List<CiceroActionCommentary> getCommentList()
  {
    // While an action is selected, every call reloads from the service and clears the edit fields.
    // Otherwise the previous list is returned.
    if (currentAction != null)
    {
      System.out.println("getCommentList");
      commentList.clear();
      modifCommentary = "";
      modifCommentaryName = "";
      commentList = filiationBean.getCiceroActionCommentaryFromCiceroAction(currentAction);
    }
    return commentList;
  }

  /**
   * <p>Setter for the field <code>commentList</code>.</p>
   *
   * @param commentList a {@link List} object.
   */
  public void setCommentList(final List<CiceroActionCommentary> commentList)
  {
    this.commentList = commentList;
  }

  /**
   * <p>Getter for the field <code>currentComment</code>.</p>
   *
   * @return a {@link CiceroActionCommentary} object.
   */
  public CiceroActionCommentary getCurrentComment()
  {
    return currentComment;
  }

  /**
   * <p>Setter for the field <code>currentComment</code>.</p>
   *
   * @param currentComment a {@link CiceroActionCommentary} object.
   */
  public void setCurrentComment(final CiceroActionCommentary currentComment)
  {
    System.out.println("clic sur comment");
    this.currentComment = currentComment;
  }

  /**
   * <p>Getter for the field <code>modifCommentaryName</code>.</p>
   *
   * @return a {@link String} object.
   */
  public String getModifCommentaryName()
  {
    return modifCommentaryName;
  }

  /**
   * <p>Setter for the field <code>modifCommentaryName</code>.</p>
   *
   * @param modifCommentaryName a {@link String} object.
   */
  public void setModifCommentaryName(final String modifCommentaryName)
  {
    this.modifCommentaryName = modifCommentaryName;
  }

  /**
   * <p>Getter for the field <code>modifCommentary</code>.</p>
   *
   * @return a {@link String} object.
   */
  public String getModifCommentary()
  {
    // Always returns the selected comment's text, or null, and overwrites any value from
    // setModifCommentary.
    modifCommentary = null;
    if (currentComment != null)
    {
      modifCommentary = currentComment.getCommentary();
    }

    return modifCommentary;
  }

  /**
   * <p>Setter for the field <code>modifCommentary</code>.</p>
   *
   * @param modifCommentary a {@link String} object.
   */
  public void setModifCommentary(final String modifCommentary)
  {
    this.modifCommentary = modifCommentary;
  }

  /**
   * <p>No-op setter for the <code>init</code> property.</p>
   *
   * @param init a {@link String} object.
   */
  public void setInit(final String init)
  {
  }

  /**
   * <p>Setter for the field <code>thumbnail</code>.</p>
   *
   * @param thumbnail a {@link ThumbnailFilesystemItem} object.
   */
  public void setThumbnail(final ThumbnailFilesystemItem thumbnail)
  {
    this.thumbnail = thumbnail;
  }

  /**
   * <p>Getter for the field <code>thumbnail</code>.</p>
   *
   * @return a {@link ThumbnailFilesystemItem} object.
   */
  public ThumbnailFilesystemItem getThumbnail()
  {
    return thumbnail;
  }

  /**
   * <p>Setter for the field <code>viewAction</code>.</p>
   *
   * @param viewAction a boolean.
   */
  public void setViewAction(final boolean viewAction)
  {
    this.viewAction = viewAction;
  }

  /**
   * <p>isViewAction.</p>
   *
   * @return a boolean.
   */
  public boolean isViewAction()
  {
    // Ignores the viewAction field and is true only when actions exist. Throws if actionList has
    // not been set.
    return !getActionList().isEmpty();
  }

  /**
   * <p>Setter for the field <code>listActionManager</code>.</p>
   *
   * @param listActionManager a {@link List} object.
   */
  public void setListActionManager(final List<ActionManager> listActionManager)
  {
    this.listActionManager = listActionManager;
  }

  /**
   * <p>getListActionManager.</p>
   *
   * @return a {@link List} object.
   */
  public List<ActionManager> getListActionManager()
  {
    return listActionManager;
  }

  /**
   * <p>getFileBrowser.</p>
   *
   * @return a {@link FileBrowser} object.
   */
  private FileBrowser getFileBrowser()
  {
    return FileBrowser.getCurrent();
  }

  /**
   * <p>Getter for the field <code>currentFile</code>.</p>
   *
   * @return a {@link FilesystemItem} object.
   */
  public FilesystemItem getCurrentFile()
  {
    return currentFile;
  }

  /**
   * <p>Setter for the field <code>currentFile</code>.</p>
   *
   * @param currentFile a {@link FilesystemItem} object.
   */
  public void setCurrentFile(final FilesystemItem currentFile)
  {
    this.currentFile = currentFile;
  }

}
