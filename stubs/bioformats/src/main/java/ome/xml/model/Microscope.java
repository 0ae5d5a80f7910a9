// Stand-in for ome.xml.model.Microscope of the OME model (Bio-Formats ome-xml 4.4, schema 2012-06):
// the microscope of an instrument.
package ome.xml.model;

public class Microscope extends ManufacturerSpec {

	private static final long serialVersionUID = 1L;
}
