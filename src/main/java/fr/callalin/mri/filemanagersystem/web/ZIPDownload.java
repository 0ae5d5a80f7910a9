/*
 * Streams a set of virtual-filesystem items to an HTTP client as one ZIP archive, and checks
 * whether a selection fits the 32-bit ZIP limits. The static factories read the selection from the
 * session or from arguments, replace each folder with its subtree fetched from the virtual
 * filesystem service, and wrap the result in a concrete download. The servlet-facing doDownload
 * sets the response headers, walks the trees into a flat list of ZipEntryWithPath objects, and
 * then hands off to the subclass's doDownload, which writes the archive. The response, output
 * stream and entry list are instance state shared between these steps, so they only hold values
 * once a download is under way.
 */
package fr.callalin.mri.filemanagersystem.web;

import fr.callalin.mri.cicero.User;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.compositeFile.MultipleImageFile;
import fr.callalin.mri.service.imageDatabase.ProcessProgressService;
import fr.callalin.mri.service.transfer.UploadService;
import fr.callalin.mri.service.virtualfileSystem.VirtualFileSystemService;
import fr.callalin.mri.util.ZIPUtil;
import fr.callalin.mri.util.ZipEntryWithPath;
import fr.callalin.mri.util.logging.LoggingUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observer;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.richfaces.model.TreeNode;

public abstract class ZIPDownload extends AbstractDownload implements Observer
{
  /**
   * Upper bound on total uncompressed bytes, evaluated as 4*1000*1000 = 4,000,000 in int, then
   * times 1000L = 4,000,000,000 as a long, so nothing overflows.
   */
  public static final long MAX_ZIP32_SIZE=4*1000*1000*1000L;
  /**
   * Highest file count accepted by canBeHandledByZip32; only non-folder nodes are counted against
   * it.
   */
  public static final int MAX_ZIP32_ENTRIES=65535;
  private int compressionLevel;
  private List<TreeNode<FilesystemItem>> filesystemItems;
  private User user;
 
  protected ServletOutputStream servletOutputStream;
  protected HttpServletResponse response;
  /**
   * Null until doDownload runs; rebuilt from scratch by each call before the subclass writes the
   * archive.
   */
  private ArrayList<ZipEntryWithPath> zipEntries;
  private UploadService uploadService;
  private ProcessProgressService processProgressService;
  /**
   * Dereferenced by cancelRequest, so it must be assigned before a cancel can happen.
   */
  protected ZIPUtil zipUtil;
  protected long key;
  
  
 
  /**
   * Creates a download for the files, user and compression level stored in the session.
   *
   * @param session a {@link HttpSession} object.
   * @return a {@link ZIPDownload} object.
   */
  public static ZIPDownload newFor(HttpSession session)
  {
    // Reads the selection, user and compression level that were stored under DownloadUtil session
    // keys; the constructor unboxes the level to int, so that attribute must be present.
    @SuppressWarnings("unchecked")
    List<TreeNode<FilesystemItem>> files = (List<TreeNode<FilesystemItem>>) session.getAttribute(DownloadUtil.SessionAttribute.FILE.name());
    Integer compressionLevel = (Integer) session.getAttribute(DownloadUtil.SessionAttribute.COMPRESSION_LEVEL.name());
    return newFor(files,(User)session.getAttribute(DownloadUtil.SessionAttribute.USER.name()),compressionLevel,session);
  }
  
  @SuppressWarnings("unchecked")
  public static ZIPDownload newFor(List<TreeNode<FilesystemItem>> items,User user,Integer compressionLevel,HttpSession session)
  {
        
    // Stays null when the naming lookup fails, so callers must check the result; otherwise a
    // ZIP32Download is built whatever the selection's size.
    ZIPDownload ret=null;
    try
    {
      ArrayList<TreeNode<FilesystemItem>> fileWithDirs=getListWithSubtrees(items,user);
      ret= new ZIP32Download(fileWithDirs,user,compressionLevel);
      ret.setSession(session);

    }
    catch (NamingException e)
    {
      LoggingUtil.getLoggerFor(ZIPDownload.class).warning(LoggingUtil.getMessageAndStackTrace(e));          

    }
    return ret;
  }
  
  @SuppressWarnings("unchecked")
  private static ArrayList<TreeNode<FilesystemItem>> getListWithSubtrees(List<TreeNode<FilesystemItem>> items, User user) throws NamingException
  {
    // One JNDI lookup per call serves every folder in the list.
    InitialContext initialContext = new InitialContext();
    VirtualFileSystemService virtualFileSystemService = (VirtualFileSystemService) initialContext.lookup(VirtualFileSystemService.class.getName());
    ArrayList<TreeNode<FilesystemItem>> newList = new ArrayList<TreeNode<FilesystemItem>>();
    for (@SuppressWarnings("rawtypes") TreeNode treeNode : items)
    {
      // Parent-folder entries are dropped so they add nothing to the archive.
      if(((FilesystemItem)treeNode.getData()).isParentFolder())continue;
      if(((FilesystemItem)treeNode.getData()).isFolder())
      {
        //The child nodes of these dir are not loaded
        newList.add(virtualFileSystemService.getSubtreeFor((FilesystemItem)treeNode.getData(),user.getIdentifier()));
      }
      else
      {
        newList.add((TreeNode<FilesystemItem>) treeNode.getData());
      }
    
    }
    
    
    return  newList;
  }

