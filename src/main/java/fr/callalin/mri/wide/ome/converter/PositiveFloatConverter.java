/*
 * EclipseLink converter between a Double column value and a PositiveFloat attribute, with 0 in the
 * column standing for a missing attribute.
 */
package fr.callalin.mri.wide.ome.converter;

import ome.xml.model.primitives.PositiveFloat;

import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * Converter for PositiveFloat attributes.
 * 
 */
public class PositiveFloatConverter implements Converter 
{
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object convertDataValueToObjectValue(Object value, Session session) 
	{
		// 0 reads as null, the counterpart of the write below that stores null as 0, so a null
		// attribute goes out as 0 and comes back as null; null is tested first because unboxing
		// null would throw.
		if (value == null || ((Double) value) == 0)
			return null;
		
		return new PositiveFloat((Double) value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object convertObjectValueToDataValue(Object object, Session session)
	{
		if (object == null)
			return 0;
		
		return ((PositiveFloat) object).getValue();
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
