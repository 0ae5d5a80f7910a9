/*
 * Drives the upload client's model as a user would, against the deployed application: choosing the
 * remote folder in ChoiceUploadFolderView, adding a local folder, requesting uploads, then listing
 * and cancelling them in CIDUploadProgress. A second test covers the login check. The model
 * reports its steps by notifying observers with aspects; each aspect is queued, and await reads
 * the queue until the expected one arrives. Dialogs the client shows are answered by finding their
 * buttons among the open windows.
 */
package fr.callalin.mri.cicero.client.requestUploadComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.cicero.imageDatabase.upload.FileUploadInformation;
import fr.callalin.mri.mvc.OWSPModel;
import fr.callalin.mri.service.Deployed;
import fr.callalin.mri.testData.ImagingFiles;
import fr.callalin.mri.util.os.OperatingSystemProxy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.Test;

/**
 * The upload client window's model (offline, as the default configuration) against the deployed
 * application, under the OS login, which is made a user of the image database.
 */
public class CIDRequestFileUploadsIT {

	@Test
	public void filesOfAFolderAreRequestedInTheChosenRemoteFolderListedAndOneCancelled() throws Exception {
		String login = OperatingSystemProxy.current().username();
		Deployed.user(login);
		// A fresh folder for each run, holding a tif, a png and a three-file nd set.
		File folder = new File("it-data", "c1-" + System.nanoTime()).getAbsoluteFile();
		folder.mkdirs();
		ImageIO.write(ImagingFiles.rgb(8, 6), "tif", new File(folder, "a.tif"));
		ImageIO.write(ImagingFiles.rgb(6, 8), "png", new File(folder, "b.png"));
		File set = new File(ImagingFiles.ndSet("set", "left", "right"));
		// The set's files are moved in so the folder holds the index and both of its parts.
		for (String name : new String[] {"set.nd", "set_w1_s1.TIF", "set_w1_s2.TIF"})
			new File(set.getParentFile(), name).renameTo(new File(folder, name));

		CIDRequestFileUploads model = new CIDRequestFileUploads();
		model.getWin().add(model.getView());
		BlockingQueue<Object> aspects = new LinkedBlockingQueue<Object>();
		// The observer is added before manageConnection so that no aspect sent during the steps
		// below is missed.
		model.addObserver((observable, aspect) -> aspects.add(aspect));

		model.manageConnection();
		ChoiceUploadFolderView choice = new ChoiceUploadFolderView(new JTextField(), model);
		String target = model.getTarget();
		// Pressing ok with nothing selected must leave the target as it was.
		find(choice, JButton.class, "ok").doClick();
		assertEquals(target, model.getTarget());
		choice = new ChoiceUploadFolderView(new JTextField(), model);
		// Selecting the tree's first row and pressing ok must set the target to the user's home
		// folder, with a trailing slash.
		find(choice, JTree.class, null).setSelectionRow(0);
		find(choice, JButton.class, "ok").doClick();
		assertEquals("/home/" + login + "/", model.getTarget());

		model.addFilesRecursively(Arrays.asList(folder));
		await(aspects, OWSPModel.Aspect.WORK_ON_DATA_FINISHED);
		Map<File, String> expected = new HashMap<File, String>();
		for (String name : new String[] {"a.tif", "b.png", "set.nd"})
			expected.put(new File(folder, name), "/home/" + login + "/" + folder.getName());
		// Only three entries are expected: the nd set's parts are not listed on their own, and
		// each file maps to the chosen target plus the local folder's name.
		assertEquals(expected, model.getFiles());

		requestUploads(model, aspects);
		// Once the uploads are requested, the model's file map is emptied.
		assertTrue(model.getFiles().isEmpty());

		CIDUploadProgress progress = new CIDUploadProgress(model);
		listed(progress, folder, 3);
		// a request made while the progress window polls ends in a disconnect: the window connects again
		ImageIO.write(ImagingFiles.rgb(4, 4), "png", new File(folder, "c.png"));
		// The added file must bring the listed requests for the folder to four.
		model.addFilesRecursively(Arrays.asList(new File(folder, "c.png")));
		await(aspects, OWSPModel.Aspect.WORK_ON_DATA_FINISHED);
		requestUploads(model, aspects);
		Map<String, Long> requests = listed(progress, folder, 4);
		// cancelUpload takes the request id found by file name, and afterwards the listing must
		// drop back to three.
		assertTrue(progress.cancelUpload(requests.get("a.tif")));
		assertFalse(listed(progress, folder, 3).containsKey("a.tif"));
		// Cancels the rest so that no request from this test stays queued.
		progress.cancelAllUpload();
	}

