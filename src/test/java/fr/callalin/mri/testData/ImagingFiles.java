package fr.callalin.mri.testData;

import ij.ImagePlus;
import ij.ImageStack;
import ij.io.FileSaver;
import ij.process.ShortProcessor;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Small image files for the imaging tests, made in the folder testData of the working directory.
 * Pixel values follow from their position, so that tests can tell which pixel they got.
 */
public class ImagingFiles {

    public static final File FOLDER = new File("testData");

    /** 16-bit grey, value x + 100 y + 1000 z (+ 40000 at z 1, x 0, y 0), saved by ImageJ. */
    public static String tiffStack16(int width, int height, int depth) {
        ImageStack stack = new ImageStack(width, height);
        for (int z = 0; z < depth; z++) {
            ShortProcessor plane = new ShortProcessor(width, height);
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    plane.set(x, y, x + 100 * y + 1000 * z);
            stack.addSlice(plane);
        }
        stack.getProcessor(2).set(0, 0, 40000);
        String path = file("stack16.tif");
        new FileSaver(new ImagePlus("stack", stack)).saveAsTiffStack(path);
        return path;
    }

    /** RGB with red 8 x, green 8 y and blue 200. */
    public static BufferedImage rgb(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, (8 * x % 256) << 16 | (8 * y % 256) << 8 | 200);
        return image;
    }

    /** Written in the format its suffix names (jpg, png, ...). */
    public static String write(BufferedImage image, String name) throws IOException {
        String path = file(name);
        ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), new File(path));
        return path;
    }

    /** An RGB Photoshop file of rgb(width, height), uncompressed. */
    public static String psd(int width, int height) throws IOException {
        BufferedImage image = rgb(width, height);
        String path = file("image.psd");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(path));
        out.writeBytes("8BPS");
        out.writeShort(1);
        out.write(new byte[6]);
        out.writeShort(3);
        out.writeInt(height);
        out.writeInt(width);
        out.writeShort(8);
        out.writeShort(3);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeShort(0);
        for (int shift = 16; shift >= 0; shift -= 8)
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    out.write(image.getRGB(x, y) >> shift);
        out.close();
        return path;
    }

    /**
     * A Metamorph set name.nd with one wave, no time lapse, no Z series and the given stages; each
     * stage s is an 8-bit grey TIFF name_w1_s&lt;s&gt;.TIF of 20 x 10 pixels, value x + 10 y + 30 s.
     */
    public static String ndSet(String name, String... stages) throws IOException {
        String path = file(name + ".nd");
        PrintWriter nd = new PrintWriter(path);
        nd.println("\"NDInfoFile\", Version 1.0");
        nd.println("\"DoTimelapse\", FALSE");
        nd.println("\"DoStage\", TRUE");
        nd.println("\"NStagePositions\", " + stages.length);
        for (int s = 1; s <= stages.length; s++)
            nd.println("\"Stage" + s + "\", \"" + stages[s - 1] + "\"");
        nd.println("\"DoWave\", TRUE");
        nd.println("\"NWavelengths\", 1");
        nd.println("\"WaveName1\", \"GFP\"");
        nd.println("\"WaveInFileName\", FALSE");
        nd.println("\"DoZSeries\", FALSE");
        nd.println("\"EndFile\"");
        nd.close();
        for (int s = 1; s <= stages.length; s++) {
            BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_BYTE_GRAY);
            for (int y = 0; y < 10; y++)
                for (int x = 0; x < 20; x++)
                    image.getRaster().setSample(x, y, 0, x + 10 * y + 30 * s);
            ImageIO.write(image, "tif", new File(file(name + "_w1_s" + s + ".TIF")));
        }
        return path;
    }

    /**
     * An NDPI-like TIFF: rgb(80, 60) at x20, rgb(20, 15) at x5, both at z-offset 0, then a macro
     * image (magnification -1) of 40 x 20, each page with the NDPI magnification and z-offset tags.
     */
    public static String ndpi() throws IOException {
        File file = new File(file("slide.ndpi"));
        file.delete();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        ImageOutputStream out = ImageIO.createImageOutputStream(file);
        writer.setOutput(out);
        writer.prepareWriteSequence(null);
        int[][] pages = { { 80, 60, 20 }, { 20, 15, 5 }, { 40, 20, -1 } };
        for (int[] page : pages) {
            BufferedImage image = rgb(page[0], page[1]);
            IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), writer.getDefaultWriteParam());
            String format = metadata.getNativeMetadataFormatName();
            IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
            IIOMetadataNode directory = (IIOMetadataNode) root.getElementsByTagName("TIFFIFD").item(0);
            directory.appendChild(field(65421, "TIFFFloat", page[2]));
            directory.appendChild(field(65424, "TIFFSLong", 0));
            metadata.setFromTree(format, root);
            writer.writeToSequence(new IIOImage(image, null, metadata), null);
        }
        writer.endWriteSequence();
        out.close();
        writer.dispose();
        return file.getAbsolutePath();
    }

    private static IIOMetadataNode field(int number, String type, int value) {
        IIOMetadataNode field = new IIOMetadataNode("TIFFField");
        field.setAttribute("number", String.valueOf(number));
        IIOMetadataNode values = new IIOMetadataNode(type + "s");
        IIOMetadataNode item = new IIOMetadataNode(type);
        item.setAttribute("value", String.valueOf(value));
        values.appendChild(item);
        field.appendChild(values);
        return field;
    }

    public static String file(String name) {
        FOLDER.mkdirs();
        return new File(FOLDER, name).getAbsolutePath();
    }
}
