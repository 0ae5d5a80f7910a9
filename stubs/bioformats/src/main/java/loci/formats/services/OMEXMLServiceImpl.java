// Stand-in for loci.formats.services.OMEXMLServiceImpl of Bio-Formats 4.4: the implementation
// that ome-common's services.properties names for OMEXMLService.
package loci.formats.services;

import loci.common.services.AbstractService;
import loci.formats.ome.OMEXMLMetadata;

public class OMEXMLServiceImpl extends AbstractService implements OMEXMLService {

	public OMEXMLMetadata createOMEXMLMetadata() {
		return new OMEXMLMetadata();
	}
}
