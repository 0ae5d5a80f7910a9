// Stand-in for ome.xml.model.enums.Immersion of the OME model (Bio-Formats ome-xml 4.4, schema
// 2012-06): the values the schema allows, each with its schema text.
package ome.xml.model.enums;

public enum Immersion {

	OIL("Oil"),
	WATER("Water"),
	WATERDIPPING("WaterDipping"),
	AIR("Air"),
	MULTI("Multi"),
	GLYCEROL("Glycerol"),
	OTHER("Other");

	private final String value;

	private Immersion(String value) {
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
