package fr.callalin.mri.image.tools;

import static org.junit.Assert.assertEquals;

import fr.callalin.mri.testData.ImagingFiles;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.junit.Test;

/** T3: the image NDPIExtracter saves is the largest level of the slide. */
public class NDPIReaderTest {

    @Test
    public void largestImageIsTheWidestLevel() throws IOException {
        BufferedImage image = NDPIReader.getLargestImage(ImagingFiles.ndpi());
        assertEquals(80, image.getWidth());
        assertEquals(60, image.getHeight());
        assertEquals(8 * 5 << 16 | 8 * 7 << 8 | 200, image.getRGB(5, 7) & 0xFFFFFF);
    }
}
