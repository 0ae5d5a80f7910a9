// Stand-in for ome.xml.model.enums.Correction of the OME model (Bio-Formats ome-xml 4.4, schema
// 2012-06): the values the schema allows, each with its schema text.
package ome.xml.model.enums;

public enum Correction {

	UV("UV"),
	PLANAPO("PlanApo"),
	PLANFLUOR("PlanFluor"),
	SUPERFLUOR("SuperFluor"),
	VIOLETCORRECTED("VioletCorrected"),
	ACHRO("Achro"),
	ACHROMAT("Achromat"),
	FLUOR("Fluor"),
	FL("Fl"),
	FLUAR("Fluar"),
	NEOFLUAR("Neofluar"),
	FLUOTAR("Fluotar"),
	APO("Apo"),
	OTHER("Other");

	private final String value;

	private Correction(String value) {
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
