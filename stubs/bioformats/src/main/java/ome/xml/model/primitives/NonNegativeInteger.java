// Stand-in for ome.xml.model.primitives.NonNegativeInteger of the OME model (Bio-Formats ome-xml
// 4.4, schema 2012-06): an Integer of at least 0.
package ome.xml.model.primitives;

public class NonNegativeInteger extends PrimitiveType<Integer> {

	private static final long serialVersionUID = 1L;

	public NonNegativeInteger(Integer value) {
		super(value);
		if (value == null || value < 0)
			throw new IllegalArgumentException(value + " is not a non-negative integer.");
	}
}
