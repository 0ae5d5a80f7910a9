package fr.callalin.mri.wide.converter;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

/**
 * The submitted string passes through unchanged. Output uses the value's toString, and is empty for null.
 */
@FacesConverter("ConverterUser")
public class ConverterUser implements Converter {

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) {
		return value;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) {
		return value == null ? "" : value.toString();
	}
	
}
