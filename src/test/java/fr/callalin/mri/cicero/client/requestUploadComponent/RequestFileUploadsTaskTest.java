/*
 * Checks two behaviours of RequestFileUploadsTask: how a local file's remote folder is derived
 * from the watched root that holds it, and what stopping the task mid-run leaves in the model. The
 * second test replaces UploadRequestService with a dynamic proxy that records the path given as
 * third argument and stops the task from inside the call, so the run ends after exactly one
 * request.
 */
package fr.callalin.mri.cicero.client.requestUploadComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import fr.callalin.mri.service.transfer.UploadRequestService;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class RequestFileUploadsTaskTest {

	@Test
	public void fileGoesOnceUnderTheFolderOfTheRootThatHoldsIt() {
		// The two roots share the text prefix /data/exp1, so the test expects the holding root to
		// be matched by path, not by text: b.tif goes under exp10/a, c.tif under exp1, and the
		// base folder's trailing slash is not doubled.
		Set<String> roots = new HashSet<String>(Arrays.asList("/data/exp1", "/data/exp10"));
		assertEquals("/home/u/2024-01-01/exp10/a", RequestFileUploadsTask.getRemoteFolderPath(new File("/data/exp10/a/b.tif"), roots, "/home/u/2024-01-01/"));
		assertEquals("/home/u/2024-01-01/exp1", RequestFileUploadsTask.getRemoteFolderPath(new File("/data/exp1/c.tif"), roots, "/home/u/2024-01-01/"));
	}

	@Test
	public void stopKeepsTheFilesNotRequestedYet() {
		CIDRequestFileUploads model = new CIDRequestFileUploads() {
			@Override
			public void changed(Aspect aspect) {
				if (aspect != Aspect.UPLOAD_REQUEST_FINISHED) // without the e-mail question
					super.changed(aspect);
			}
		};
		model.setConnected(true);
		for (String name : new String[] {"a.tif", "b.tif", "c.tif"})
			model.getFiles().put(new File("/data", name), "/home/u");
		List<String> requested = new ArrayList<String>();
		// The task must exist before the proxy because the proxy's handler calls task.stop(); it
		// is given the model's own file map, which the assertions below inspect.
		RequestFileUploadsTask task = new RequestFileUploadsTask(model, "u", "h", model.getFiles());
		model.setUploadRequestService((UploadRequestService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {UploadRequestService.class}, (proxy, method, arguments) -> {
					requested.add((String) arguments[2]);
					task.stop();
					return 0L;
				}));
		task.run();
		// One request shows that stop() took effect before the second file; two of the three files
		// stay in the map and the requested one is gone from it.
		assertEquals(1, requested.size());
		assertEquals(2, model.getFiles().size());
		assertFalse(model.getFiles().containsKey(new File(requested.get(0))));
	}
}
