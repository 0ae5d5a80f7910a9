// Stand-in for loci.formats.meta.MetadataStore of Bio-Formats 4.4: where a reader puts the OME
// model of what it read.
package loci.formats.meta;

public interface MetadataStore {

	Object getRoot();

	void setRoot(Object root);
}
