/*
 * Builds an OME graph by hand and persists it with a FileReference and an OriginalMetadata row in
 * one transaction, then reads it back after clearing the entity manager. The graph holds an image
 * with pixels, one channel with detector settings and three planes, plus an instrument with one
 * objective. Every ID is built from a single OmeSequenceGenerator id, so the generator is
 * persisted first. Planes are also looked up by their composite PlanePK, whose pixels part is the
 * Pixels ID string.
 */
package fr.callalin.mri.wide.ome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.cicero.imageDatabase.ImageDatabaseUnit;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.wide.metadata.OriginalMetadata;

import java.io.File;
import java.util.Date;

import javax.persistence.EntityManager;

import ome.xml.model.Channel;
import ome.xml.model.DetectorSettings;
import ome.xml.model.Image;
import ome.xml.model.Instrument;
import ome.xml.model.OME;
import ome.xml.model.Objective;
import ome.xml.model.Pixels;
import ome.xml.model.Plane;
import ome.xml.model.enums.Binning;
import ome.xml.model.primitives.NonNegativeInteger;
import ome.xml.model.primitives.PositiveFloat;
import ome.xml.model.primitives.PositiveInteger;
import ome.xml.model.primitives.Timestamp;

import org.junit.Test;

/**
 * The OME metadata of an image file, named by LSIDs as MetadataBean names them, stored with its
 * file reference and read back through the mapping of META-INF/ome-orm.xml; and its original
 * metadata.
 */
public class OmeMetadataPersistenceTest {

	@Test
	public void metadataGraphWithPlanesIsReadBack() {
		EntityManager manager = ImageDatabaseUnit.newEntityManager();
		manager.getTransaction().begin();
		// MetadataBean reads the id right after persist, before any flush
		OmeSequenceGenerator generator = new OmeSequenceGenerator();
		// The id must already be set by persist itself, before any commit, so it is asserted
		// positive here.
		manager.persist(generator);
		assertTrue(generator.getId() > 0);
		// Each ID is this prefix, a type name, the generator id and then indexes, such as
		// Channel:id:0:0 for channel 0 of image 0.
		String lsid = "urn:lsid:example.org:";
		long id = generator.getId();

		OME ome = new OME();
		ome.setUUID(lsid + "Ome:" + id);
		Image image = new Image();
		image.setID(lsid + "Image:" + id + ":0");
		image.setName("cells.tif");
		Date acquired = new Date(1339999999000L);
		image.setAcquisitionDate(new Timestamp(acquired));
		Pixels pixels = new Pixels();
		pixels.setID(lsid + "Pixels:" + id + ":0");
		pixels.setSizeX(new PositiveInteger(640));
		pixels.setPhysicalSizeZ(new PositiveFloat(0.5));
		Channel channel = new Channel();
		channel.setID(lsid + "Channel:" + id + ":0:0");
		DetectorSettings settings = new DetectorSettings();
		settings.setID(lsid + "Detector:" + id + ":0:0");
		settings.setBinning(Binning.TWOBYTWO);
		channel.setDetectorSettings(settings);
		pixels.addChannel(channel);
		// Three planes at Z 0, 1 and 2, with positions z x 0.5: 0, 0.5 and 1.0.
		for (int z = 0; z < 3; z++) {
			Plane plane = new Plane();
			plane.setTheC(new NonNegativeInteger(0));
			plane.setTheZ(new NonNegativeInteger(z));
			plane.setTheT(new NonNegativeInteger(0));
			plane.setPositionZ(z * 0.5);
			pixels.addPlane(plane);
		}
		image.setPixels(pixels);
		ome.addImage(image);
		Instrument instrument = new Instrument();
		instrument.setID(lsid + "Instrument:" + id + ":0");
		Objective objective = new Objective();
		objective.setID(lsid + "Objective:" + id + ":0:0");
		objective.setNominalMagnification(new PositiveInteger(40));
		instrument.addObjective(objective);
		ome.addInstrument(instrument);

		FileReference reference = new FileReference(new File("cells.tif"), "alice", 1, null, null);
		reference.setOmeMetadata(ome);
		// The reference is persisted before the OME it carries.
		manager.persist(reference);
		manager.persist(ome);
		// MetadataBean.extractOriginalMetadata
		manager.persist(new OriginalMetadata(reference, "BitsPerSample", "16"));
		manager.getTransaction().commit();
		// Clearing the persistence context makes the finds below load from the database rather
		// than return the objects built here.
		manager.clear();

		OME found = manager.find(FileReference.class, reference.getId()).getOmeMetadata();
		Pixels foundPixels = found.getImage(0).getPixels();
		// The acquisition instant survives the round trip as an equal Date.
		assertEquals(acquired, found.getImage(0).getAcquisitionDate().asDate());
		assertEquals(640, foundPixels.getSizeX().getValue().intValue());
		assertEquals(0.5, foundPixels.getPhysicalSizeZ().getValue(), 0);
		assertEquals(Binning.TWOBYTWO, foundPixels.getChannel(0).getDetectorSettings().getBinning());
		assertEquals(3, foundPixels.sizeOfPlaneList());
		// Plane 2 has position 2 x 0.5 = 1.0.
		assertEquals(1.0, foundPixels.getPlane(2).getPositionZ(), 0);
		assertEquals(40, found.getInstrument(0).getObjective(0).getNominalMagnification().getValue().intValue());

		// MetadataBean.getOriginalMetadata
		OriginalMetadata original = (OriginalMetadata) manager.createQuery(
				"select om from OriginalMetadata  om  where om.fileReference = :reference")
				.setParameter("reference", reference).getSingleResult();
		assertEquals("16", original.getValue());
		// The same row is also reached through the reference's own list of original metadata.
		assertEquals("BitsPerSample", manager.find(FileReference.class, reference.getId()).getOriginalMetadata().get(0).getKey());

		// A plane's key is its pixels ID with its C, Z and T indexes; Z = 1 selects the plane at
		// 0.5.
		PlanePK key = new PlanePK();
		key.setPixels(pixels.getID());
		key.setTheC(new NonNegativeInteger(0));
		key.setTheZ(new NonNegativeInteger(1));
		key.setTheT(new NonNegativeInteger(0));
		assertEquals(0.5, manager.find(Plane.class, key).getPositionZ(), 0);
	}
}
