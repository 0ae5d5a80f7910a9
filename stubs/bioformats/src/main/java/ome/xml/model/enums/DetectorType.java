// Stand-in for ome.xml.model.enums.DetectorType of the OME model (Bio-Formats ome-xml 4.4, schema
// 2012-06): the values the schema allows, each with its schema text.
package ome.xml.model.enums;

public enum DetectorType {

	CCD("CCD"),
	INTENSIFIEDCCD("IntensifiedCCD"),
	ANALOGVIDEO("AnalogVideo"),
	PMT("PMT"),
	PHOTODIODE("Photodiode"),
	SPECTROSCOPY("Spectroscopy"),
	LIFETIMEIMAGING("LifetimeImaging"),
	CORRELATIONSPECTROSCOPY("CorrelationSpectroscopy"),
	FTIR("FTIR"),
	EMCCD("EMCCD"),
	APD("APD"),
	CMOS("CMOS"),
	EBCCD("EBCCD"),
	OTHER("Other");

	private final String value;

	private DetectorType(String value) {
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
