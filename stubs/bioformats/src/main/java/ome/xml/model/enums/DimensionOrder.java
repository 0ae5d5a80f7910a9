// Stand-in for ome.xml.model.enums.DimensionOrder of the OME model (Bio-Formats ome-xml 4.4, schema
// 2012-06): the values the schema allows, each with its schema text.
package ome.xml.model.enums;

public enum DimensionOrder {

	XYZCT("XYZCT"),
	XYZTC("XYZTC"),
	XYCTZ("XYCTZ"),
	XYCZT("XYCZT"),
	XYTCZ("XYTCZ"),
	XYTZC("XYTZC");

	private final String value;

	private DimensionOrder(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
