/*
 * Rejects a folder name when a child of the selected folder's parent already has that name, for
 * inputs using the validator id TreeFolderNameValidator. validate fetches the current FileBrowser
 * first, then isNameFree scans the parent's children and compares each child's item name.
 */
package fr.callalin.mri.wide.validator;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.wide.managedbean.FileBrowser;
import fr.callalin.mri.wide.managedbean.FileBrowserView;

import java.util.Iterator;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.FacesValidator;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.richfaces.model.TreeNode;

/**
 * Validate the existence of input folder's name
 * 
 */
@FacesValidator("TreeFolderNameValidator")
public class TreeValidateFolderName implements Validator {

	/**
	 * Reassigned on every validate call, and isNameFree relies on it being set first.
	 */
	private FileBrowser fileBrowser;
	private FileBrowserView fileBrowserView;

	@Override
	public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException {
		fileBrowser = FileBrowser.getCurrent();

		if (!isNameFree(value.toString())) {

			throw new ValidatorException(new FacesMessage("A folder with this name already exist"));
		}
	}

	/**
	 * @param name
	 *            the name to check
	 * @return true if no sibling folder has this name
	 */
	private boolean isNameFree(final String name) {

		// Each element of the parent's data is expected to be a TreeNode whose data is a
		// FilesystemItem; any other element type raises ClassCastException.
		Iterator it = fileBrowser.getSelectedFolder().getParent().getData().iterator();

		while (it.hasNext()) {

			TreeNode folder = (TreeNode) it.next();

			// Names must match exactly and case counts, so "Data" and "data" are treated as
			// different names.
			if (((FilesystemItem) folder.getData()).getName().equals(name)) {
				return false;
			}
		}

		return true;
	}
}
