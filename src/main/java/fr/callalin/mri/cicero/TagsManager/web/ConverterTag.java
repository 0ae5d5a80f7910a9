/*
 * Converts tags to and from the text a JSF component submits: id, keyword and owner joined by
 * semicolons, split back into a new Tags on return.
 */
package fr.callalin.mri.cicero.TagsManager.web;

import fr.callalin.mri.cicero.imageDatabase.tags.Tags;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

public class ConverterTag implements Converter{
	
	public Object getAsObject(FacesContext context, UIComponent component,
			String value) {
		
		// For "7;sunset;u42" this gives id 7, keyword "sunset" and owner "u42".
		String[] tagData = value.split(";");
        Tags tag = new Tags();
        tag.setIdTag(Integer.valueOf(tagData[0]));
        tag.setKeyword(tagData[1]);
        tag.setIdOwner(tagData[2]);
        System.out.println("objet");
        return tag;
	}

	public String getAsString(FacesContext context, UIComponent component,
			Object value) {
		Tags tag = (Tags) value;

        return tag.getIdTag() + ";" + tag.getKeyword() + ";" + tag.getIdOwner();
	}

}
