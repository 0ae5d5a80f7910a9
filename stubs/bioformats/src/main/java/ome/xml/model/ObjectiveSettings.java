// Stand-in for ome.xml.model.ObjectiveSettings of the OME model (Bio-Formats ome-xml 4.4, schema 2012-06):
// the objective an image was taken with, by the objective's ID.
package ome.xml.model;

public class ObjectiveSettings extends AbstractOMEModelObject {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}
}