  /**
   * <p>Constructor for ZIPDownload.</p>
   *
   * @param filesystemItems a {@link List} object.
   * @param user a {@link User} object.
   * @param compressionLevel an Integer.
   */
  public ZIPDownload(List<TreeNode<FilesystemItem>> filesystemItems,User user,Integer compressionLevel)
  {
    this.setFilesystemItems(filesystemItems);
    this.setUser(user);
    this.setCompressionLevel(compressionLevel);
  }
  
  /**
   * Flattens a copy of the list because flattenList empties its input, which would otherwise clear
   * the caller's list.
   */
  public static boolean canBeHandledByZip32(List<TreeNode<FilesystemItem>> items)
  {
    List<TreeNode<FilesystemItem>> files = new ArrayList<TreeNode<FilesystemItem>>();
    flattenList(new ArrayList<TreeNode<FilesystemItem>>(items), files);
    // Fails fast on entry count before summing sizes.
    if (files.size() > MAX_ZIP32_ENTRIES) return false;
    return getUncompressedSize(files) <= MAX_ZIP32_SIZE;
  }
  
  /**
   * Sums getSize of exactly the nodes given without descending into folders, so pass a flattened
   * list to get a file total.
   */
  public static long getUncompressedSize(List<TreeNode<FilesystemItem>> items)
  {
    long size=0;
    for (@SuppressWarnings("rawtypes") TreeNode treeNode : items)
    {
      size+=((FilesystemItem)treeNode.getData()).getSize();
    }

    return size;
  }
  
  private static void flattenList(List<TreeNode<FilesystemItem>> originalList,List<TreeNode<FilesystemItem>> flattenedList)
  {
    // Breadth-first and destructive: the head is removed and a folder's children are appended to
    // the tail. For [A{f1,f2}, f3], A is replaced by f1 and f2 after f3, giving [f3, f1, f2];
    // folders themselves never reach the output.
    while (!originalList.isEmpty())
    {
      TreeNode<FilesystemItem> node = originalList.get(0);
      originalList.remove(0);
      if (node.getData().isFolder())
      {
        for (TreeNode<FilesystemItem> childNode : node.getData().getChildrenMap().values())
        {
          originalList.add(childNode);
        }
      }
      else
      {
        flattenedList.add(node);
      }
    }
  }
  
  /* (non-Javadoc)
   * @see fr.callalin.mri.filemanagersystem.web.AbstractDownload#doDownload(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
   */
  @Override
  public void doDownload(HttpServletRequest request, HttpServletResponse response) throws IOException
  {
    // Stored before prepareResponse, which reads this field to set headers and open the stream.
    this.response=response;
    prepareResponse(filesystemItems);
    zipEntries = new ArrayList<ZipEntryWithPath>();
    calculateZipEntries(filesystemItems,"");
    doDownload();
    servletOutputStream.flush();
    servletOutputStream.close();
  }
  
  /**
   * Subclass hook that writes getZipEntries to servletOutputStream; the caller flushes and closes
   * the stream afterwards.
   */
  protected abstract void doDownload();

  private void calculateZipEntries(Collection<TreeNode<FilesystemItem>> filesystemItems,String currentPath)
  {
    for (@SuppressWarnings("rawtypes") TreeNode treeNode : filesystemItems)
    {
      FilesystemItem item = (FilesystemItem)treeNode.getData();
      // Multi-file images are checked before folders, so such an item is never descended into as a
      // folder.
      if(item.isMultipleFileImage())
      {
        addZipEntriesForMultipleFileImage(currentPath, item);
      }
      else
      {
        if(item.isFolder())
        {
          Collection<TreeNode<FilesystemItem>> children = item.getChildrenMap().values();
          String separator = "";
          // The slash is added only below the top level, so entries have no leading slash: folder
          // "a" containing "b.txt" yields "a/b.txt".
          if(!currentPath.isEmpty()) separator="/";
          calculateZipEntries(children, currentPath + separator + item.getName());
        }
        else
        {
          String separator = "";
          if(!currentPath.isEmpty())separator="/";
          ZipEntryWithPath zipEntry = new ZipEntryWithPath(currentPath+separator+item.getName(), fileServerRoot+"/"+item.getLink());
          Timestamp lastModificationDate = item.getLastModificationDate();
          // Items without a modification date get time 0 rather than being left unset.
          long time = 0;
          if (lastModificationDate != null)
          {
            time = lastModificationDate.getTime();
          }
          zipEntry.setTime(time);
          zipEntries.add(zipEntry);
        }
      }
    }
  }

