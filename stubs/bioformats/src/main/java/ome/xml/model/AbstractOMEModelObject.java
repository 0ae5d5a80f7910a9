// Stand-in for ome.xml.model.AbstractOMEModelObject of the OME model (Bio-Formats ome-xml 4.4, schema 2012-06):
// the base of the model objects; serializable, as they travel through remote calls.
package ome.xml.model;

import java.io.Serializable;

public abstract class AbstractOMEModelObject implements Serializable {

	private static final long serialVersionUID = 1L;
}
