package fr.callalin.mri.wide.services;

import static org.junit.Assert.assertEquals;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;
import fr.callalin.mri.service.Deployed;
import fr.callalin.mri.service.imageDatabase.MetadataService;
import fr.callalin.mri.service.virtualfileSystem.VirtualFileSystemService;
import fr.callalin.mri.testData.ImagingFiles;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Scanner;

import javax.imageio.ImageIO;

import ome.xml.model.OME;
import ome.xml.model.Plane;
import ome.xml.model.primitives.NonNegativeInteger;

import org.junit.Test;

/** The REST image service of the viewer on images uploaded through the services. */
public class ImageResourceIT {

	static final String IMAGES = "http://localhost:8080/wide/rest/images/";

	public static String get(String path) throws Exception {
		Scanner answer = new Scanner(new URL(IMAGES + path).openStream(), "UTF-8");
		try {
			return answer.useDelimiter("\\A").hasNext() ? answer.next() : "";
		} finally {
			answer.close();
		}
	}

	/** Uploads the file as the user into the folder and waits for its metadata (extracted after the upload). */
	public static FileEntity upload(String path, String login, String folder) throws Exception {
		Deployed.user(login);
		FileEntity file = Deployed.uploaded(new File(path), login, folder);
		for (int wait = 0; wait < 100 && Deployed.lookup(MetadataService.class).getMetadata(file.getFileReference()) == null; wait++)
			Thread.sleep(100);
		return file;
	}

	static long upload(String path) throws Exception {
		return upload(path, "bob", "rest" + System.nanoTime()).getFileReference().getId();
	}

	/** The JSON answer of a plane or tile: min, max and the values. */
	static String pixels(int min, int max, int... values) {
		StringBuilder json = new StringBuilder("{\"min\":" + min + ",\"max\":" + max + ",\"values\":[");
		for (int value : values)
			json.append(value).append(',');
		return json.deleteCharAt(json.length() - 1).append("]}").toString();
	}

	@Test
	public void tiffStackPlaneTilesAndSizes() throws Exception {
		long id = upload(ImagingFiles.tiffStack16(15, 10, 3));
		assertEquals("", get("openconnection"));
		assertEquals("{\"width\":[15],\"height\":[10]}", get("dimensions/" + id));
		assertEquals("[0]", get("planes/" + id));
		// the second plane (value x + 100 y + 1000, 40000 at 0, 0), whole
		int[] plane = new int[150];
		for (int i = 0; i < 150; i++)
			plane[i] = i % 15 + 100 * (i / 15) + 1000;
		plane[0] = 40000;
		assertEquals(pixels(1001, 40000, plane), get(id + "/1/2/0/int"));
		// the third plane at scale 2: tile (1, 1) of 2 x 2 starts at pixel (4, 4) of the plane
		assertEquals(pixels(2000, 2914, 2404, 2406, 2604, 2606), get(id + "/1/3/0/int/1/1/2/2"));
		assertEquals(pixels(2000, 2914, 2404, 2406, 2604, 2606), get(id + "/1/3/0/int/1/1/2/2/0"));
		assertEquals("", get("closeconnection"));
	}

	@Test
	public void jpegChannelsAsBytes() throws Exception {
		String jpg = ImagingFiles.write(ImagingFiles.rgb(40, 30), "rest.jpg");
		long id = upload(jpg);
		BufferedImage source = ImageIO.read(new File(jpg));
		assertEquals("{\"width\":[40],\"height\":[30]}", get("dimensions/" + id));
		int[] green = new int[16];
		int min = 255, max = 0;
		for (int i = 0; i < 16; i++)
			green[i] = source.getRGB(2 * (i % 4), 2 * (4 + i / 4)) >> 8 & 0xFF;
		for (int y = 0; y < 30; y += 2)
			for (int x = 0; x < 40; x += 2) {
				min = Math.min(min, source.getRGB(x, y) >> 8 & 0xFF);
				max = Math.max(max, source.getRGB(x, y) >> 8 & 0xFF);
			}
		// green at scale 2: tile (0, 1) of 4 x 4 starts at pixel (0, 4) of the scaled plane
		assertEquals(pixels(min, max, green), get(id + "/1/1/1/byte/0/1/4/2/0"));
	}

	@Test
	public void jpegPlaneAsIntsAndNoObjectives() throws Exception {
		String jpg = ImagingFiles.write(ImagingFiles.rgb(20, 10), "rest-int.jpg");
		long id = upload(jpg);
		BufferedImage source = ImageIO.read(new File(jpg));
		int[] green = new int[200];
		int min = 255, max = 0;
		for (int i = 0; i < 200; i++) {
			green[i] = source.getRGB(i % 20, i / 20) >> 8 & 0xFF;
			min = Math.min(min, green[i]);
			max = Math.max(max, green[i]);
		}
		assertEquals(pixels(min, max, green), get(id + "/1/1/1/int"));
		assertEquals("[]", get("objectivesmagnifications/" + id));
		// a plane without a Z position (as after a metadata edit) gives no Z position either
		MetadataService metadataService = Deployed.lookup(MetadataService.class);
		OME metadata = metadataService.getMetadata(Deployed.lookup(VirtualFileSystemService.class).getFileReference(id));
		Plane plane = new Plane();
		plane.setTheC(new NonNegativeInteger(0));
		plane.setTheZ(new NonNegativeInteger(0));
		plane.setTheT(new NonNegativeInteger(0));
		metadata.getImage(0).getPixels().addPlane(plane);
		metadataService.updateMetadata(metadata);
		assertEquals("[0]", get("planes/" + id));
	}

	@Test
	public void ndpiTilesOfTwoSizesAtOneOrigin() throws Exception {
		long id = upload(ImagingFiles.ndpi());
		// red (8 x) of the level x20 from its first pixel: 4 x 4, then 2 x 2
		assertEquals(pixels(0, 255, 0, 8, 16, 24, 0, 8, 16, 24, 0, 8, 16, 24, 0, 8, 16, 24), get(id + "/1/0/0/byte/0/0/4/20/0"));
		assertEquals(pixels(0, 255, 0, 8, 0, 8), get(id + "/1/0/0/byte/0/0/2/20/0"));
	}
}
