/*
 * EclipseLink converter between a Float column value and a PercentFraction attribute, with null
 * kept as null in both directions.
 */
package fr.callalin.mri.wide.ome.converter;

import ome.xml.model.primitives.PercentFraction;

import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * Converter for PercentFraction attributes.
 * 
 */
public class PercentFractionConverter implements Converter
{
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object convertDataValueToObjectValue(Object value, Session session) 
	{
		// A String column value reads as a null attribute, the same as null itself; any other
		// value must be a Float or the cast fails.
		if (value == null || (value instanceof String)) return null;
		return new PercentFraction((Float) value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object convertObjectValueToDataValue(Object object, Session session)
	{
		if (object == null)
			return null;
		
		return ((PercentFraction) object).getValue();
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
