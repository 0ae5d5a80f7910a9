// Stand-in for ome.xml.model.Image of the OME model (Bio-Formats ome-xml 4.4, schema 2012-06):
// one image: its name, description, acquisition date, pixels and objective settings.
package ome.xml.model;

import ome.xml.model.primitives.Timestamp;

/**
 * Unlike the library's Image, this stub keeps plain fields only and cannot be built from or
 * written to OME-XML.
 */
public class Image extends AbstractOMEModelObject {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String description;
	private Timestamp acquisitionDate;
	private Pixels pixels;
	private ObjectiveSettings objectiveSettings;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Timestamp getAcquisitionDate() {
		return acquisitionDate;
	}

	public void setAcquisitionDate(Timestamp acquisitionDate) {
		this.acquisitionDate = acquisitionDate;
	}

	public Pixels getPixels() {
		return pixels;
	}

	public void setPixels(Pixels pixels) {
		this.pixels = pixels;
	}

	public ObjectiveSettings getObjectiveSettings() {
		return objectiveSettings;
	}

	public void setObjectiveSettings(ObjectiveSettings objectiveSettings) {
		this.objectiveSettings = objectiveSettings;
	}
}
