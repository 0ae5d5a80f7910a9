/*
 * Drives ImageAccessor.factory over a 16-bit TIFF stack, a JPEG, an NDPI slide and a .scan mosaic,
 * reading whole planes, tiles at chosen scales, and min/max ranges. Expected values come from the
 * test data, whose pixel values follow their position. The NDPI tests also check that a tile is
 * written to the tile folder, also when that folder is on another file system, and that a
 * magnification the slide lacks fails. One test shows that an accessor made before its file exists
 * reads once the file is copied in.
 */
package fr.callalin.mri.imageaccess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.callalin.mri.testData.ImagingFiles;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** Planes and tiles through ImageAccessor.factory, as the image access service asks for them. */
public class ImageAccessorTest {

    /**
     * Folder where the accessor writes tiles, as the NDPI test checks.
     */
    private static final String TILES = ImagingFiles.file("tiles");

    @Test
    public void tiffPlaneAndScaledTile() throws NonExistentChannelException {
        ImageAccessor accessor = ImageAccessor.factory(ImagingFiles.tiffStack16(15, 10, 3), TILES);
        int[] plane = accessor.getPixelsAsIntArray(1, 2, 0);
        // A plane of 15 by 10 pixels gives 150 values.
        assertEquals(150, plane.length);
        // 40000 is above the signed 16-bit range, so the int array must keep the samples unsigned.
        assertEquals(40000, plane[0]);
        // Last pixel (14, 9): 1000 plus x plus 100 times y.
        assertEquals(1000 + 14 + 900, plane[149]);
        // width 15 is odd: every second pixel of every second row, from (2, 2)
        int[] tile = accessor.getPixelsAsIntArrayInterval(1, 3, 0, 1, 1, 3, 2, 2f, 0);
        // Origin (1, 1) at scale 2 maps to source pixel (2, 2); the 3 by 2 output steps two source
        // pixels each, so x is 2, 4, 6 and y is 2, 4, giving 2202 to 2406.
        assertArrayEquals(new int[] { 2202, 2204, 2206, 2402, 2404, 2406 }, tile);
        // The range of the plane whose values start at 2000 runs from corner (0, 0) to corner (14,
        // 9), 2914.
        assertArrayEquals(new int[] { 2000, 2914 }, accessor.getMinMaxValueAsInt(0, 0, 0, 0));
    }

    @Test
    public void tiffPlaneOnceTheFileCanBeOpened() throws IOException {
        File later = new File(ImagingFiles.file("later.tif"));
        // Deleting first ensures the file is absent when the accessor is made.
        later.delete();
        // factory accepts a path that does not exist yet; the failure comes only when reading.
        ImageAccessor accessor = ImageAccessor.factory(later.getPath(), TILES);
        try {
            accessor.getPixelsAsIntArray(1, 1, 0);
            fail("a plane of no file");
        } catch (RuntimeException expected) {
        }
        Files.copy(Paths.get(ImagingFiles.tiffStack16(15, 10, 3)), later.toPath());
        // The same accessor reads after the copy, so the file is opened at read time and the
        // failed attempt leaves nothing stuck.
        assertEquals(40000, accessor.getPixelsAsIntArray(1, 2, 0)[0]);
    }

