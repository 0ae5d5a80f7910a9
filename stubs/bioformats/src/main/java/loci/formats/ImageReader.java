// Stand-in for loci.formats.ImageReader of Bio-Formats 4.4: reads what ImageIO decodes (TIFF with
// several pages or a pyramid of levels, JPEG, PNG, GIF, BMP, PSD) and Metamorph .nd/.scan sets (a
// text file of "Key", value lines naming one TIFF per wave, stage and time point). The pages of
// one size form a series, one plane per page; each stage of a set is a series, with its waves as
// channels, the pages of a file as Z and its time points as T. Planes are in XYCZT order.
package loci.formats;

import java.awt.Rectangle;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.DataBuffer;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ImageReader extends FormatReader {

	/** For each series, its planes: the file and the index of the image in it. */
	private List<List<Object[]>> planes;
	/** For each series, its colour table, or null. */
	private List<byte[][]> luts;

	public ImageReader() {
		this("Image files and Metamorph sets", new String[] { "nd", "scan" });
	}

	public ImageReader(String format, String suffix) {
		this(format, new String[] { suffix });
	}

	private ImageReader(String format, String[] suffixes) {
		super(format, suffixes);
		suffixSufficient = true;
	}

	public void setMetadataFiltered(boolean filter) {
	}

	public void setOriginalMetadataPopulated(boolean populate) {
	}

	/** A file of a set suffix, or a file ImageIO has a reader for (by its content when open). */
	@Override
	public boolean isThisType(String name, boolean open) {
		if (super.isThisType(name, open))
			return true;
		if (!open)
			return ImageIO.getImageReadersBySuffix(name.substring(name.lastIndexOf('.') + 1)).hasNext();
		try {
			ImageInputStream stream = ImageIO.createImageInputStream(new File(name));
			if (stream == null)
				return false;
			try {
				return ImageIO.getImageReaders(stream).hasNext();
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void initFile(String id) throws FormatException, IOException {
		super.initFile(id);
		List<CoreMetadata> series = new ArrayList<CoreMetadata>();
		planes = new ArrayList<List<Object[]>>();
		luts = new ArrayList<byte[][]>();
		String lower = id.toLowerCase();
		if (lower.endsWith(".nd") || lower.endsWith(".scan"))
			initSet(id, series);
		else
			initImages(new File(id), series);
		core = series.toArray(new CoreMetadata[series.size()]);
	}

	private void initImages(File file, List<CoreMetadata> series) throws FormatException, IOException {
		ImageInputStream stream = ImageIO.createImageInputStream(file);
		if (stream == null)
			throw new FileNotFoundException(file.getPath());
		Iterator<javax.imageio.ImageReader> readers = ImageIO.getImageReaders(stream);
		if (!readers.hasNext()) {
			stream.close();
			throw new UnknownFormatException("Unknown file format: " + file);
		}
		javax.imageio.ImageReader reader = readers.next();
		reader.setInput(stream);
		try {
			Map<String, Integer> bySize = new HashMap<String, Integer>();
			for (int i = 0; i < reader.getNumImages(true); i++) {
				ImageTypeSpecifier type = reader.getRawImageType(i);
				if (type == null)
					type = reader.getImageTypes(i).next();
				SampleModel model = type.getSampleModel();
				String size = reader.getWidth(i) + "x" + reader.getHeight(i) + "x" + model.getNumBands() + "x" + model.getDataType();
				if (!bySize.containsKey(size)) {
					bySize.put(size, series.size());
					series.add(newSeries(reader.getWidth(i), reader.getHeight(i), model, reader.getImageMetadata(i)));
					planes.add(new ArrayList<Object[]>());
					luts.add(lut(type));
				}
				CoreMetadata found = series.get(bySize.get(size));
				found.imageCount = ++found.sizeZ;
				planes.get(bySize.get(size)).add(new Object[] { file, i });
			}
		} finally {
			reader.dispose();
			stream.close();
		}
	}

	private static CoreMetadata newSeries(int width, int height, SampleModel model, IIOMetadata metadata) {
		CoreMetadata series = new CoreMetadata();
		series.sizeX = width;
		series.sizeY = height;
		series.sizeC = model.getNumBands();
		series.sizeT = 1;
		series.rgb = series.sizeC > 1;
		int bits = model.getSampleSize(0);
		int type = model.getDataType();
		series.pixelType = type == DataBuffer.TYPE_FLOAT ? FormatTools.FLOAT : type == DataBuffer.TYPE_DOUBLE ? FormatTools.DOUBLE
				: bits <= 8 ? FormatTools.UINT8 : bits > 16 ? FormatTools.INT32 : type == DataBuffer.TYPE_SHORT ? FormatTools.INT16 : FormatTools.UINT16;
		if (metadata != null && metadata.isStandardMetadataFormatSupported())
			flatten(metadata.getAsTree("javax_imageio_1.0"), "", series.seriesMetadata);
		return series;
	}

	/** The attributes of the standard ImageIO metadata, keyed by node path and attribute name. */
	private static void flatten(Node node, String path, Hashtable<String, Object> table) {
		NamedNodeMap attributes = node.getAttributes();
		for (int i = 0; attributes != null && i < attributes.getLength(); i++)
			table.put(path + " " + attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			flatten(child, path.isEmpty() ? child.getNodeName() : path + "/" + child.getNodeName(), table);
	}

	private static byte[][] lut(ImageTypeSpecifier type) {
		if (!(type.getColorModel() instanceof IndexColorModel))
			return null;
		IndexColorModel model = (IndexColorModel) type.getColorModel();
		byte[][] table = new byte[3][model.getMapSize()];
		model.getReds(table[0]);
		model.getGreens(table[1]);
		model.getBlues(table[2]);
		return table;
	}

	/** Each stage is a series; the first file of a stage gives the plane size and the Z count. */
	private void initSet(String id, List<CoreMetadata> series) throws FormatException, IOException {
		Hashtable<String, Object> fields = new Hashtable<String, Object>();
		BufferedReader text = new BufferedReader(new FileReader(id));
		for (String line = text.readLine(); line != null && !line.contains("EndFile"); line = text.readLine()) {
			int comma = line.indexOf(',');
			if (comma > 0)
				fields.put(line.substring(0, comma).replace("\"", "").trim(), line.substring(comma + 1).replace("\"", "").trim());
		}
		text.close();
		String base = id.substring(0, id.lastIndexOf('.'));
		int waves = count(fields, "DoWave", "NWavelengths");
		int stages = count(fields, "DoStage", "NStagePositions");
		int times = count(fields, "DoTimelapse", "NTimePoints");
		for (int s = 1; s <= stages; s++) {
			List<CoreMetadata> first = new ArrayList<CoreMetadata>();
			initImages(new File(setFileName(base, fields, 1, s, 1)), first);
			planes.remove(planes.size() - 1);
			CoreMetadata stage = first.get(0);
			List<Object[]> stagePlanes = new ArrayList<Object[]>();
			for (int t = 1; t <= times; t++)
				for (int z = 0; z < stage.sizeZ; z++)
					for (int w = 1; w <= waves; w++)
						stagePlanes.add(new Object[] { new File(setFileName(base, fields, w, s, t)), z });
			stage.sizeC = waves;
			stage.sizeT = times;
			stage.imageCount = stagePlanes.size();
			stage.seriesMetadata = fields;
			series.add(stage);
			planes.add(stagePlanes);
		}
	}

	private static int count(Hashtable<String, Object> fields, String flag, String key) {
		return "TRUE".equals(fields.get(flag)) ? Integer.parseInt((String) fields.get(key)) : 1;
	}

	/** base_w&lt;wave&gt;[wave name]_s&lt;stage&gt;_t&lt;time&gt;.TIF, each part only when its dimension is on. */
	private static String setFileName(String base, Hashtable<String, Object> fields, int wave, int stage, int time) {
		if ("TRUE".equals(fields.get("DoWave")))
			base += "_w" + wave + ("TRUE".equals(fields.get("WaveInFileName")) ? fields.get("WaveName" + wave) : "");
		if ("TRUE".equals(fields.get("DoStage")))
			base += "_s" + stage;
		if ("TRUE".equals(fields.get("DoTimelapse")))
			base += "_t" + time;
		return base + ".TIF";
	}

	/** The region of plane no, channel after channel, each sample big-endian. */
	@Override
	public byte[] openBytes(int no, byte[] buf, int x, int y, int w, int h) throws FormatException, IOException {
		Object[] plane = planes.get(series).get(no);
		Raster raster = read((File) plane[0], (Integer) plane[1], new Rectangle(x, y, w, h));
		ByteBuffer bytes = ByteBuffer.wrap(buf);
		int size = FormatTools.getBytesPerPixel(getPixelType());
		for (int band = 0; band < raster.getNumBands(); band++) {
			for (double sample : raster.getSamples(0, 0, raster.getWidth(), raster.getHeight(), band, (double[]) null)) {
				if (getPixelType() == FormatTools.FLOAT)
					bytes.putFloat((float) sample);
				else if (getPixelType() == FormatTools.DOUBLE)
					bytes.putDouble(sample);
				else if (size == 1)
					bytes.put((byte) sample);
				else if (size == 2)
					bytes.putShort((short) sample);
				else
					bytes.putInt((int) sample);
			}
		}
		return buf;
	}

	private static Raster read(File file, int index, Rectangle region) throws IOException {
		ImageInputStream stream = ImageIO.createImageInputStream(file);
		if (stream == null)
			throw new FileNotFoundException(file.getPath());
		javax.imageio.ImageReader reader = ImageIO.getImageReaders(stream).next();
		try {
			reader.setInput(stream);
			ImageReadParam param = reader.getDefaultReadParam();
			param.setSourceRegion(region);
			return reader.read(index, param).getRaster();
		} finally {
			reader.dispose();
			stream.close();
		}
	}

	@Override
	public byte[][] get8BitLookupTable() throws FormatException, IOException {
		return luts.get(series);
	}
}
