// Stand-in for ome.xml.model.LightSource of the OME model (Bio-Formats ome-xml 4.4, schema 2012-06):
// a light source of an instrument; abstract, as in the model (no reader here makes one).
package ome.xml.model;

public abstract class LightSource extends ManufacturerSpec {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}
}
