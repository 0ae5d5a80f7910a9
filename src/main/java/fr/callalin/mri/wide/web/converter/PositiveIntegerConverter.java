package fr.callalin.mri.wide.web.converter;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

import ome.xml.model.primitives.PositiveInteger;

/**
 * The same conversion as fr.callalin.mri.wide.converter.PositiveIntegerConverter, the one registered for
 * the PositiveInteger properties of the faces views.
 */
public class PositiveIntegerConverter implements  Converter
{
	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) 
	{
		int toReturn;
		try 
		{
			// Zero, negatives, text that is not a whole number, or that lies outside the int range,
			// become a ConverterException with a message for the page.
			toReturn = Integer.parseInt(value);
			if (toReturn <= 0) 
			{
				FacesMessage msgError = new FacesMessage("Conversion error occurs", "Value must be positive");
				msgError.setSeverity(FacesMessage.SEVERITY_ERROR);
				throw new ConverterException(msgError);
			}
		}
		catch (NumberFormatException nfe) 
		{
			FacesMessage msgError = new FacesMessage("Conversion error occurs.", "Invalid integer value");
			msgError.setSeverity(FacesMessage.SEVERITY_ERROR);
			throw new ConverterException(msgError);
		}
		return new PositiveInteger(toReturn);
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value)
	{
		// A null value shows as no text.
		return value == null ? "" : value.toString();
	}

}
