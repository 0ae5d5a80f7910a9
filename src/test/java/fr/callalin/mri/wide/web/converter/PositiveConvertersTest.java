/*
 * Checks the positive number converters with a null context and component. Zero is refused with a
 * message, a null value is shown as an empty string, and float values that are shown and read back
 * stay equal.
 */
package fr.callalin.mri.wide.web.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

import ome.xml.model.primitives.PositiveFloat;

import org.junit.Test;

public class PositiveConvertersTest {

	/**
	 * Passes only if the conversion throws a ConverterException whose message detail is "Value
	 * must be positive".
	 */
	private static void rejected(Converter converter, String value) {
		try {
			converter.getAsObject(null, null, value);
			fail(value + " accepted");
		} catch (ConverterException e) {
			assertEquals("Value must be positive", e.getFacesMessage().getDetail());
		}
	}

	@Test
	public void zeroIsRefusedWithAMessageAndAShownValueComesBackUnchanged() {
		rejected(new PositiveFloatConverter(), "0");
		rejected(new PositiveIntegerConverter(), "0");
		assertEquals("", new PositiveIntegerConverter().getAsString(null, null, null));
		PositiveFloatConverter converter = new PositiveFloatConverter();
		// Each value is shown as text and converted back, and must equal the original exactly.
		for (double size : new double[] { 0.1625, 0.004, 2 }) {
			String shown = converter.getAsString(null, null, new PositiveFloat(size));
			assertEquals(size, ((PositiveFloat) converter.getAsObject(null, null, shown)).getValue(), 0);
		}
		// A whole float is shown without a decimal part.
		assertEquals("2", converter.getAsString(null, null, new PositiveFloat(2.0)));
	}
}
