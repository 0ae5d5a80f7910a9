// Stand-in for ome.xml.model.primitives.PositiveFloat of the OME model (Bio-Formats ome-xml 4.4,
// schema 2012-06): a Double above 0.
package ome.xml.model.primitives;

public class PositiveFloat extends PrimitiveType<Double> {

	private static final long serialVersionUID = 1L;

	public PositiveFloat(Double value) {
		super(value);
		if (value == null || !(value > 0))
			throw new IllegalArgumentException(value + " is not a positive float.");
	}
}
