/*
 * Turns form text into an OME PositiveInteger and back. Empty text means no value and gives null.
 * Any other text must parse as an int above zero; otherwise a ConverterException carrying an error
 * FacesMessage is thrown for JSF to show. Output is the value's toString, or an empty string for
 * null.
 */
package fr.callalin.mri.wide.converter;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

import ome.xml.model.primitives.PositiveInteger;

@FacesConverter(forClass=PositiveInteger.class)
public class PositiveIntegerConverter implements Converter {

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) {
		int parsedValue;
		// an empty field holds no value
		if (value.isEmpty())
			return null;
		
		try{
			// Integer.parseInt rejects decimals, spaces and values outside the int range, so "3.0"
			// or "2147483648" ends in the "Invalid integer value" message.
			parsedValue = Integer.parseInt(value);
			// Zero and negatives are rejected.
			if(parsedValue<=0){
				FacesMessage fm = new FacesMessage("Conversion error occurs", "Value must be positive");
				fm.setSeverity(FacesMessage.SEVERITY_ERROR);
				// A ConverterException is not a NumberFormatException, so the catch below lets it
				// pass unchanged.
				throw new ConverterException(fm);
			}
		}
		catch(NumberFormatException nfe){
			FacesMessage fm = new FacesMessage("Conversion error occurs.", "Invalid integer value");
			fm.setSeverity(FacesMessage.SEVERITY_ERROR);
			throw new ConverterException(fm);
		}
		return new PositiveInteger(parsedValue);
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) {
		return value == null ? "" : value.toString();
	}
}
