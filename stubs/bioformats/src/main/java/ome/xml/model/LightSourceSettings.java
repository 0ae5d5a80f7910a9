// Stand-in for ome.xml.model.LightSourceSettings of the OME model (Bio-Formats ome-xml 4.4, schema 2012-06):
// the light source a channel was taken with, by the light source's ID, and its attenuation.
package ome.xml.model;

import ome.xml.model.primitives.PercentFraction;

public class LightSourceSettings extends AbstractOMEModelObject {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	private PercentFraction attenuation;

	public PercentFraction getAttenuation() {
		return attenuation;
	}

	public void setAttenuation(PercentFraction attenuation) {
		this.attenuation = attenuation;
	}
}
