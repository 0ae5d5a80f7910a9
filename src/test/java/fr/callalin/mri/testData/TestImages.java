package fr.callalin.mri.testData;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Test files, made on first use in the folder testData of the working directory.
 */
public class TestImages {

    private static final File FOLDER = new File("testData");

    /** A grey TIFF with a bright disc, the "head". */
    public static String image01Head() {
        return make("head.tif", "tif", Color.WHITE);
    }

    /** A JPEG of one colour with a disc. */
    public static String jpg01() {
        return make("image01.jpg", "jpg", Color.GRAY);
    }

    /** A 40 MB file, more than one 30 MB buffer. */
    public static String bigFile() {
        File file = new File(FOLDER, "big.ndpi");
        try {
            FOLDER.mkdirs();
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            out.setLength(40L * 1024 * 1024);
            out.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file.getAbsolutePath();
    }

    private static String make(String name, String format, Color disc) {
        File file = new File(FOLDER, name);
        if (!file.exists()) {
            BufferedImage image = new BufferedImage(512, 512, BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.DARK_GRAY);
            g.fillRect(0, 0, 512, 512);
            g.setColor(disc);
            g.fillOval(128, 96, 256, 320);
            g.dispose();
            try {
                FOLDER.mkdirs();
                ImageIO.write(image, format, file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return file.getAbsolutePath();
    }
}
