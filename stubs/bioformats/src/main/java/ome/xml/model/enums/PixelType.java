// Stand-in for ome.xml.model.enums.PixelType of the OME model (Bio-Formats ome-xml 4.4, schema
// 2012-06): the values the schema allows, each with its schema text.
package ome.xml.model.enums;

public enum PixelType {

	INT8("int8"),
	INT16("int16"),
	INT32("int32"),
	UINT8("uint8"),
	UINT16("uint16"),
	UINT32("uint32"),
	FLOAT("float"),
	DOUBLE("double"),
	BIT("bit"),
	COMPLEX("complex"),
	DOUBLECOMPLEX("double-complex");

	private final String value;

	private PixelType(String value) {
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
