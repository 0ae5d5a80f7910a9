/*
 * Adds a selection flag to a Thumbnail and maps it to a background color: selected items get the
 * darker blue and unselected ones white.
 */
package fr.callalin.mri.cicero.thumbnails;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.VirtualFile;

public class ThumbnailItem extends Thumbnail
{

	private static final long serialVersionUID = -513668007673915984L;

	private static final String UNSELECTED_BACKGROUND_COLOR = "white";

	private static final String SELECTED_BACKGROUND_COLOR = "#375D81";

	private boolean isSelected;

	public ThumbnailItem(VirtualFile vFileRef, String path)
	{
		super(vFileRef, path);
	}

	public String getBackgroundColor()
	{
		if (isSelected())
			return SELECTED_BACKGROUND_COLOR;
		else
			return UNSELECTED_BACKGROUND_COLOR;
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	/**
	 * The flag starts false, so the first toggle selects the item and the background turns blue.
	 */
	public void toggleIsSelected()
	{
		isSelected = !isSelected;
	}

	public void setIsSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}
}
