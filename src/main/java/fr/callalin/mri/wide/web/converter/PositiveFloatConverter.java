package fr.callalin.mri.wide.web.converter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

import ome.xml.model.primitives.PositiveFloat;

/**
 * The same conversion as fr.callalin.mri.wide.converter.PositiveFloatConverter, the one registered for the
 * PositiveFloat properties of the faces views.
 */
public class PositiveFloatConverter implements Converter
{
	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value)
	{
		double toReturn;
		try 
		{
			// Zero, negative numbers and unparsable text all raise a ConverterException, so the page
			// shows the message instead of failing.
			toReturn = Double.parseDouble(value);
			if (toReturn <= 0) 
			{
				FacesMessage msgError = new FacesMessage("Conversion error occurs", "Value must be positive");
				msgError.setSeverity(FacesMessage.SEVERITY_ERROR);
				throw new ConverterException(msgError);
			}
		}
		catch (NumberFormatException nfe) 
		{
			FacesMessage msgError = new FacesMessage("Conversion error occurs.", "Invalid floating value");
			msgError.setSeverity(FacesMessage.SEVERITY_ERROR);
			throw new ConverterException(msgError);
		}
		return new PositiveFloat(toReturn);
		
	}
	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value)
	{
		if (value != null)
		{
			// English symbols keep a dot as the decimal separator whatever the user locale, so the
			// text parses back with parseDouble. Every decimal is kept (340, the most a double
			// needs), so a value submitted again is unchanged: 2.456 shows as 2.456, 2.0 as 2.
			DecimalFormat decimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));
			decimalFormat.setMaximumFractionDigits(340);
			return decimalFormat.format(((PositiveFloat) value).getValue());
		}
		// A null value shows as no text.
		return null;
	}
}
