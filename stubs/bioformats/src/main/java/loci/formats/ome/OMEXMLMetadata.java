// Stand-in for loci.formats.ome.OMEXMLMetadata of Bio-Formats 4.4: a metadata store and retrieve
// holding an OME model root (ome.xml.model.OME).
package loci.formats.ome;

import loci.formats.meta.MetadataRetrieve;
import loci.formats.meta.MetadataStore;
import ome.xml.model.OME;

public class OMEXMLMetadata implements MetadataStore, MetadataRetrieve {

	private OME root = new OME();

	public Object getRoot() {
		return root;
	}

	public void setRoot(Object root) {
		this.root = (OME) root;
	}
}
