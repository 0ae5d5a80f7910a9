// Stand-in for ome.xml.model.Experimenter of the OME model (Bio-Formats ome-xml 4.4, schema 2012-06):
// a person who took images.
package ome.xml.model;

public class Experimenter extends AbstractOMEModelObject {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}
}
