// Stand-in for ome.xml.model.DetectorSettings of the OME model (Bio-Formats ome-xml 4.4, schema 2012-06):
// the detector a channel was taken with, by the detector's ID, and its settings.
package ome.xml.model;

import ome.xml.model.enums.Binning;

public class DetectorSettings extends AbstractOMEModelObject {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	private Binning binning;
	private Double readOutRate;
	private Double gain;
	private Double offset;
	private Double voltage;

	public Binning getBinning() {
		return binning;
	}

	public void setBinning(Binning binning) {
		this.binning = binning;
	}

	public Double getReadOutRate() {
		return readOutRate;
	}

	public void setReadOutRate(Double readOutRate) {
		this.readOutRate = readOutRate;
	}

	public Double getGain() {
		return gain;
	}

	public void setGain(Double gain) {
		this.gain = gain;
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
}
