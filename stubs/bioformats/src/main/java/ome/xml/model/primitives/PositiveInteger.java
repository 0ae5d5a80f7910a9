// Stand-in for ome.xml.model.primitives.PositiveInteger of the OME model (Bio-Formats ome-xml 4.4,
// schema 2012-06): an Integer of at least 1.
package ome.xml.model.primitives;

public class PositiveInteger extends PrimitiveType<Integer> {

	private static final long serialVersionUID = 1L;

	public PositiveInteger(Integer value) {
		super(value);
		if (value == null || value < 1)
			throw new IllegalArgumentException(value + " is not a positive integer.");
	}
}
