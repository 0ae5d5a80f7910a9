/*
 * Integration tests of the daemon's UploadTask against the deployed services. Each test makes the
 * OS user a user of the image database, files upload requests through UploadRequestService under
 * this host's name, then runs the task. The results are checked through UploadService and
 * VirtualFileSystemService. The first test compares stored bytes of a plain image and of a
 * multi-file set; the second cancels a transfer that is already under way.
 */
package fr.callalin.mri.cicero.client.daemon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.cicero.imageDatabase.upload.FileUploadInformation;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.compositeFile.MultipleImageFile;
import fr.callalin.mri.files.FileInformation;
import fr.callalin.mri.service.Deployed;
import fr.callalin.mri.service.transfer.UploadRequestService;
import fr.callalin.mri.service.transfer.UploadService;
import fr.callalin.mri.service.virtualfileSystem.VirtualFileSystemService;
import fr.callalin.mri.testData.ImagingFiles;
import fr.callalin.mri.util.os.OperatingSystemProxy;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

/**
 * The daemon's upload task, as CIDUploadDaemon runs it, on requests made on this host as the
 * client makes them, against the deployed application.
 */
public class UploadDaemonIT {

	private final String login = OperatingSystemProxy.current().username();

	private long request(File file, String folder) throws Exception {
		// A multi-file image is requested with the size MultipleImageFile reports; any other file
		// is requested with its length.
		long size = MultipleImageFile.isMultipleImageFile(file) ? new MultipleImageFile(file).getSize() : file.length();
		return Deployed.lookup(UploadRequestService.class).requestUpload(login, OperatingSystemProxy.current().hostname(),
				file.getAbsolutePath(), "/home/" + login + "/" + folder, "", size, null, null);
	}

	/**
	 * A request counts as active while UploadService still lists it for the login.
	 */
	private boolean active(long id) throws Exception {
		for (FileUploadInformation upload : Deployed.lookup(UploadService.class).getUploadInformationListFor(login))
			if (upload.getRequestID() == id)
				return true;
		return false;
	}

	private File stored(String folder, String name) throws Exception {
		// Resolves the stored copy: the virtual item at folder/name gives a file entity, whose
		// reference link is a path under the file server root.
		FileReference reference = Deployed.lookup(VirtualFileSystemService.class).getFileEntity(Deployed.item(login, folder + "/" + name).getId()).getFileReference();
		return new File(Deployed.FILESERVER, reference.getLink());
	}

	@Test
	public void daemonSendsASingleFileAndAMultipleFileImageRequestedOnThisHost() throws Exception {
		Deployed.user(login);
		String folder = "c2-" + System.nanoTime();
		File image = Deployed.image("daemon.tif", "tif").getAbsoluteFile();
		File nd = new File(ImagingFiles.ndSet("daemon", "left", "right"));
		long single = request(image, folder);
		long set = request(nd, folder);

		UploadTask task = new UploadTask(new CIDUploadDaemon());
		// runOnce is repeated until neither request is listed any more; the bound of 10 passes
		// stops the loop, and the assertions below then report a stuck transfer.
		for (int i = 0; i < 10 && (active(single) || active(set)); i++)
			task.runOnce();

		File storedImage = stored(folder, image.getName());
		assertEquals(new FileInformation(image.getPath()).getCRC32Checksum(), new FileInformation(storedImage.getPath()).getCRC32Checksum());
		File storedSet = stored(folder, nd.getName());
		// The .nd index file must arrive byte for byte.
		assertArrayEquals(Files.readAllBytes(nd.toPath()), Files.readAllBytes(storedSet.toPath()));
		// Each part is expected beside the stored index, named from the stored index name without
		// ".nd" plus the part name after its "daemon" prefix; for example, stored X.nd and part
		// daemon_w1_s1.TIF give X_w1_s1.TIF.
		for (File part : new MultipleImageFile(nd).getAssociatedFiles())
			assertEquals(new FileInformation(part.getPath()).getCRC32Checksum(), new FileInformation(
					new File(storedSet.getParent(), storedSet.getName().replace(".nd", "") + part.getName().substring("daemon".length())).getPath()).getCRC32Checksum());
	}

	@Test
	public void cancelledRequestStopsItsTransfer() throws Exception {
		Deployed.user(login);
		File large = new File("it-data", "large.raw").getAbsoluteFile();
		// 8 << 20 is 8388608 bytes of seeded random data, so that the transfer can be seen partway
		// through.
		byte[] data = new byte[8 << 20];
		new Random(1).nextBytes(data);
		Files.write(large.toPath(), data);
		long id = request(large, "c2-" + System.nanoTime());
		UploadTask task = new UploadTask(new CIDUploadDaemon());
		// The transfer runs on its own thread so this thread can watch its position and cancel it.
		Thread transfer = new Thread(task::runOnce);
		transfer.start();
		long position = 0;
		// Polls every 50 ms, up to 200 times (about 10 s), until the service reports a non-zero
		// position for this request.
		for (int i = 0; i < 200 && position == 0; i++) {
			Thread.sleep(50);
			for (FileUploadInformation upload : Deployed.lookup(UploadService.class).getUploadInformationListFor(login))
				if (upload.getRequestID() == id)
					position = upload.getPosition();
		}
		// The cancel must come while the transfer is partway through: some bytes sent, but not
		// all.
		assertTrue(position > 0 && position < data.length);
		assertTrue(Deployed.lookup(UploadService.class).cancelUpload(id));
		// After the cancel, the runOnce thread must end within 10 s.
		transfer.join(10000);
		assertFalse(transfer.isAlive());
	}
}
