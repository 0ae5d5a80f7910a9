/*
 * Extracts OME metadata from stored image files with Bio-Formats and gives instruments, images,
 * channels and their parts LSIDs built from the domain name and a sequence id. It then persists
 * the result on the file reference together with the file's original key-value metadata.
 * extractAndStoreMetadata and resetMetadata load the FileReference into the shared fileReference
 * field and call extractMetadata. extractMetadata fills the shared reader and an OME root,
 * switches to the directory parser for unreadable "scan" files, runs the NDPI extended extracter
 * and rewrites IDs in populateLSID. extractOriginalMetadata then reads series metadata from that
 * same reader, so it must run after extractMetadata and before the reader is closed.
 */
package fr.callalin.mri.service.imageDatabase;

import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;
import fr.callalin.mri.compositeFile.NDFormatParser;
import fr.callalin.mri.metadata.NDPIExtendedMetadataExtracter;
import fr.callalin.mri.metadata.WideMetadataExtendedExtracter;
import fr.callalin.mri.util.logging.LoggingUtil;
import fr.callalin.mri.wide.metadata.OriginalMetadata;
import fr.callalin.mri.wide.ome.OmeSequenceGenerator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

import javax.ejb.Asynchronous;
import javax.ejb.EJB;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import loci.common.services.DependencyException;
import loci.common.services.ServiceException;
import loci.common.services.ServiceFactory;
import loci.formats.FormatException;
import loci.formats.IFormatReader;
import loci.formats.ImageReader;
import loci.formats.MissingLibraryException;
import loci.formats.UnknownFormatException;
import loci.formats.UnsupportedCompressionException;
import loci.formats.in.NDPIReader;
import loci.formats.ome.OMEXMLMetadata;
import loci.formats.services.OMEXMLService;

import ome.xml.model.DetectorSettings;
import ome.xml.model.Image;
import ome.xml.model.LightSourceSettings;
import ome.xml.model.OME;
import ome.xml.model.ObjectiveSettings;

/**
 * EJB handling metadata : access, extracting and setting.
 * This EJB cosider that the underlying file is accessible through its path and does not perform the consistancy between file
 * and database information.
 * It interfaces with the Bio-Formats library to extract metadata
 */
@Stateless
@Remote(MetadataService.class)
public class MetadataBean implements MetadataService {
    @PersistenceContext(unitName = "imageDatabase")
    private EntityManager manager;
    /**
     * Filled lazily from configuration by getFileserverRoot, unless setFileserverRoot assigned it
     * first.
     */
    private String fileserverRoot;
    //used to set to metadata uuid
    private String domainName = CiceroConfig.newInstance().getDomainName();
    /**
     * Written by extractAndStoreMetadata for the reference being processed, or through its setter;
     * nothing else here reads it.
     */
    private long idFileReference;
    /**
     * The logger for this class.
     */
    private Logger logger = LoggingUtil.getLoggerFor(this);
    @EJB
    private FileExtensionService fileExtensionService;
    /**
     * reader and fileReference are per-instance state on a stateless bean. extractMetadata assigns
     * the reader, and extractAndStoreMetadata and resetMetadata the fileReference, before
     * extractScanMetadata and extractOriginalMetadata read them.
     */
    private IFormatReader reader;
    private FileReference fileReference;


    /**
     * extract metadata.
     *
     * @param path
     * @param id
     * @return
     */

