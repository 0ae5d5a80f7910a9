// Stand-in for ome.xml.model.primitives.Timestamp of the OME model (Bio-Formats ome-xml 4.4,
// schema 2012-06): an ISO 8601 date and time, made from text or from a java.util.Date.
package ome.xml.model.primitives;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Timestamp extends PrimitiveType<String> {

	private static final long serialVersionUID = 1L;

	public static final String ISO8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	private final Date date;

	/** Text that is not ISO 8601 gives the current time. */
	public Timestamp(String value) {
		super(value);
		Date parsed;
		try {
			parsed = new SimpleDateFormat(ISO8601_FORMAT).parse(value);
		} catch (ParseException e) {
			parsed = new Date();
		}
		date = parsed;
		this.value = new SimpleDateFormat(ISO8601_FORMAT).format(date);
	}

	public Timestamp(Date date) {
		super(new SimpleDateFormat(ISO8601_FORMAT).format(date));
		this.date = date;
	}

	public Date asDate() {
		return date;
	}
}