  /**
   * Adds the image and its associated files inside a folder named after the image base name.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void addZipEntriesForMultipleFileImage(String currentPath, FilesystemItem item)
  {
    // With currentPath "scans", base name "img" and name "img.tif", the main entry becomes
    // "scans/img/img.tif".
    String dirForEntries = item.getBaseName() + "/";
    String separator = "";
    if (!currentPath.isEmpty())
    {
      separator = "/";
    }
    MultipleImageFile multipleImageFile = new MultipleImageFile(new File(fileServerRoot+"/"+item.getLink()));
    
    ZipEntryWithPath baseImageEntry = new ZipEntryWithPath(currentPath + separator + dirForEntries + item.getName(), fileServerRoot+"/"+item.getLink());
    zipEntries.add(baseImageEntry);
    
    for (File file : (List<File>) (List) multipleImageFile.getAssociatedFiles())
    {
      // The first occurrence of the file reference id in the name is replaced by the base name:
      // with id 42 and base "img", "42_mask.png" becomes "img_mask.png".
      String finalName = file.getName().replaceFirst(Long.toString(item.getFileReference().getId()), item.getBaseName());
      // The source path is used exactly as getAssociatedFiles returns it, without prefixing
      // fileServerRoot.
      String relativePath = file.getPath();
      ZipEntryWithPath associatedImageEntry = new ZipEntryWithPath(currentPath + separator + dirForEntries + finalName, relativePath);
      zipEntries.add(associatedImageEntry);
    }
  }
  
  
  
  private void prepareResponse(List<TreeNode<FilesystemItem>> fileItems) throws IOException
  {
    String fileName = getFilenameFor(fileItems);
    response.setContentType("application/octet-stream");
    // The headers must be set before getOutputStream, since bytes written to the stream can commit
    // the response.
    response.setHeader("Content-disposition", "attachment; filename=\"" + fileName+ "\"");
    servletOutputStream = response.getOutputStream();
  }
  
  private String getFilenameFor(List<TreeNode<FilesystemItem>> fileItems)
  {
    String ret=null;
    // With several items, the archive takes the name of the first item's parent folder; with one,
    // that item's name plus ".zip". An empty list throws on get(0).
    if(fileItems.size()>1)
    {
      ret=fileItems.get(0).getParent().getData().getName()+".zip";
    }
    else
    {
      String fileName = fileItems.get(0).getData().getName();
      ret=fileName + ".zip";
    }
    return ret;
  }
  
  
  protected void cancelRequest()
  {
    try
    {
      servletOutputStream.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    // Closes the stream, logging any IOException, and then sets the cancel flag on zipUtil.
    zipUtil.setCanceled(true);
  }
  
  public UploadService getUploadService()
  {
    try
    {
      // Looked up lazily; on a naming failure the field stays null, so null is returned and the
      // lookup is retried on the next call.
      if(uploadService==null)uploadService = (UploadService) new InitialContext().lookup(UploadService.class.getName());
    }
    catch (NamingException e)
    {
      getLogger().warning(LoggingUtil.getMessageAndStackTrace(e));
    }
    return uploadService;
  }

  public void setUploadService(UploadService uploadService)
  {
    this.uploadService = uploadService;
  }

  public ProcessProgressService getProcessProgressService()
  {
    try
    {
      // Same lazy lookup as getUploadService: null on failure, with a retry on the next call.
      if(processProgressService==null)processProgressService = (ProcessProgressService) new InitialContext().lookup(ProcessProgressService.class.getName());
    }
    catch (NamingException e)
    {
      getLogger().warning(LoggingUtil.getMessageAndStackTrace(e));
    }
    return processProgressService;
  }

  public void setProcessProgressService(ProcessProgressService processProgressService)
  {
    this.processProgressService = processProgressService;
  }
  
  public ArrayList<ZipEntryWithPath> getZipEntries()
  {
    return zipEntries;
  }
  
  public List<TreeNode<FilesystemItem>> getFilesystemItems()
  {
    return filesystemItems;
  }

  public void setFilesystemItems(List<TreeNode<FilesystemItem>> filesystemItems)
  {
    this.filesystemItems = filesystemItems;
  }

  public User getUser()
  {
    return user;
  }

  public void setUser(User user)
  {
    this.user = user;
  }

  public int getCompressionLevel()
  {
    return compressionLevel;
  }

  public void setCompressionLevel(int compressionLevel)
  {
    this.compressionLevel = compressionLevel;
  }
}
