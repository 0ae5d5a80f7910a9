// Stand-in for loci.formats.meta.MetadataRetrieve of Bio-Formats 4.4: where a writer finds the OME
// model of what it writes.
package loci.formats.meta;

public interface MetadataRetrieve {

	Object getRoot();
}