	/**
	 * Requesting the uploads shows a dialog after the DATA aspect; it is answered with its No
	 * button, and only then is the end of the request awaited.
	 */
	private static void requestUploads(CIDRequestFileUploads model, BlockingQueue<Object> aspects) throws InterruptedException {
		model.uploadFiles();
		await(aspects, OWSPModel.Aspect.DATA);
		answer("No");
		await(aspects, OWSPModel.Aspect.UPLOAD_REQUEST_FINISHED);
	}

	/** The uploads from the folder that the progress window lists, by file name, once they are as many as given. */
	private static Map<String, Long> listed(CIDUploadProgress progress, File folder, int count) throws InterruptedException {
		Map<String, Long> requests = new HashMap<String, Long>();
		// Polls every 200 ms, up to 100 times (about 20 s), rebuilding the map on each pass from
		// uploads whose source path starts with the folder's path. The loop stops once the count
		// is reached, and the assertion fails if it never is.
		for (int i = 0; i < 100 && requests.size() != count; i++) {
			Thread.sleep(200);
			requests.clear();
			synchronized (progress) {
				for (FileUploadInformation upload : progress.getFileUploadInformationList())
					if (upload.getSourcePath().startsWith(folder.getPath()))
						requests.put(upload.getFilename(), upload.getRequestID());
			}
		}
		assertEquals(count, requests.size());
		return requests;
	}

	@Test
	public void loginTestSucceedsWithTheRightPasswordOnly() throws Exception {
		// The wrong password must print "Login failed" and the matching one "Success". Standard
		// output is captured for the check and restored in finally whatever happens.
		Deployed.user("bob");
		CIDRequestFileUploads model = new CIDRequestFileUploads();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on, so printed text is already in the buffer when it is read.
		System.setOut(new PrintStream(printed, true));
		try {
			assertFalse(model.performLogin("bob", "wrong"));
			// trim drops the line ending that println adds.
			assertEquals("Login failed", printed.toString().trim());
			printed.reset();
			assertTrue(model.performLogin("bob", "bob"));
			assertEquals("Success", printed.toString().trim());
		} finally {
			System.setOut(out);
		}
	}

	/**
	 * Takes aspects in the order they were queued and drops the others until the wanted one
	 * arrives. Each poll waits up to 60 s, and a timeout gives null, which fails the assertEquals.
	 * Aspects are compared by identity.
	 */
	private static void await(BlockingQueue<Object> aspects, Object aspect) throws InterruptedException {
		Object next;
		do
			next = aspects.poll(60, TimeUnit.SECONDS);
		while (next != null && next != aspect);
		assertEquals(aspect, next);
	}

	/** Presses the button of the dialog that the client shows. */
	private static void answer(String button) throws InterruptedException {
		// Tries every 100 ms, up to 100 times (about 10 s), across all showing dialogs for a
		// button with the given text, and fails if none appears.
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && find((Container) window, JButton.class, button) != null) {
					find((Container) window, JButton.class, button).doClick();
					return;
				}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog with " + button);
	}

	/**
	 * Depth-first search of the component tree for the first component of the given type whose
	 * button text matches; with text null the type alone decides, as in find(choice, JTree.class,
	 * null). A non-null text is read by casting the component to AbstractButton.
	 */
	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText())))
				return type.cast(component);
			T found = component instanceof Container ? find((Container) component, type, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
