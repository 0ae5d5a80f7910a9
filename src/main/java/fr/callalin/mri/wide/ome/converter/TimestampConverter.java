/*
 * EclipseLink converter between a stored date and a Timestamp attribute. Reading accepts either
 * text in the dd/MM/yyyy pattern or a Date; null, any other type, or text that fails to parse
 * yields a Timestamp of the current time.
 */
package fr.callalin.mri.wide.ome.converter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ome.xml.model.primitives.Timestamp;

import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * Converter for Timestamp attributes.
 * 
 */
public class TimestampConverter implements Converter {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object convertDataValueToObjectValue(Object value, Session session) 
	{
		// A new formatter is built on every call, so no SimpleDateFormat instance is shared
		// between calls.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Date date = null;
		try 
		{
			if (value instanceof String)
				date = sdf.parse((String) value);
		}catch (ParseException e) 
		{
            // The parse failure is only printed; date stays null and is replaced by the current
            // time below.
            e.printStackTrace();
        }
		// A value is never both a String and a Date, so at most one of the two branches sets date.
		if (value instanceof Date)
			date = (Date) value;
		if (date == null) 
			date = new Date();
		
		return new Timestamp(date);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object convertObjectValueToDataValue(Object object, Session session)
	{
		// A null attribute is replaced by a Timestamp built from a fixed text before asDate is
		// called, so the cast below never sees null.
		if (object == null) 
			object = new Timestamp("00/00/0000");
		
		return ((Timestamp) object).asDate();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initialize(DatabaseMapping mapping, Session session) 
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isMutable() 
	{
		return false;
	}
}
