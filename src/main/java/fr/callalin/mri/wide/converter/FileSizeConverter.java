/*
 * Display-only JSF converter that turns a byte count into text with a binary unit. getAsString
 * parses the string form of the value as a long and passes it to convertToStringRepresentation,
 * which picks the largest unit not above the value and formats the quotient with at most one
 * decimal. Converting text back gives null.
 */
package fr.callalin.mri.wide.converter;

import java.text.DecimalFormat;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

@FacesConverter("FileSizeConverter")
public class FileSizeConverter implements Converter {
	
	private static final long K = 1024;
	private static final long M = (K*1024);
	private static final long G = (M*1024);
	private static final long T = (G*1024);
	
	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) {
		return null;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) {
		// The value's toString must parse as a long, or Long.parseLong throws
		// NumberFormatException.
		return convertToStringRepresentation(Long.parseLong(value.toString()));
	}


	public static String convertToStringRepresentation(final long value){
		// Dividers run from largest to smallest and match units by index, so the first divider not
		// above the value decides the unit: 1536 passes T, G and M, then matches K and gives "1.5
		// KB".
		final long[] dividers = new long[] { T, G, M, K, 1 };
		final String[] units = new String[] { "TB", "GB", "MB", "KB", "bytes" };
		// Zero gives an empty string, and negative counts give "NA".
		if(value == 0) {
			return "";
		} else if(value < 1) {
			return "NA";
		} else {
			String result = null;
			for(int i = 0; i < dividers.length; i++){
				final long divider = dividers[i];
				if(value >= divider){
					result = format(value, divider, units[i]);
					break;
				}
			}
			return result;
		}
	}

	private static String format( final long value,final long divider,final String unit){
		final double result =
				divider > 1 ? (double) value / (double) divider : (double) value;
				// The pattern groups thousands with the default locale's separator and keeps at
				// most one decimal, so 500 bytes shows as "500 bytes".
				return new DecimalFormat("#,##0.#").format(result) + " " + unit;
	}
}
