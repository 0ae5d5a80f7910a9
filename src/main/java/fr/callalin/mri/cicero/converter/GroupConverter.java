/*
 * Rebuilds a Group from colon-separated text name:id:owner, e.g. "staff:3:u42" gives name "staff",
 * id 3 and owner "u42"; getAsString returns the group's toString, which must produce that format
 * to round-trip.
 */
package fr.callalin.mri.cicero.converter;

import fr.callalin.mri.cicero.imageDatabase.accessRight.Group;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

public class GroupConverter implements Converter{

	public Object getAsObject(FacesContext context, UIComponent component, String value) {
		 String[] groupData = value.split(":");
	        String name = groupData[0];
	        int id = Integer.parseInt(groupData[1]);
	        String owner = groupData[2];
	        return new Group(id,name,owner);
	}

	public String getAsString(FacesContext context, UIComponent component, Object value) {
		return value.toString();	
	}

}
