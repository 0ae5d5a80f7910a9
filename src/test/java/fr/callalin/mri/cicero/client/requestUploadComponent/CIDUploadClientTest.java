/*
 * Offline tests of the upload client: stopping the progress window's poll, the message of a failed
 * connection, the overall progress once an upload has finished and another is added, and adding a
 * set chosen together with its parts. progressWaitingForAConnection gives a progress window whose
 * model has a connection task set but never run. upload builds a FileUploadInformation over a temp
 * file of a given size.
 */
package fr.callalin.mri.cicero.client.requestUploadComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.cicero.imageDatabase.upload.FileUploadInformation;
import fr.callalin.mri.cicero.imageDatabase.upload.UploadRequest;
import fr.callalin.mri.cicero.imageDatabase.upload.UploadStatus;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.testData.ImagingFiles;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * The upload client's model, connection and progress window, offline: a connection task that is
 * never run keeps the progress window waiting for a connection.
 */
public class CIDUploadClientTest {

	@Test
	public void stopEndsThePollWaitingForAConnectionAndPassesOverAScanNotStarted() throws Exception {
		CIDUploadProgress progress = progressWaitingForAConnection();
		// The file scan was never started, and stopping it must not block.
		progress.getModel().stopScanningFiles();
		// Busy-waits every 10 ms, with no bound, so that stop is tested while the thread is
		// waiting.
		while (progress.getProgressThread().getState() != Thread.State.TIMED_WAITING) // the wait for a connection
			Thread.sleep(10);
		// After stop, the poll thread must end within 5 s.
		progress.getProgressTask().stop();
		progress.getProgressThread().join(5000);
		assertFalse(progress.getProgressThread().isAlive());
	}

	@Test
	public void failedConnectionTellsItsReason() throws Exception {
		CIDRequestFileUploads model = new CIDRequestFileUploads();
		// A port that is not a number makes the connection task show an error dialog; its
		// JOptionPane is looked for up to 300 times at 100 ms (about 30 s).
		model.setPort("port");
		Thread connection = new Thread(new ConnectionTask(model));
		connection.start();
		for (int i = 0; i < 300 && find(JOptionPane.class) == null; i++)
			Thread.sleep(100);
		JOptionPane pane = find(JOptionPane.class);
		assertTrue(String.valueOf(pane.getMessage()).endsWith("Port number has not correct format, check configuration file"));
		((Window) pane.getTopLevelAncestor()).dispose();
		connection.join(5000);
	}

	@Test
	public void overallProgressCountsTheFilesFinishedBeforeAnAddedOne() throws Exception {
		CIDUploadProgress progress = progressWaitingForAConnection();
		FileUploadInformation big = upload(1, 1000), small = upload(2, 10), added = upload(3, 10);
		// The lists go from big (1000 bytes) with small (10 bytes), to small alone once big is
		// done, to small plus added (10 bytes). The expected 98 holds if big's 1000 bytes stay
		// counted as finished: 1000 of 1020 bytes is 98.04%, and none of the others is sent yet.
		progress.setFileUploadInformationList(Arrays.asList(big, small));
		progress.setFileUploadInformationList(Arrays.asList(small));
		progress.setFileUploadInformationList(Arrays.asList(small, added));
		assertEquals(98, progress.getOverallProgress());
		progress.getProgressTask().stop();
	}

	@Test
	public void chosenSetWithItsPartsIsAddedOnce() throws Exception {
		File set = new File(ImagingFiles.ndSet("chosen", "left", "right"));
		List<File> chosen = Arrays.asList(set, new File(set.getParent(), "chosen_w1_s1.TIF"), new File(set.getParent(), "chosen_w1_s2.TIF"));
		CIDRequestFileUploads model = new CIDRequestFileUploads();
		// The task runs on the caller's thread and fills the model's own map; the parts chosen
		// beside the nd index must be folded into it, leaving only the set file.
		new AddFilesRecursivelyTask(model, chosen, model.getFiles()).run();
		assertEquals(Collections.singleton(set), model.getFiles().keySet());
	}

	private static CIDUploadProgress progressWaitingForAConnection() {
		CIDRequestFileUploads model = new CIDRequestFileUploads();
		// The connection task is set but never started, so the progress window keeps waiting for a
		// connection.
		model.setConnectionTask(new ConnectionTask(model));
		return new CIDUploadProgress(model);
	}

	private static FileUploadInformation upload(long id, int bytes) throws Exception {
		// The request's path points at a temp file of the given size, so the file length is the
		// upload's size in bytes; the file is deleted when the JVM exits.
		File file = File.createTempFile("upload", ".tif");
		file.deleteOnExit();
		Files.write(file.toPath(), new byte[bytes]);
		UploadRequest request = new UploadRequest();
		request.setId(id);
		request.setPath(file.getPath());
		request.setCreationDate(new Timestamp(System.currentTimeMillis()));
		return new FileUploadInformation(request, new UploadStatus(), new FileReference());
	}

	/**
	 * Returns the first component of the type found directly in the content pane of a showing
	 * dialog; nested components are not searched.
	 */
	private static <T extends Component> T find(Class<T> type) {
		for (Window window : Window.getWindows())
			if (window instanceof JDialog && window.isShowing())
				for (Component component : ((JDialog) window).getContentPane().getComponents())
					if (type.isInstance(component))
						return type.cast(component);
		return null;
	}
}
