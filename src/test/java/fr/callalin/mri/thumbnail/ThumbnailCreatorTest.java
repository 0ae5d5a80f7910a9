/*
 * Feeds files of several formats through ThumbnailCreator into a 60 x 60 box, and also calls the
 * ImageJ and Bio-Formats creators directly. Each helper deletes its output first and reads it back
 * with ImageIO, so a missing or stale thumbnail fails the test instead of passing on an old file.
 * Sizes check that the aspect ratio is kept while fitting the box. The centre's low byte, or the
 * grey rise from the top left to the bottom right, checks that the pixels came through.
 */
package fr.callalin.mri.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.testData.ImagingFiles;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;

/** One thumbnail through each creator that ThumbnailCreator picks. */
public class ThumbnailCreatorTest {

    private static BufferedImage thumbnail(String path) throws IOException {
        File out = new File(path + ".thumb.jpg");
        // Removed first so that the assertion reads only what this call wrote.
        out.delete();
        new ThumbnailCreator().createThumbnail(path, out.getPath(), 60, 60);
        return ImageIO.read(out);
    }

    private static int blue(BufferedImage image) {
        // The low byte of the packed RGB is the blue channel; for a grey image it equals the grey
        // level.
        return image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xFF;
    }

    /** Grey level at the bottom right minus the one at the top left. */
    private static int rise(BufferedImage image) {
        return (image.getRGB(image.getWidth() - 3, image.getHeight() - 3) & 0xFF) - (image.getRGB(2, 2) & 0xFF);
    }

    @Test
    public void jpegWithImageIO() throws IOException {
        BufferedImage thumb = thumbnail(ImagingFiles.write(ImagingFiles.rgb(120, 90), "thumb.jpg"));
        assertEquals(60, thumb.getWidth());
        // 120 x 90 scaled by 0.5 to fit 60 wide gives 60 x 45.
        assertEquals(45, thumb.getHeight());
        assertTrue(blue(thumb) > 150);
    }

    @Test
    public void psdWithImageIO() throws IOException {
        BufferedImage thumb = thumbnail(ImagingFiles.psd(120, 90));
        assertEquals(45, thumb.getHeight());
        assertTrue(blue(thumb) > 150);
    }

    @Test
    public void tiffStackWithImageJ() throws IOException {
        BufferedImage thumb = thumbnail(ImagingFiles.tiffStack16(30, 20, 3));
        // 30 x 20 scaled by 2 to fill 60 wide gives 60 x 40, so small images are enlarged to the
        // box.
        assertEquals(40, thumb.getHeight());
        assertTrue(rise(thumb) > 100);
    }

    @Test
    public void imageJAfterAFileItCannotOpen() throws IOException {
        String tiff = ImagingFiles.tiffStack16(30, 20, 3);
        ImageJThumbnailCreator creator = new ImageJThumbnailCreator();
        assertTrue(creator.canHandle(tiff));
        // A failed probe on a missing file must not spoil the next thumbnail made by the same
        // creator.
        assertFalse(creator.canHandle(ImagingFiles.file("missing.tif")));
        File out = new File(tiff + ".ij.jpg");
        out.delete();
        creator.createThumbnail(tiff, out.getPath(), 60, 60);
        assertEquals(40, ImageIO.read(out).getHeight());
    }

    /** The region of at most 120 x 120 that Bio-Formats writes to prefix + "test.jpg". */
    private static BufferedImage region(int width, int height) throws IOException {
        String prefix = ImagingFiles.file(width + "_");
        new File(prefix + "test.jpg").delete();
        new LociBioformatsThumbnailCreator().createThumbnail(ImagingFiles.write(ImagingFiles.rgb(width, height), width + ".png"), prefix);
        return ImageIO.read(new File(prefix + "test.jpg"));
    }

    @Test
    public void bioFormatsRegionOfAWideAndOfASmallImage() throws IOException {
        BufferedImage wide = region(200, 150);
        // The 150 rows are cut to 120, while pixel (110, 50) keeps its place, so the region is
        // cropped and not scaled: red 8 x 110 = 880 has low byte 112, and green 8 x 50 = 400 has
        // low byte 144, each within 10 for JPEG loss.
        assertEquals(120, wide.getHeight());
        // red 8 x and green 8 y at (110, 50)
        assertEquals(112, wide.getRGB(110, 50) >> 16 & 0xFF, 10);
        assertEquals(144, wide.getRGB(110, 50) >> 8 & 0xFF, 10);
        // A 60 x 40 image, under the 120 limit, comes out whole.
        assertEquals(40, region(60, 40).getHeight());
    }

    @Test
    public void ndSetWithBioFormats() throws IOException {
        BufferedImage thumb = thumbnail(ImagingFiles.ndSet("thumb", "Stage1", "Stage2", "Stage3"));
        assertEquals(30, thumb.getHeight());
        assertTrue(rise(thumb) > 50);
    }

    @Test
    public void ndpiFromItsLevels() throws IOException {
        BufferedImage thumb = thumbnail(ImagingFiles.ndpi());
        assertEquals(45, thumb.getHeight());
        assertTrue(blue(thumb) > 150);
    }
}
