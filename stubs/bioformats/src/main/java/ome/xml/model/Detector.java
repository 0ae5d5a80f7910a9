// Stand-in for ome.xml.model.Detector of the OME model (Bio-Formats ome-xml 4.4, schema 2012-06):
// a detector of an instrument.
package ome.xml.model;

import ome.xml.model.enums.DetectorType;

/**
 * Plain fields only: unlike the library's class, this stub cannot be built from or written to an
 * OME-XML element.
 */
public class Detector extends ManufacturerSpec {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	private DetectorType type;
	private Double gain;
	private Double amplificationGain;
	private Double offset;
	private Double voltage;
	private Double zoom;

	public DetectorType getType() {
		return type;
	}

	public void setType(DetectorType type) {
		this.type = type;
	}

	public Double getGain() {
		return gain;
	}

	public void setGain(Double gain) {
		this.gain = gain;
	}

	public Double getAmplificationGain() {
		return amplificationGain;
	}

	public void setAmplificationGain(Double amplificationGain) {
		this.amplificationGain = amplificationGain;
	}

	public Double getOffset() {
		return offset;
	}

	public void setOffset(Double offset) {
		this.offset = offset;
	}

	public Double getVoltage() {
		return voltage;
	}

	public void setVoltage(Double voltage) {
		this.voltage = voltage;
	}

	public Double getZoom() {
		return zoom;
	}

	public void setZoom(Double zoom) {
		this.zoom = zoom;
	}
}
