package fr.callalin.mri.wide.validator;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.wide.managedbean.FileBrowser;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.FacesValidator;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

/**
 * Name validator for input
 */
@FacesValidator("ListItemNameValidator")
public class ListItemNameValidator implements Validator {

	private FileBrowser fileBrowser;

	@Override
	public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException {
		// Looked up on every call, so the check uses the current browser's file list.
		fileBrowser = FileBrowser.getCurrent();

		if (!isNameFree(value.toString())) {

			throw new ValidatorException(new FacesMessage("An item with this name already exist"));
		}
	}

	/**
	 * @param name
	 *            the name to check
	 * @return true if no item in the file list has this name
	 */
	private boolean isNameFree(final String name) {

		for (FilesystemItem item : fileBrowser.getFileList()) {

			// Exact, case-sensitive match; "a" and "A" are treated as different names.
			if (item.getName().equals(name)) {
				return false;
			}
		}

		return true;
	}
}
