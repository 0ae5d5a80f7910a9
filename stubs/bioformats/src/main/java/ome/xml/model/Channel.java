// Stand-in for ome.xml.model.Channel of the OME model (Bio-Formats ome-xml 4.4, schema 2012-06):
// one channel of a pixel set, with its acquisition settings.
package ome.xml.model;

import ome.xml.model.enums.AcquisitionMode;
import ome.xml.model.primitives.PositiveInteger;

/**
 * Plain fields with getters and setters only: unlike the library's Channel, this stub cannot be
 * built from an OME-XML element or written back as one.
 */
public class Channel extends AbstractOMEModelObject {

	private static final long serialVersionUID = 1L;

	private String id;
	private PositiveInteger samplesPerPixel;
	private AcquisitionMode acquisitionMode;
	private Double pinholeSize;
	private PositiveInteger excitationWavelength;
	private PositiveInteger emissionWavelength;
	private DetectorSettings detectorSettings;
	private LightSourceSettings lightSourceSettings;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public PositiveInteger getSamplesPerPixel() {
		return samplesPerPixel;
	}

	public void setSamplesPerPixel(PositiveInteger samplesPerPixel) {
		this.samplesPerPixel = samplesPerPixel;
	}

	public AcquisitionMode getAcquisitionMode() {
		return acquisitionMode;
	}

	public void setAcquisitionMode(AcquisitionMode acquisitionMode) {
		this.acquisitionMode = acquisitionMode;
	}

	public Double getPinholeSize() {
		return pinholeSize;
	}

	public void setPinholeSize(Double pinholeSize) {
		this.pinholeSize = pinholeSize;
	}

	public PositiveInteger getExcitationWavelength() {
		return excitationWavelength;
	}

	public void setExcitationWavelength(PositiveInteger excitationWavelength) {
		this.excitationWavelength = excitationWavelength;
	}

	public PositiveInteger getEmissionWavelength() {
		return emissionWavelength;
	}

	public void setEmissionWavelength(PositiveInteger emissionWavelength) {
		this.emissionWavelength = emissionWavelength;
	}

	public DetectorSettings getDetectorSettings() {
		return detectorSettings;
	}

	public void setDetectorSettings(DetectorSettings detectorSettings) {
		this.detectorSettings = detectorSettings;
	}

	public LightSourceSettings getLightSourceSettings() {
		return lightSourceSettings;
	}

	public void setLightSourceSettings(LightSourceSettings lightSourceSettings) {
		this.lightSourceSettings = lightSourceSettings;
	}
}
