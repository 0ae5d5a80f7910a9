package fr.callalin.mri.wide.converter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

import ome.xml.model.primitives.PositiveFloat;

/**
 * Registered by class, so every PositiveFloat-typed value uses it without naming a converter.
 */
@FacesConverter(forClass=PositiveFloat.class)
public class PositiveFloatConverter implements Converter {

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) {
		double parsedValue;
		// an empty field holds no value
		if (value.isEmpty())
			return null;
		try{
			parsedValue = Double.parseDouble(value);
			// Zero and values below zero are rejected here.
			if(parsedValue<=0){
				FacesMessage fm = new FacesMessage("Conversion error occurs", "Value must be positive");
				fm.setSeverity(FacesMessage.SEVERITY_ERROR);
				throw new ConverterException(fm);
			}
		}catch(NumberFormatException nfe){
			FacesMessage fm = new FacesMessage("Conversion error occurs.", "Invalid floating value");
			fm.setSeverity(FacesMessage.SEVERITY_ERROR);
			throw new ConverterException(fm);
		}
		return new PositiveFloat(parsedValue);
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) {
		String strValue = null;
		// A null value renders as null.
		if (value!=null) {
			// Locale.ENGLISH fixes '.' as the decimal separator, so the output parses back with
			// Double.parseDouble. Every decimal is kept (340, the most a double needs), so a value
			// submitted again is unchanged: 3.14159 gives "3.14159" and 2.0 gives "2".
			DecimalFormat decimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));
			decimalFormat.setMaximumFractionDigits(340);
			strValue = decimalFormat.format(((PositiveFloat)value).getValue());
		}
		return strValue;
	}
}
