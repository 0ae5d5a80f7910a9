// Stand-in for ome.xml.model.enums.Binning of the OME model (Bio-Formats ome-xml 4.4, schema
// 2012-06): the values the schema allows, each with its schema text.
package ome.xml.model.enums;

public enum Binning {

	ONEBYONE("1x1"),
	TWOBYTWO("2x2"),
	FOURBYFOUR("4x4"),
	EIGHTBYEIGHT("8x8"),
	OTHER("Other");

	private final String value;

	private Binning(String value) {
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
