/*
 * Wraps a FilesystemItem for a thumbnail grid. It copies the item's name, selection, id and size
 * at construction and keeps the item for type checks. getThumbnailPath chooses an image: for
 * images, a generated thumbnail if it exists on disk, else the item's icon; for folders, a folder
 * icon; for anything else, a generic file icon. The thumbnail size is a static setting shared by
 * every instance, while the resolved path is cached per instance.
 */
package fr.callalin.mri.cicero.thumbnails;

import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;

import java.io.File;
import java.io.Serializable;

public class ThumbnailFilesystemItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	
	private boolean isSelected;
	
	private String selectedBackgroundColor = "white";
	
	private String unselectedBackgroundColor = "#375D81";
	
	private long id;
	
	private long size;
	
	private String thumbnailPath;
	
	private FilesystemItem filesystemItem;
	
	/**
	 * Static, so one setting governs all instances.
	 */
	private static ThumbnailSize thumbnailSize = ThumbnailSize.MEDIUM;

	public FilesystemItem getFilesystemItem()
	{
		return filesystemItem;
	}

	public void setFilesystemItem(FilesystemItem filesystemItem)
	{
		this.filesystemItem = filesystemItem;
	}

	/**
	 * The copied fields are a snapshot, so later changes to the item are not seen here. A null
	 * item throws at item.getName().
	 */
	public ThumbnailFilesystemItem(FilesystemItem item)
	{
		setFilesystemItem(item);
		this.name = item.getName();
		this.isSelected = item.isSelected();
		this.id = item.getId();
		this.size = item.getSize();
	}

	/**
	 * Once set, by a previous call or by setThumbnailPath, the cached value is returned without
	 * any checks.
	 */
	public String getThumbnailPath()
	{	
		if(this.thumbnailPath != null)
			return this.thumbnailPath;
		if(this.filesystemItem.isImage())
		{
			// Example: at medium size with an item thumbnail path p, this checks
			// /thumbnail/medium/p under the fileserver root. If that file is missing, the path
			// becomes /images/medium/ followed by the item's icon name.
			this.thumbnailPath = "/thumbnail/" + getThumbnailSizePath() + "/" + this.filesystemItem.getThumbnailPath();
			File f = new File(CiceroConfig.newInstance().getFileserverRoot() + this.thumbnailPath);
			if(!f.exists())
				this.thumbnailPath = "/images/" + getThumbnailSizePath() + "/" + this.filesystemItem.getIconImage();
		}
		// Runs after the image branch, so an item reporting both image and folder ends with the
		// folder icon.
		if(this.filesystemItem.isFolder())
			this.thumbnailPath = "/images/" + getThumbnailSizePath() + "/folder.png";
		// Reached for items that are neither images nor folders, giving /images/<size>/file.png.
		if(this.thumbnailPath == "" || this.thumbnailPath == null)
			this.thumbnailPath = "/images/" + getThumbnailSizePath() + "/file.png";
		return this.thumbnailPath;
	}
	
	public void setThumbnailPath(String thumbnailPath)
	{
		this.thumbnailPath = thumbnailPath;
	}

	/**
	 * All three constants are listed, so the default branch is not reached for a non-null size. A
	 * null size makes the switch throw.
	 */
	public String getThumbnailSizePath()
	{
		switch(thumbnailSize)
		{
			case SMALL:
				return "small";
			case MEDIUM:
				return "medium";
			case BIG:
				return "big";
			default:
				return "medium";
		}
	}

	/**
	 * Affects every instance at once. Instances that already cached a path keep the size they
	 * resolved with.
	 */
	public static void setThumbnailSize(ThumbnailSize thumbnailSize)
	{
		ThumbnailFilesystemItem.thumbnailSize = thumbnailSize;
	}

	public static ThumbnailSize getThumbnailSize()
	{
		return thumbnailSize;
	}

	public String getName()
	{
		return this.name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public boolean getIsSelected()
	{
		return isSelected;
	}
	
	public void setIsSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	public String getSelectedBackgroundColor()
	{
		return selectedBackgroundColor;
	}
	
	public void setSelectedBackgroundColor(String selectedBackgroundColor)
	{
		this.selectedBackgroundColor = selectedBackgroundColor;
	}

	public String getUnselectedBackgroundColor()
	{
		return unselectedBackgroundColor;
	}
	
	public void setUnselectedBackgroundColor(String unselectedBackgroundColor)
	{
		this.unselectedBackgroundColor = unselectedBackgroundColor;
	}
	
	public long getId()
	{
		return this.id;
	}
	
	public void setId(long id)
	{
		this.id = id;
	}
	
	public boolean isParentFolder()
	{
		return this.filesystemItem.isParentFolder();
	}
	
	public boolean isFolder()
	{
		return this.filesystemItem.isFolder();
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	public long getSize()
	{
		return this.size;
	}
	
	/**
	 * Equal whenever ids match, regardless of name, size or selection.
	 */
	@Override
	public boolean equals(Object other)
	{
		if (this.id == ((ThumbnailFilesystemItem) other).getId())
			return true;
		return false;
	}
	
	public enum ThumbnailSize{
		SMALL,
		MEDIUM,
		BIG;
	}
}
