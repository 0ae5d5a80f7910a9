// Stand-in for the external program ndpisplit (splits Hamamatsu NDPI slides into TIFF files), with
// the options and output lines the code uses. An NDPI file is a TIFF file; its pages carrying the
// NDPI magnification tag (65421, a float; the macro image has a negative one) are the levels, at
// the z-offset of tag 65424 (nm). Files are written next to the NDPI file:
//   ndpisplit [-v] [-p] [-m[J]|-M[J]] [-Ex<mag>,z<z>,<x>,<y>,<width>,<height>[,<label>]]... file...
//   -v  lists the levels after writing, lowest magnification first: "... x<mag> at z-offset <z>"
//   -p  writes only the first listed level, <name>_x<mag>_z<z>.tif (without -p and -E: all levels)
//   -E  writes the region (pixels of that level) as <name>_x<mag>_z<z>_<label>.tif, the label
//       being the number of the -E option when not given
//   -M  cuts each written image into pieces of at most 1024 x 1024, <file>_i<column>j<row>.tif
//       (.jpg with J), after printing "Making mosaic from file <file>."; -m only when it is larger
package ndpisplit;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class NdpiSplit {

	private static final int MAGNIFICATION_TAG = 65421;
	private static final int Z_OFFSET_TAG = 65424;
	private static final int PIECE = 1024;

	public static void main(String[] args) throws IOException {
		boolean verbose = false;
		boolean preview = false;
		String mosaic = null;
		List<String> extracts = new ArrayList<String>();
		List<String> files = new ArrayList<String>();
		for (String arg : args) {
			if (arg.equals("-v"))
				verbose = true;
			else if (arg.equals("-p"))
				preview = true;
			else if (arg.matches("-[mM]J?"))
				mosaic = arg;
			else if (arg.startsWith("-E"))
				extracts.add(arg.substring(2));
			else if (arg.startsWith("-"))
				fail("unknown option " + arg);
			else
				files.add(arg);
		}
		for (String file : files)
			split(file, verbose, preview, mosaic, extracts);
	}

	private static void split(String path, boolean verbose, boolean preview, String mosaic, List<String> extracts) throws IOException {
		ImageInputStream stream = ImageIO.createImageInputStream(new File(path));
		if (stream == null)
			fail("cannot open " + path);
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(stream);
		// levels: {page, magnification, z-offset}, by magnification, in file order for equal ones
		List<float[]> levels = new ArrayList<float[]>();
		for (float[] level : pages(path)) {
			if (!(level[1] > 0))
				continue;
			int at = levels.size();
			while (at > 0 && levels.get(at - 1)[1] > level[1])
				at--;
			levels.add(at, level);
		}
		if (levels.isEmpty())
			fail(path + " is not an NDPI file");
		String name = path.replaceFirst("[.][^.]+$", "");
		for (int e = 0; e < extracts.size(); e++) {
			String[] spec = extracts.get(e).split(",");
			float[] level = find(levels, Float.parseFloat(spec[0].substring(1)), Integer.parseInt(spec[1].substring(1)));
			if (level == null)
				fail("no level x" + spec[0].substring(1) + " at z-offset " + spec[1].substring(1) + " in " + path);
			Rectangle region = new Rectangle(Integer.parseInt(spec[2]), Integer.parseInt(spec[3]), Integer.parseInt(spec[4]), Integer.parseInt(spec[5]));
			String label = spec.length > 6 ? spec[6] : String.valueOf(e + 1);
			write(reader, (int) level[0], region, name + "_" + spec[0] + "_" + spec[1] + "_" + label, verbose, mosaic);
		}
		for (int l = 0; extracts.isEmpty() && l < (preview ? 1 : levels.size()); l++) {
			float[] level = levels.get(l);
			write(reader, (int) level[0], null, name + "_x" + text(level[1]) + "_z" + (int) level[2], verbose, mosaic);
		}
		for (float[] level : levels)
			if (verbose)
				System.out.println(path + ": page " + (int) level[0] + ", " + reader.getWidth((int) level[0]) + "x"
						+ reader.getHeight((int) level[0]) + " pixels, x" + text(level[1]) + " at z-offset " + (int) level[2]);
		reader.dispose();
		stream.close();
	}

	/** For each page of the TIFF file, in order: {page, magnification tag or NaN, z-offset tag}. */
	private static List<float[]> pages(String path) throws IOException {
		List<float[]> pages = new ArrayList<float[]>();
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			boolean little = file.readShort() == 0x4949;
			file.readShort();
			for (long ifd = u32(file, little); ifd != 0; ifd = u32(file, little)) {
				file.seek(ifd);
				int count = u16(file, little);
				float[] page = { pages.size(), Float.NaN, 0 };
				for (int entry = 0; entry < count; entry++) {
					file.seek(ifd + 2 + 12L * entry);
					int tag = u16(file, little);
					file.skipBytes(6);
					int value = (int) u32(file, little);
					if (tag == MAGNIFICATION_TAG)
						page[1] = Float.intBitsToFloat(value);
					else if (tag == Z_OFFSET_TAG)
						page[2] = value;
				}
				pages.add(page);
				file.seek(ifd + 2 + 12L * count);
			}
		} finally {
			file.close();
		}
		return pages;
	}

	private static int u16(RandomAccessFile file, boolean little) throws IOException {
		int value = file.readUnsignedShort();
		return little ? Integer.reverseBytes(value) >>> 16 : value;
	}

	private static long u32(RandomAccessFile file, boolean little) throws IOException {
		int value = file.readInt();
		return (little ? Integer.reverseBytes(value) : value) & 0xFFFFFFFFL;
	}

	private static float[] find(List<float[]> levels, float magnification, int z) {
		for (float[] level : levels)
			if (level[1] == magnification && level[2] == z)
				return level;
		return null;
	}

	private static String text(float magnification) {
		return magnification == Math.rint(magnification) ? String.valueOf((int) magnification) : String.valueOf(magnification);
	}

	private static void write(ImageReader reader, int page, Rectangle region, String name, boolean verbose, String mosaic) throws IOException {
		ImageReadParam param = reader.getDefaultReadParam();
		param.setSourceRegion(region);
		BufferedImage image = reader.read(page, param);
		File file = new File(name + ".tif");
		if (verbose)
			System.out.println("Writing " + file);
		ImageIO.write(image, "tiff", file);
		boolean large = image.getWidth() > PIECE || image.getHeight() > PIECE;
		if (mosaic == null || (mosaic.startsWith("-m") && !large))
			return;
		System.out.println("Making mosaic from file " + file + ".");
		String format = mosaic.endsWith("J") ? "jpg" : "tif";
		for (int y = 0; y < image.getHeight(); y += PIECE) {
			for (int x = 0; x < image.getWidth(); x += PIECE) {
				BufferedImage piece = new BufferedImage(Math.min(PIECE, image.getWidth() - x), Math.min(PIECE, image.getHeight() - y), BufferedImage.TYPE_INT_RGB);
				piece.createGraphics().drawImage(image.getSubimage(x, y, piece.getWidth(), piece.getHeight()), 0, 0, null);
				ImageIO.write(piece, format, new File(name + "_i" + (x / PIECE + 1) + "j" + (y / PIECE + 1) + "." + format));
			}
		}
	}

	private static void fail(String message) {
		System.err.println("ndpisplit: " + message);
		System.exit(1);
	}
}