    public OME extractMetadata(String path, long id) throws FormatException {
        OME root = null;
        OMEXMLMetadata omexmlMeta = null;
        // every extraction reads its file with a new reader of its kind
        reader = path.toLowerCase().endsWith(".ndpi") ? new NDPIReader() : new ImageReader();

        // The OME-XML store is attached to the reader before setId, so setId fills it while
        // parsing. A missing OME service becomes a MissingLibraryException, which is a Bio-Formats
        // FormatException and so reaches the caller.
        try {
            ServiceFactory factory = new ServiceFactory();
            OMEXMLService service = factory.getInstance(OMEXMLService.class);
            omexmlMeta = service.createOMEXMLMetadata();
            reader.setMetadataStore(omexmlMeta);
        } catch (DependencyException dexc) {
            throw new MissingLibraryException("No OME library", dexc);
        } catch (ServiceException sexc) {
            throw new FormatException(sexc);
        }

        // Read failures are only logged, and null is returned. A ".scan" path with an unknown
        // format falls back to the directory parser instead.
        try {

            System.out.println("setId:" + path);
            reader.setId(path);

            root = (OME) omexmlMeta.getRoot();
            // The root UUID is the base LSID, ":Ome:" and the id, so domain "example.org" and id
            // 42 give "urn:lsid:example.org:Ome:42"; resetMetadata later reads the id back from
            // this last field.
            root.setUUID(getBaseLSID() + ":Ome" + ":" + id);
        } catch (IOException ioex) {
            logger.warning(ioex.getMessage());
        } catch (UnsupportedCompressionException e) {
            logger.warning("MetadataBean : Unsupported compression exception on " + path);
        } catch (UnknownFormatException e) {
            logger.warning("MetadataBean : Unsupported format " + path);
            // The test matches any lowercased path ending in "scan". The fallback locates the
            // directory through the fileReference field rather than path, so that field must
            // already hold this file's reference.
            if (path.toLowerCase().endsWith("scan")) {
                return extractScanMetadata(path, id);
            }
        } catch (NoSuchElementException e) {
            logger.warning("MetadataBean : No such element exception " + path);
        }
        // a file that could not be read has no metadata
        if (root == null)
            return null;
        // The extension passed keeps its dot and is lowercased in the factory, so "/d/slide.NDPI"
        // selects the NDPI extracter and every other extension gets none.
        WideMetadataExtendedExtracter wideMetadataExtendedExtracter = getExtendedMetadataExtracters(path.substring(path.lastIndexOf(".")));
        if (wideMetadataExtendedExtracter != null)
            wideMetadataExtendedExtracter.extractExtendedMetadata(root, path, id);
        populateLSID(root, id);

        return root;

    }

    //EXTRACTERS FACTORY.........................................
    private static WideMetadataExtendedExtracter getExtendedMetadataExtracters(String extension) {
        // Only ".ndpi" has an extended extracter; every other extension returns null.
        switch (extension.toLowerCase()) {
            case ".ndpi":
                return new NDPIExtendedMetadataExtracter();
            default:
                return null;
        }
    }

    /**
     * Builds a new OME root whose images are those NDFormatParser finds in the directory at the
     * file-server root plus the fileReference link. It then gives the root the same UUID pattern
     * and LSIDs as a file read by Bio-Formats.
     */
    private OME extractScanMetadata(String path, long id) {

        File fileDirectory = new File(CiceroConfig.newInstance().getFileserverRoot() + "/" + fileReference.getLink());
        OME root = new OME();
        root.setUUID(getBaseLSID() + ":Ome" + ":" + id);
        NDFormatParser ndFormatParser = new NDFormatParser(fileDirectory);
        for (Image image : ndFormatParser.getImages())
            root.addImage(image);

        populateLSID(root, id);

        return root;
    }


