/*
 * Rejects a zip file name that an item in the current FileBrowser's file list already uses, and
 * reports it with a localized error. validate stores the current browser before isNameFree scans
 * the list, and the message bundle is loaded only when the names clash.
 */
package fr.callalin.mri.wide.validator;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.wide.managedbean.FileBrowser;

import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.FacesValidator;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

@FacesValidator("zipName")
public class ZipName implements Validator {

	private FileBrowser fileBrowser;

	@Override
	public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException {
		fileBrowser = FileBrowser.getCurrent();

		if (!isNameFree(value.toString())) {

			// The bundle is looked up for the view's locale through the thread's context class
			// loader; if the bundle or key is missing, MissingResourceException is thrown instead
			// of a validation error.
			ResourceBundle bundle = ResourceBundle.getBundle("fr.callalin.mri.wide.messages.error_messages",
					context.getViewRoot().getLocale(), Thread.currentThread().getContextClassLoader());

			String message = bundle.getString("zipFileNameAlreadyExists");

			throw new ValidatorException(new FacesMessage(message));
		}
	}

	/**
	 * @param name
	 *            the name to check
	 * @return true if no item in the file list has this name
	 */
	private boolean isNameFree(final String name) {

		for (FilesystemItem item : fileBrowser.getFileList()) {

			// Only whole names that match exactly clash, so "a.zip" does not conflict with "a.ZIP"
			// or "a".
			if (item.getName().equals(name)) {
				return false;
			}
		}

		return true;
	}
}
