/*
 * Maps the exact strings "READ" and "WRITE" to the matching GroupRights.AccessRight constants and
 * any other text to null; the reverse direction returns the value's toString.
 */
package fr.callalin.mri.cicero.converter;

import fr.callalin.mri.cicero.imageDatabase.accessRight.GroupRights;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

public class AccessRightConverter implements Converter{

	public Object getAsObject(FacesContext context, UIComponent component,
			String value) {
		if (value.equals("READ")) {
			return GroupRights.AccessRight.READ;
		} else if (value.equals("WRITE")) {
			return GroupRights.AccessRight.WRITE;
		} else {
			return null;
		}
	
	}

	public String getAsString(FacesContext context, UIComponent component,
			Object value) {
		return value.toString();
	}

}
