/*
 * EclipseLink converter between an Integer column value and a PositiveInteger attribute, where 0
 * in the column and a null attribute stand for each other.
 */
package fr.callalin.mri.wide.ome.converter;

import ome.xml.model.primitives.PositiveInteger;

import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * Converter for PositiveInteger attributes.
 * 
 */
public class PositiveIntegerConverter implements Converter 
{
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object convertDataValueToObjectValue(Object value, Session session) 
	{
		// A String value is turned away here, before the Integer cast that it would fail.
		if (value instanceof String) return null;
		// The null test must come first because comparing null with 0 unboxes it; 0 reads as null,
		// matching the write of a null attribute as 0.
		if (value == null || ((Integer) value) == 0) return null;
		       
		return new PositiveInteger((Integer) value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object convertObjectValueToDataValue(Object object, Session session)
	{
		if (object == null)
			return 0;
		
		return ((PositiveInteger) object).getValue();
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
