package fr.callalin.mri.cicero.client.requestUploadComponent;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class RequestFileUploadsTaskTest {

	@Test
	public void fileGoesOnceUnderTheFolderOfTheRootThatHoldsIt() {
		Set<String> roots = new HashSet<String>(Arrays.asList("/data/exp1", "/data/exp10"));
		assertEquals("/home/u/2024-01-01/exp10/a", RequestFileUploadsTask.getRemoteFolderPath(new File("/data/exp10/a/b.tif"), roots, "/home/u/2024-01-01/"));
		assertEquals("/home/u/2024-01-01/exp1", RequestFileUploadsTask.getRemoteFolderPath(new File("/data/exp1/c.tif"), roots, "/home/u/2024-01-01/"));
	}
}
