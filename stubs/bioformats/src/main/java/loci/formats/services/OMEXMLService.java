// Stand-in for loci.formats.services.OMEXMLService of Bio-Formats 4.4: makes OME-XML metadata
// stores; ome-common's ServiceFactory finds its implementation, OMEXMLServiceImpl.
package loci.formats.services;

import loci.common.services.Service;
import loci.common.services.ServiceException;
import loci.formats.ome.OMEXMLMetadata;

public interface OMEXMLService extends Service {

	OMEXMLMetadata createOMEXMLMetadata() throws ServiceException;
}
