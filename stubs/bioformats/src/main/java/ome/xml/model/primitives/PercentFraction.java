// Stand-in for ome.xml.model.primitives.PercentFraction of the OME model (Bio-Formats ome-xml 4.4,
// schema 2012-06): a Float from 0 to 1.
package ome.xml.model.primitives;

public class PercentFraction extends PrimitiveType<Float> {

	private static final long serialVersionUID = 1L;

	public PercentFraction(Float value) {
		super(value);
		if (value == null || !(value >= 0 && value <= 1))
			throw new IllegalArgumentException(value + " is not a percent fraction.");
	}
}
