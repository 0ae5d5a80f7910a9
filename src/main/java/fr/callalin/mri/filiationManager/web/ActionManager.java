package fr.callalin.mri.filiationManager.web;

import fr.callalin.mri.cicero.thumbnails.ThumbnailFilesystemItem;

import java.util.Date;

/**
 * One row of a file's action history, filled by FiliationManager.setupActions with the action's
 * name and date plus the name and medium thumbnail of the referenced file.
 */
public class ActionManager
{

  private String name;
  private ThumbnailFilesystemItem thumbnail;

  private Date date;
  
  /** The id filereference pere. */
  private long idFilereference;
  
  /** The name virtual file. */
  private String nameVirtualFile;

  /**
   * <p>Setter for the field <code>name</code>.</p>
   *
   * @param name a {@link String} object.
   */
  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * <p>getName.</p>
   *
   * @return a {@link String} object.
   */
  public String getName()
  {
    return name;
  }

  /**
   * <p>Setter for the field <code>thumbnail</code>.</p>
   *
   * @param thumbnail a {@link ThumbnailFilesystemItem} object.
   */
  public void setThumbnail(ThumbnailFilesystemItem thumbnail)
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
   * <p>Setter for the field <code>date</code>.</p>
   *
   * @param date a {@link Date} object.
   */
  public void setDate(Date date)
  {
    this.date = date;
  }

  /**
   * <p>Getter for the field <code>date</code>.</p>
   *
   * @return a {@link Date} object.
   */
  public Date getDate()
  {
    return date;
  }

  /**
   * <p>Setter for the field <code>idFilereference</code>.</p>
   *
   * @param idFilereference a long.
   */
  public void setIdFilereference(long idFilereference)
  {
    this.idFilereference = idFilereference;
  }

  /**
   * <p>Getter for the field <code>idFilereference</code>.</p>
   *
   * @return a long.
   */
  public long getIdFilereference()
  {
    return idFilereference;
  }

  /**
   * <p>Setter for the field <code>nameVirtualFile</code>.</p>
   *
   * @param nameVirtualFile a {@link String} object.
   */
  public void setNameVirtualFile(String nameVirtualFile)
  {
    this.nameVirtualFile = nameVirtualFile;
  }

  /**
   * <p>Getter for the field <code>nameVirtualFile</code>.</p>
   *
   * @return a {@link String} object.
   */
  public String getNameVirtualFile()
  {
    return nameVirtualFile;
  }

}
