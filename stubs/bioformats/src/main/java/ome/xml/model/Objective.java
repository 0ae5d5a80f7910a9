// Stand-in for ome.xml.model.Objective of the OME model (Bio-Formats ome-xml 4.4, schema 2012-06):
// an objective of an instrument.
package ome.xml.model;

import ome.xml.model.enums.Correction;
import ome.xml.model.enums.Immersion;
import ome.xml.model.primitives.PositiveInteger;

/**
 * Keeps only the ID, correction, immersion, lens NA and the two magnifications; the OME Objective
 * also has a working distance and an iris.
 */
public class Objective extends ManufacturerSpec {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	private Correction correction;
	private Immersion immersion;
	private Double lensNA;
	private PositiveInteger nominalMagnification;
	private Double calibratedMagnification;

	public Correction getCorrection() {
		return correction;
	}

	public void setCorrection(Correction correction) {
		this.correction = correction;
	}

	public Immersion getImmersion() {
		return immersion;
	}

	public void setImmersion(Immersion immersion) {
		this.immersion = immersion;
	}

	public Double getLensNA() {
		return lensNA;
	}

	public void setLensNA(Double lensNA) {
		this.lensNA = lensNA;
	}

	public PositiveInteger getNominalMagnification() {
		return nominalMagnification;
	}

	public void setNominalMagnification(PositiveInteger nominalMagnification) {
		this.nominalMagnification = nominalMagnification;
	}

	public Double getCalibratedMagnification() {
		return calibratedMagnification;
	}

	public void setCalibratedMagnification(Double calibratedMagnification) {
		this.calibratedMagnification = calibratedMagnification;
	}
}
