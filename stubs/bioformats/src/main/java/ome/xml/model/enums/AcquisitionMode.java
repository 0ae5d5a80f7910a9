// Stand-in for ome.xml.model.enums.AcquisitionMode of the OME model (Bio-Formats ome-xml 4.4, schema
// 2012-06): the values the schema allows, each with its schema text.
package ome.xml.model.enums;

/**
 * Schema text cannot be turned back into a value in this stub, since it lacks the real enum's
 * static fromString, which throws EnumerationException for unknown text.
 */
public enum AcquisitionMode {

	WIDEFIELD("WideField"),
	LASERSCANNINGCONFOCALMICROSCOPY("LaserScanningConfocalMicroscopy"),
	SPINNINGDISKCONFOCAL("SpinningDiskConfocal"),
	SLITSCANCONFOCAL("SlitScanConfocal"),
	MULTIPHOTONMICROSCOPY("MultiPhotonMicroscopy"),
	STRUCTUREDILLUMINATION("StructuredIllumination"),
	SINGLEMOLECULEIMAGING("SingleMoleculeImaging"),
	TOTALINTERNALREFLECTION("TotalInternalReflection"),
	FLUORESCENCELIFETIME("FluorescenceLifetime"),
	SPECTRALIMAGING("SpectralImaging"),
	FLUORESCENCECORRELATIONSPECTROSCOPY("FluorescenceCorrelationSpectroscopy"),
	NEARFIELDSCANNINGOPTICALMICROSCOPY("NearFieldScanningOpticalMicroscopy"),
	SECONDHARMONICGENERATIONIMAGING("SecondHarmonicGenerationImaging"),
	PALM("PALM"),
	STORM("STORM"),
	STED("STED"),
	TIRF("TIRF"),
	FSM("FSM"),
	LCM("LCM"),
	OTHER("Other"),
	BRIGHTFIELD("BrightField"),
	SWEPTFIELDCONFOCAL("SweptFieldConfocal"),
	SPIM("SPIM");

	private final String value;

	private AcquisitionMode(String value) {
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