    @Test
    public void jpegRedTileWithItsRangeAndScaledGreenTile() throws IOException {
        String jpg = ImagingFiles.write(ImagingFiles.rgb(40, 30), "access.jpg");
        // JPEG is lossy, so expected values come from decoding the written file, not from the
        // generated image.
        BufferedImage decoded = ImageIO.read(new File(jpg));
        ImageAccessor accessor = ImageAccessor.factory(jpg, TILES);
        // A red tile 4 wide and 2 high at (1, 1), scale 1: index i is pixel (1 + i % 4, 1 + i /
        // 4), so i 5 is (2, 2).
        byte[] red = accessor.getPixelsAsByteArrayInterval(0, 0, 0, 1, 1, 4, 2, 1f, 0);
        int min = 255, max = 0;
        for (int i = 0; i < 8; i++) {
            int value = decoded.getRGB(1 + i % 4, 1 + i / 4) >> 16 & 0xFF;
            assertEquals(value, red[i] & 0xFF);
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        // The expected range is the minimum and maximum of the eight red values just read.
        assertArrayEquals(new short[] { (short) min, (short) max }, accessor.getMinMaxValueAsByte(0L, 0, 0, 0));
        // Green from origin (0, 1) at scale 2, 2 by 1: source pixels (0, 2) and (2, 2).
        byte[] green = accessor.getPixelsAsByteArrayInterval(0, 0, 1, 0, 1, 2, 1, 2f, 0);
        assertEquals(decoded.getRGB(0, 2) >> 8 & 0xFF, green[0] & 0xFF);
        assertEquals(decoded.getRGB(2, 2) >> 8 & 0xFF, green[1] & 0xFF);
        // a region past the image edge is clipped, not padded with zeros, and its range is its own
        assertEquals(4, accessor.getPixelsAsByteArrayInterval(0, 0, 2, 38, 28, 4, 4, 1f, 0).length);
        assertTrue(accessor.getMinMaxValueAsByte(0L, 0, 0, 2)[0] > 150);
    }

    @Test
    public void ndpiPlaneAndTileAtTwoMagnifications() throws IOException {
        ImageAccessor accessor = ImageAccessor.factory(ImagingFiles.ndpi(), TILES);
        // At 5x the tile is 20 by 15, 300 bytes; the last pixel (19, 14) has red 8 times 19, 152.
        byte[] red = accessor.getPixelsAsByteArrayInterval(0, 0, 0, 0, 0, 20, 15, 5f, 0);
        assertEquals(300, red.length);
        assertEquals(8 * 19, red[19 + 20 * 14] & 0xFF);
        byte[] green = accessor.getPixelsAsByteArrayInterval(0, 0, 1, 2, 3, 4, 2, 20f, 0);
        // At 20x, green of a 4 by 2 tile at (2, 3): 24 is 8 times row 3 and 32 is 8 times row 4,
        // one value per column.
        assertArrayEquals(new byte[] { 24, 24, 24, 24, 32, 32, 32, 32 }, green);
        // The tile file name carries the magnification x20 and the origin and size 2_3_4_2.
        assertEquals(true, new File(TILES, "slide_x20_z0_2_3_4_2.tif").exists());
        // a smaller tile at the same origin, and no tile at a magnification the slide lacks
        assertEquals(2, accessor.getPixelsAsByteArrayInterval(0, 0, 1, 2, 3, 2, 1, 20f, 0).length);
        try {
            accessor.getPixelsAsByteArrayInterval(0, 0, 1, 2, 3, 2, 1, 10f, 0);
            fail("a tile at x10");
        } catch (UncheckedIOException expected) {
        }
    }

    @Test
    public void ndpiTileMovedToAFolderOnAnotherFileSystem() throws IOException {
        // /dev/shm is a memory file system on Linux, so this tile folder sits on another file
        // system than the test data, where moving a file cannot be a rename.
        String memory = Files.createTempDirectory(Paths.get("/dev/shm"), "tiles").toString();
        ImageAccessor accessor = ImageAccessor.factory(ImagingFiles.ndpi(), memory);
        assertEquals(8, accessor.getPixelsAsByteArrayInterval(0, 0, 1, 2, 3, 4, 2, 20f, 0).length);
        // The temporary folder is deleted with its tiles only after the assertion has passed.
        FileUtils.deleteDirectory(new File(memory));
    }

    @Test
    public void scanMosaicTileAcrossTwoStages() throws IOException {
        String nd = ImagingFiles.ndSet("mosaic", "Row0_Col0", "Row0_Col1");
        String scan = nd.replace(".nd", ".scan");
        // The .nd set is copied to a .scan name, so factory is given a .scan path over the same
        // content.
        Files.copy(Paths.get(nd), Paths.get(scan), StandardCopyOption.REPLACE_EXISTING);
        int[] tile = ImageAccessor.factory(scan, TILES).getPixelsAsIntArrayInterval(1, 1, 0, 18, 1, 4, 1, 1f, 0);
        // The 4 by 1 row at (18, 1) crosses into the second stage: values go 58, 59, then jump to
        // 70, 71.
        assertArrayEquals(new int[] { 58, 59, 70, 71 }, tile);
    }
}
