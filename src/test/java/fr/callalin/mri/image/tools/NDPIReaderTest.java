/*
 * Reads the test NDPI slide through NDPIReader, once as the image of its largest level and once as
 * raw interleaved RGB bytes of a region. The expected values assume pixels with red 8 times x,
 * green 8 times y and blue 200.
 */
package fr.callalin.mri.image.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import fr.callalin.mri.testData.ImagingFiles;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.junit.Test;

/** The image NDPIExtracter saves is the largest level of the slide. */
public class NDPIReaderTest {

    @Test
    public void largestImageIsTheWidestLevel() throws IOException {
        BufferedImage image = NDPIReader.getLargestImage(ImagingFiles.ndpi());
        assertEquals(80, image.getWidth());
        assertEquals(60, image.getHeight());
        // At (5, 7): red 40, green 56, blue 200, packed as 0xRRGGBB; the mask drops the alpha
        // byte.
        assertEquals(8 * 5 << 16 | 8 * 7 << 8 | 200, image.getRGB(5, 7) & 0xFFFFFF);
    }

    @Test
    public void openBytesFillsTheBufferItIsGiven() throws Exception {
        NDPIReader reader = new NDPIReader();
        reader.setId(ImagingFiles.ndpi());
        // Two pixels by one row by three bytes; openBytes must write into this array.
        byte[] buffer = new byte[2 * 1 * 3];
        // Plane 0, region from x 5, y 7, two pixels wide and one high.
        reader.openBytes(0, buffer, 5, 7, 2, 1);
        reader.close();
        // red, green, blue of the pixels (5, 7) and (6, 7)
        assertArrayEquals(new byte[] { 8 * 5, 8 * 7, (byte) 200, 8 * 6, 8 * 7, (byte) 200 }, buffer);
    }
}
