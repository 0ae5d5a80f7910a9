package fr.callalin.mri.cicero.TagsManager.web;

import fr.callalin.mri.cicero.imageDatabase.tags.Tags;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

public class ConverterTag implements Converter{
	
	public Object getAsObject(FacesContext context, UIComponent component,
			String value) {
		
		String[] groupData = value.split(";");
        Tags group = new Tags();
        group.setIdTag(Integer.valueOf(groupData[0]));
        group.setKeyword(groupData[1]);
        group.setIdOwner(groupData[2]);
        System.out.println("objet");
        return group;
	}

	public String getAsString(FacesContext context, UIComponent component,
			Object value) {
		Tags group = (Tags) value;

        return group.getIdTag() + ";" + group.getKeyword() + ";" + group.getIdOwner();
	}

}