    /**
     * given a reference, call extractMetadata and store result in the database.
     *
     * @param
     */
    @Asynchronous
    public void extractAndStoreMetadata(FileReference fileReferenceT, String path) {
        System.out.println("Extracting metadata for " + path);
        // Reloads the reference by id so it is a managed entity whose changes are saved. The
        // reference is also kept in the shared field that the "scan" fallback reads.
        fileReference = manager.find(FileReference.class, fileReferenceT.getId());

        setIdFileReference(fileReference.getId());
        // Uses the cached file-server root, which setFileserverRoot can override.
        final String filePath = getFileserverRoot() + "/" + fileReference.getLink();


        // A file whose extension the FileExtensionService does not accept as an image, or any PSD
        // file, gets no metadata, and its reference is left unchanged.
        if (!fileExtensionService.isImageFileExtension(fileReference.getExtension()))
            return;
        if (fileReference.getExtension().toUpperCase().equals("PSD"))
            return;
        OME metadata = null;
        try {
            if (fileReference.getExtension().toLowerCase().equals("ndpi")) {
                reader = new NDPIReader();
            } else {
                reader = new ImageReader();
            }
            // A new OmeSequenceGenerator is persisted for each extraction, and its id becomes the
            // number in the UUID and in every LSID.
            final OmeSequenceGenerator omeSequenceGenerator = new OmeSequenceGenerator();
            manager.persist(omeSequenceGenerator);
            metadata = extractMetadata(filePath, omeSequenceGenerator.getId());
        } catch (FormatException e) {
            e.printStackTrace();
        }

        // After a FormatException or a read failure, metadata is null: the reference then stores
        // null and nothing is persisted.
        fileReference.setOmeMetadata(metadata);
        if (metadata != null) {
            // Only a non-null root is persisted. extractOriginalMetadata then reads the reader
            // left by extractMetadata, before it is closed below.
            manager.persist(metadata);

            extractOriginalMetadata(fileReference);
        }
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void correctName(String path, OME root) {
        if ((root.sizeOfImageList() > 0) && (root.getImage(0).getName() != ""))
            root.getImage(0).setName(path);

    }


    //guarantee the uniqueness of LSID within the database
    //create all the LSIS within its entry
    private void populateLSID(OME root, long id) {
        // detectorSettingsList gets one new DetectorSettings per detector carrying that detector's
        // new LSID. objectiveReferenceMap maps each objective's old ID to its new one. The image
        // loop below uses both to repoint channel and objective settings.
        List<DetectorSettings> detectorSettingsList = new ArrayList<>();
        Map<String, String> objectiveReferenceMap = new HashMap<>();
        //instrument
        for (int j = 0; j < root.sizeOfInstrumentList(); j++) {
            // Each LSID is the base, the element kind, the sequence id and the element's indices.
            // With domain "example.org" and id 7, instrument 1 becomes
            // "urn:lsid:example.org:Instrument:7:1" and its detector 0 becomes
            // "urn:lsid:example.org:Detector:7:1:0".
            root.getInstrument(j).setID(getBaseLSID() + ":Instrument" + ":" + (id) + ":" + (j));
            for (int k = 0; k < root.getInstrument(j).sizeOfLightSourceList(); k++) {
                root.getInstrument(j).getLightSource(k).setID(getBaseLSID() + ":LightSource" + ":" + (id) + ":" + (j) + ":" + k);
            }

            for (int k = 0; k < root.getInstrument(j).sizeOfDetectorList(); k++) {
                root.getInstrument(j).getDetector(k).setID(getBaseLSID() + ":Detector" + ":" + (id) + ":" + (j) + ":" + (k));
                DetectorSettings detectorSettings = new DetectorSettings();
                detectorSettings.setID(root.getInstrument(j).getDetector(k).getID());
                detectorSettingsList.add(detectorSettings);
            }
            for (int k = 0; k < root.getInstrument(j).sizeOfObjectiveList(); k++) {
                // The old ID is read before setID replaces it, so the map key is the ID that image
                // objective settings still refer to.
                objectiveReferenceMap.put(root.getInstrument(j).getObjective(k).getID(), getBaseLSID() + ":Objective" + ":" + (id) + ":" + (j) + ":" + (k));
                root.getInstrument(j).getObjective(k).setID(getBaseLSID() + ":Objective" + ":" + (id) + ":" + (j) + ":" + (k));

            }

            for (int k = 0; k < root.getInstrument(j).sizeOfFilterList(); k++) {
                root.getInstrument(j).getFilter(k).setID(getBaseLSID() + ":Filter" + ":" + (id) + ":" + (j) + ":" + (k));

            }

            for (int k = 0; k < root.getInstrument(j).sizeOfDichroicList(); k++) {
                root.getInstrument(j).getDichroic(k).setID(getBaseLSID() + ":Dichroic" + ":" + (id) + ":" + (j) + ":" + (k));

            }


        }

        for (int j = 0; j < root.sizeOfImageList(); j++) {
            root.getImage(j).setID(getBaseLSID() + ":Image" + ":" + (id) + ":" + (j));
            root.getImage(j).getPixels().setID(getBaseLSID() + ":Pixels" + ":" + (id) + ":" + (j));
            for (int k = 0; k < root.getImage(j).getPixels().sizeOfChannelList(); k++) {
                root.getImage(j).getPixels().getChannel(k).setID(getBaseLSID() + ":Channel" + ":" + (id) + ":" + (j) + ":" + (k));
                DetectorSettings detectorSettings = root.getImage(j).getPixels().getChannel(k).getDetectorSettings();
                if (detectorSettings != null) {
                    // The second and third colon-separated fields of the old ID are taken as the
                    // instrument and detector indices. With fields 1 and 0 and id 7 the new ID
                    // ends in ":Detector:7:1:0", the same ID as that detector's entry in
                    // detectorSettingsList. An old ID with fewer than three fields throws
                    // ArrayIndexOutOfBoundsException.
                    String tab[] = detectorSettings.getID().split(":");
                    String detectorId = tab[2];
                    String instrumentId = tab[1];

                    detectorSettings.setID(getBaseLSID() + ":Detector" + ":" + (id) + ":" + (instrumentId) + ":" + (detectorId));
                    final DetectorSettings detect = findDetector(detectorSettingsList, detectorSettings);
                    // On a match the channel is pointed at the list's settings object, which takes
                    // over binning, gain, offset, read-out rate and voltage. Channels on one
                    // detector therefore share one object holding the values copied last. Without
                    // a match the channel keeps its own settings, with only the ID rewritten.
                    if (detect != null) {
                        detect.setBinning(detectorSettings.getBinning());
                        detect.setGain(detectorSettings.getGain());
                        detect.setOffset(detectorSettings.getOffset());
                        detect.setReadOutRate(detectorSettings.getReadOutRate());
                        detect.setVoltage(detectorSettings.getVoltage());

                        root.getImage(j).getPixels().getChannel(k).setDetectorSettings(detect);
                    }
                }
                LightSourceSettings lightSourceSettings = root.getImage(j).getPixels().getChannel(k).getLightSourceSettings();
                if (lightSourceSettings != null) {
                    // Light source settings get the same field-based renaming but stay separate
                    // per channel.
                    String tab[] = lightSourceSettings.getID().split(":");
                    String lightSourceId = tab[2];
                    String instrumentId = tab[1];
                    root.getImage(j).getPixels().getChannel(k).getLightSourceSettings().setID(getBaseLSID() + ":LightSource" + ":" + (id) + ":" + (instrumentId) + ":" + (lightSourceId));
                }
            }

            final ObjectiveSettings objectiveSettings = root.getImage(j).getObjectiveSettings();
            if (objectiveSettings != null) {
                String objectiveId = objectiveSettings.getID();
                // An objective ID that is not in the map makes get return null, and null becomes
                // the new ID.
                root.getImage(j).getObjectiveSettings().setID(objectiveReferenceMap.get(objectiveId));

            }
        }
        // Experimenters are numbered by list index only, with no instrument index.
        for (int l = 0; l < root.sizeOfExperimenterList(); l++) {
            root.getExperimenter(l).setID(getBaseLSID() + ":Experimenter" + ":" + (id) + ":" + (l));
        }


    }

    private DetectorSettings findDetector(List<DetectorSettings> detectorSettingsList, DetectorSettings detectorSettings) {
        // Linear search comparing IDs with equals; returns the first match, or null if none
        // matches.
        for (DetectorSettings detectorSettings2 : detectorSettingsList) {
            if (detectorSettings2.getID().equals(detectorSettings.getID())) {
                return detectorSettings2;
            }
        }
        return null;
    }


    private String getBaseLSID() {
        return "urn:lsid:" + getDomainName();
    }

    /**
     * Return the metadata for a fileReference.
     *
     * @param fileReference
     * @return
     */
    public OME getMetadata(FileReference fileReference) {
        // Reloads the reference by id and returns the OME attached to the stored row, which is
        // null if none was extracted.
        return manager.find(FileReference.class, fileReference.getId()).getOmeMetadata();
    }

    @Override
    public List<OriginalMetadata> getOriginalMetadata(FileReference reference) {
        // JPQL query for every OriginalMetadata row tied to this reference; with no ORDER BY, the
        // row order is not fixed.
        Query query = manager.createQuery("select om from OriginalMetadata  om  where om.fileReference = :reference");
        query.setParameter("reference", reference);
        return query.getResultList();
    }


    /**
     * Update the metadata.
     *
     * @param metadata
     */
    public void updateMetadata(OME metadata) {
        // merge copies the given state onto the managed OME; original metadata rows are not
        // touched.
        manager.merge(metadata);

    }

    /**
     * @return the manager
     */
    public EntityManager getManager() {
        return manager;
    }

    /**
     * @param manager the manager to set
     */
    public void setManager(EntityManager manager) {
        this.manager = manager;
    }

    /**
     * @return the fileserverRoot
     */
    public String getFileserverRoot() {
        if (fileserverRoot == null) {
            fileserverRoot = CiceroConfig.newInstance().getFileserverRoot();
        }
        return fileserverRoot;
    }

    /**
     * @param fileserverRoot the fileserverRoot to set
     */
    public void setFileserverRoot(String fileserverRoot) {
        this.fileserverRoot = fileserverRoot;
    }

    public void extractOriginalMetadata(FileReference fileReferenceT) {


        // The reloaded reference is used only for the extension check; the rows are stored against
        // the passed fileReferenceT.
        final FileReference fileReference = manager.find(FileReference.class, fileReferenceT.getId());
        if (!fileExtensionService.isImageFileExtension(fileReference.getExtension()))
            return;

        try {
            // Only the first series' seriesMetadata map is saved, one OriginalMetadata row per
            // entry, with key and value converted to strings. The reader must already have been
            // through setId in extractMetadata on this instance. A NoClassDefFoundError is logged
            // and ends the loop, and rows persisted before it remain.
            Map table = reader.getCoreMetadata()[0].seriesMetadata;
            Iterator iterator = table.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry mapentry = (Map.Entry) iterator.next();
                OriginalMetadata originalMetadata = new OriginalMetadata(fileReferenceT, mapentry.getKey().toString(), mapentry.getValue().toString());
                manager.persist(originalMetadata);
            }
        } catch (NoClassDefFoundError noClassDefFoundError) {
            logger.warning(LoggingUtil.getMessageAndStackTrace(noClassDefFoundError));
        }

    }

