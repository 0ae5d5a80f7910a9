package fr.callalin.mri.metadata;

import ome.xml.model.OME;

/**
 * Adds metadata to an omexml object beyond what the default
 * construction provides.
 * This interface defines an extracter.
 *
 * @see ome.xml.model.OME
 */
public interface WideMetadataExtendedExtracter {

    /**
     * extract and fill the relevant information in appending the omexml instance
     *
     * @param omexml  the instance of the object representation of the ome.xml model, see
     *                {@link OME}
     * @param filePath
     * @param imageCount
     * @see ome.xml.model.OME
     */
    public void extractExtendedMetadata(OME omexml, String filePath,
                                        long imageCount);
}
