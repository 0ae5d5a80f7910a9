/*
 * Builds an .nd set of three stages with the test data helper and checks MultipleImageFile's
 * parts, total size and integrity, then the images NDFormatParser reads from the same set. The two
 * Row0 stages form one image named mozaic and Centre one of its own, so three parts give two
 * images. Deleting a part afterwards makes the integrity check fail.
 */
package fr.callalin.mri.compositeFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.testData.ImagingFiles;

import java.io.File;
import java.io.IOException;
import java.util.List;

import ome.xml.model.Image;

import org.junit.Test;

/** An .nd set without time lapse or Z series, two of its stages tiles of a mosaic. */
public class MultipleImageFileTest {

    @Test
    public void partsSizeIntegrityAndImages() throws IOException {
        String nd = ImagingFiles.ndSet("parts", "Row0_Col0", "Row0_Col1", "Centre");
        MultipleImageFile set = new MultipleImageFile(new File(nd));
        List<File> parts = set.getAssociatedFiles();
        assertEquals(3, parts.size());
        // Parts follow the stage order: the second is the s2 TIF of wavelength 1.
        assertEquals(ImagingFiles.file("parts_w1_s2.TIF"), parts.get(1).getPath());
        // Size is three parts of equal length plus the .nd file itself.
        assertEquals(parts.get(0).length() * 3 + new File(nd).length(), set.getSize());
        assertTrue(set.checkIntegrity());

        List<Image> images = new NDFormatParser(new File(nd)).getImages();
        assertEquals(2, images.size());
        assertEquals("mozaic", images.get(0).getName());
        assertEquals(40, (int) images.get(0).getPixels().getSizeX().getValue());
        assertEquals("Centre", images.get(1).getName());
        assertEquals(10, (int) images.get(1).getPixels().getSizeY().getValue());
        // A size T of 1, as the set has no time lapse.
        assertEquals(1, (int) images.get(1).getPixels().getSizeT().getValue());

        // The same object reports a broken set after the deletion, so integrity is checked against
        // the disk on each call.
        parts.get(2).delete();
        assertFalse(set.checkIntegrity());
    }
}
