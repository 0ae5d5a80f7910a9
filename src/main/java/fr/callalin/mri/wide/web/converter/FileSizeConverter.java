package fr.callalin.mri.wide.web.converter;

import java.text.DecimalFormat;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

/**
 * Converter class for file sizes (the pages use the registered fr.callalin.mri.wide.converter.FileSizeConverter).
 * 
 */
public class FileSizeConverter implements Converter  
{
	 /**
	  * Binary multiples: K is 1024 bytes and T is 1024 to the fourth power.
	  */
	 private static final long K = 1024;
	    private static final long M = K * K;
	    private static final long G = M * K;
	    private static final long T = G * K;
	 
	
	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) 
	{
		// Display only: submitted text is never converted back.
		return null;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object length)
	{
		// The value's text must parse as a long, or NumberFormatException is thrown.
		return convertToStringRepresentation(Long.parseLong(length.toString()));
	}

	
	/**
	 * Convert bytes to tera bytes, giga bytes, mega bytes, kilo bytes or bytes.
	 * Returns an empty string for 0 and "NA" for negative values.
	 * @param value Long.
	 */
	public  static String convertToStringRepresentation(long value)
    {
		// Largest divider first, so the first divider not above the value picks the unit. Both
		// arrays must stay aligned index by index.
		long[] dividers = new long[]{ T, G, M, K, 1 };
        String[] units = new String[]{ "TB", "GB", "MB", "KB", "bytes" };
        if(value == 0)
        {
            return "";
        }
        // After the zero check, this catches negatives only.
        if(value<1)
        {
            return "NA";
        }
        String result = null;
        // Any value of 1 or more reaches divider 1, so result is always set. Example: 1536 is
        // below M but not below K.
        for(int i = 0; i < dividers.length; i++){
            final long divider = dividers[i];
            if(value >= divider){
                result = format(value, divider, units[i]);
                break;
            }
        }
        return result;
    }


	private  static String format(final long value,final long divider,final String unit){
        final double result =divider > 1 ? (double) value / (double) divider : (double) value;
        // At most one decimal, with grouping, in the default locale. For example, 1536 / 1024
        // gives "1.5 KB".
        return new DecimalFormat("#,##0.#").format(result) +" "+ unit ;
    }
}
