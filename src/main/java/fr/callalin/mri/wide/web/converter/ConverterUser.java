package fr.callalin.mri.wide.web.converter;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

/**
 * Converter class for user names (the pages use the registered fr.callalin.mri.wide.converter.ConverterUser).
 * 
 */
public class ConverterUser implements Converter 
{
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value)
	{
		 // The submitted text passes through unchanged.
		 return value;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getAsString(FacesContext context, UIComponent component, Object login)
	{
		// The login must not be null; its toString is what the page shows.
		return login.toString();
	}
}
