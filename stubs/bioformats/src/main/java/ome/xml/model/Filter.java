// Stand-in for ome.xml.model.Filter of the OME model (Bio-Formats ome-xml 4.4, schema 2012-06):
// a filter of an instrument.
package ome.xml.model;

public class Filter extends ManufacturerSpec {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}
}
