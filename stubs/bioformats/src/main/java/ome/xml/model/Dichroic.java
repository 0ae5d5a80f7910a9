// Stand-in for ome.xml.model.Dichroic of the OME model (Bio-Formats ome-xml 4.4, schema 2012-06):
// a dichroic mirror of an instrument.
package ome.xml.model;

public class Dichroic extends ManufacturerSpec {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}
}
