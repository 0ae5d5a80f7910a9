/*
 * Checks a group name with the current GroupManager. When checkGroupName returns false, the input
 * is marked invalid and a message is queued, rather than throwing ValidatorException.
 */
package fr.callalin.mri.wide.validator;

import fr.callalin.mri.wide.managedbean.GroupManager;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.validator.FacesValidator;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

@FacesValidator("GroupNameValidator")
public class ValidateGroupName implements Validator {

	private GroupManager groupManager;

	@Override
	public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException {
		groupManager = GroupManager.getCurrent();

		if (!groupManager.checkGroupName((String) value)) {
			((UIInput) component).setValid(false);

			FacesMessage msg = new FacesMessage("A group with this name already exist.");
			// The message is tied to the component's client id, so a message tag bound to that
			// input can show it.
			context.addMessage(component.getClientId(context), msg);
		}
	}
}
