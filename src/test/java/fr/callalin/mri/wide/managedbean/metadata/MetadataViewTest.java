/*
 * Checks that MetadataView fills its image and instrument lists when its MetadataManager notifies
 * it through update, before any getter reads them.
 */
package fr.callalin.mri.wide.managedbean.metadata;

import static org.junit.Assert.assertEquals;

import fr.callalin.mri.wide.managedbean.MetadataManager;

import ome.xml.model.Image;
import ome.xml.model.OME;

import org.junit.Test;

/** The metadata views of the selected file. */
public class MetadataViewTest {

	@Test
	public void aNotificationBeforeThePageReadTheListsBuildsThem() {
		OME ome = new OME();
		ome.addImage(new Image());
		MetadataManager manager = new MetadataManager();
		manager.setOmeMetadata(ome);
		MetadataView view = new MetadataView();
		view.setMetadataManager(manager);
		// The view is notified directly, with the manager as sender and no argument; one image and
		// no instrument follow from the OME set above.
		view.update(manager, null);
		assertEquals(1, view.getImages().size());
		assertEquals(0, view.getInstruments().size());
	}
}