    /**
     * @return the domainName
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * @param domainName the domainName to set
     */
    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    /**
     * @return the idFileReference
     */
    public long getIdFileReference() {
        return idFileReference;
    }

    /**
     * @param idFileReference the idFileReference to set
     */
    public void setIdFileReference(long idFileReference) {
        this.idFileReference = idFileReference;
    }

    /**
     * Allocates a new sequence id for the OME UUID.
     */
    public OME extractMetadata(long idFileReference) throws FormatException {
        //get a new ID for Ome
        FileReference fileReference = manager.find(FileReference.class, idFileReference);
        // A fresh sequence id is taken on every call, so two calls for one file produce two
        // different UUIDs. The "scan" fallback still reads the fileReference field, which
        // resetMetadata sets before calling this.
        final OmeSequenceGenerator omeSequenceGenerator = new OmeSequenceGenerator();
        manager.persist(omeSequenceGenerator);

        return extractMetadata(getFileserverRoot() + "/" + fileReference.getLink(), omeSequenceGenerator.getId());
    }

    @Override
    public void resetMetadata(FileEntity fileEntity) {
        // The reloaded reference is kept in the shared field for the "scan" fallback.
        fileReference = manager.find(FileReference.class, fileEntity.getFileReference().getId());

        OME metadata = fileReference.getOmeMetadata();
        if (fileReference.getExtension().toLowerCase().equals("ndpi")) {

            reader = new NDPIReader();
        } else {
            reader = new ImageReader();
        }

        // Without stored metadata, a new sequence id is allocated and the root is attached to the
        // reference by merge; no original metadata is extracted on this branch.
        if (metadata == null) {
            try {
                metadata = extractMetadata(fileReference.getId());
                fileReference.setOmeMetadata(metadata);
                manager.merge(fileReference);
            } catch (FormatException e) {
                e.printStackTrace();
            }
        } else {
            // With stored metadata, the id is recovered from the UUID's last field, so
            // "urn:lsid:example.org:Ome:42" gives 42 and re-extraction keeps the same UUID and
            // LSIDs. parseInt limits that number to the int range.
            final String[] tab = metadata.getUUID().split(":");
            long id = Integer.parseInt(tab[tab.length - 1]);
            try {
                metadata = extractMetadata(getFileserverRoot() + "/" + fileReference.getLink(), id);
                manager.merge(metadata);
            } catch (FormatException e) {
                e.printStackTrace();
            }
            // the original metadata read before are replaced by the ones read now
            for (OriginalMetadata originalMetadata : getOriginalMetadata(fileReference))
                manager.remove(originalMetadata);
            extractOriginalMetadata(fileReference);
        }
        // The reader is closed on both branches, after extractOriginalMetadata has used it.
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    public IFormatReader getReader() {
        return reader;
    }

    /**
     * Accepts only an ImageReader, though the field holds any IFormatReader; the extraction
     * methods assign their own reader.
     */
    public void setReader(ImageReader reader) {
        this.reader = reader;
    }

}
