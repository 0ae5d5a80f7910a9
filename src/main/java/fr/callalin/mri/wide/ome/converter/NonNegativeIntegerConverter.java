/*
 * EclipseLink converter between an Integer column value and a NonNegativeInteger attribute: reads
 * wrap the value, writes unwrap it, and a null attribute is written as 0.
 */
package fr.callalin.mri.wide.ome.converter;

import ome.xml.model.primitives.NonNegativeInteger;

import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * Converter for NonNegativeInteger attributes.
 * 
 */
public class NonNegativeIntegerConverter implements Converter 
{
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object convertDataValueToObjectValue(Object value, Session session) 
	{
		return new NonNegativeInteger((Integer) value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object convertObjectValueToDataValue(Object object, Session session)
	{
		// A null attribute is stored as 0, so it reads back as a NonNegativeInteger of 0 rather
		// than as null.
		if (object == null)
			return 0;
		
		return ((NonNegativeInteger) object).getValue();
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
		// Reported as immutable, so EclipseLink treats each converted value as replaced, never
		// changed in place.
		return false;
	}

}
