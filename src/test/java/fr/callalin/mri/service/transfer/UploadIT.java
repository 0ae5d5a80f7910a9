/*
 * Covers uploads end to end. One test uploads a single TIFF, then checks the stored bytes, the
 * metadata width, the thumbnail files, their HTTP service and the end-of-upload mail. Another
 * checks that the parts of a multi-file set sit next to their summary file. A third checks that a
 * broken upload lists its message. Uploads start from an id that UploadRequestService returns, and
 * the UploadService calls that follow are keyed by it.
 */
package fr.callalin.mri.service.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.cicero.imageDatabase.upload.FileUploadInformation;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;
import fr.callalin.mri.compositeFile.MultipleImageFile;
import fr.callalin.mri.service.Deployed;
import fr.callalin.mri.service.imageDatabase.MetadataService;
import fr.callalin.mri.service.virtualfileSystem.VirtualFileSystemService;
import fr.callalin.mri.testData.ImagingFiles;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

import org.junit.Test;

public class UploadIT {

	@Test
	public void uploadedImageIsStoredDescribedThumbnailedAndMailed() throws Exception {
		Deployed.user("alice");
		// The start is cut down to whole seconds because a mail's sent date has only second
		// precision, so a mail sent in the same second is not "before" it.
		Date start = new Date(System.currentTimeMillis() / 1000 * 1000);
		// The notice is requested before the upload, so it covers this upload.
		Deployed.lookup(UploadRequestService.class).requestInformUser("alice");
		File image = Deployed.image("cells.tif", "tif");
		FileEntity file = Deployed.uploaded(image, "alice", "upload" + System.nanoTime());
		FileReference reference = file.getFileReference();

		// The stored file must match the source byte for byte.
		assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(Deployed.FILESERVER, reference.getLink()).toPath()));
		assertEquals(24, Deployed.lookup(MetadataService.class).getMetadata(reference).getImage(0).getPixels().getSizeX().getValue().intValue());
		Object[] thumbnails = {};
		// Polls every 500 ms, at most 60 times (about 30 s), until three files named after the
		// reference id with a .jpg suffix are found within five levels under thumbnail.
		for (int i = 0; i < 60 && thumbnails.length < 3; i++) {
			Thread.sleep(500);
			thumbnails = Files.find(new File(Deployed.FILESERVER, "thumbnail").toPath(), 5,
					(path, attributes) -> path.getFileName().toString().equals(reference.getId() + ".jpg")).toArray();
		}
		assertEquals(3, thumbnails.length);
		// The thumbnail path relative to the file server root, placed under /wide, must be served
		// with status 200.
		URL served = new URL("http://localhost:8080/wide/" + Deployed.FILESERVER.toPath().relativize((Path) thumbnails[0]));
		assertEquals(200, ((HttpURLConnection) served.openConnection()).getResponseCode());

		// Reads the inbox over IMAP on port 3143, with the address as both user name and password.
		Store store = Session.getInstance(new Properties()).getStore("imap");
		store.connect("127.0.0.1", 3143, "alice@localhost", "alice@localhost");
		Folder inbox = store.getFolder("INBOX");
		inbox.open(Folder.READ_ONLY);
		boolean mailed = false;
		// Every message is scanned, since the inbox can hold mails from earlier runs. Only a mail
		// with this subject, sent no earlier than start and containing "have arrived" counts.
		for (Message message : inbox.getMessages())
			mailed |= message.getSubject().equals("WIDE: Your uploads are finished") && !message.getSentDate().before(start)
					&& message.getContent().toString().contains("have arrived");
		store.close();
		assertTrue(mailed);
	}

	@Test
	public void partsOfAMultipleFileImageAreStoredNextToItsSummaryFile() throws Exception {
		Deployed.user("bob");
		// Gives scan.nd plus scan_w1_s1.TIF and scan_w1_s2.TIF, one TIFF for each of the two
		// stages.
		File nd = new File(ImagingFiles.ndSet("scan", "left", "right")).getAbsoluteFile();
		String folder = "scan" + System.nanoTime();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		UploadService uploads = Deployed.lookup(UploadService.class);
		// The target is a virtual path under /home/bob, and the returned id keys every upload call
		// below.
		long id = Deployed.lookup(UploadRequestService.class).requestUpload("bob", "it-host", nd.getPath(), "/home/bob/" + folder, "0", nd.length(), now, now);
		// The summary file goes first, then each part is sent and closed in turn, and
		// finishMultipleFileUpload ends the set.
		uploads.uploadSummaryFile(id, Files.readAllBytes(nd.toPath()));
		MultipleImageFile set = new MultipleImageFile(nd);
		for (File part : set.getAssociatedFiles()) {
			uploads.uploadMultipleFile(id, Files.readAllBytes(part.toPath()), part.length());
			uploads.finishPartUpload(id, set, part.getAbsolutePath());
		}
		uploads.finishMultipleFileUpload(id);

		// The parts are looked up by the summary file's reference. Each is stored in the same
		// directory under the reference id plus its stage suffix, such as _w1_s1.TIF.
		FileReference reference = Deployed.lookup(VirtualFileSystemService.class).getFileEntity(Deployed.item("bob", folder + "/scan.nd").getId()).getFileReference();
		File stored = new File(Deployed.FILESERVER, reference.getLink());
		for (String stage : new String[] {"_w1_s1.TIF", "_w1_s2.TIF"})
			assertArrayEquals(Files.readAllBytes(new File(nd.getParent(), "scan" + stage).toPath()),
					Files.readAllBytes(new File(stored.getParent(), reference.getId() + stage).toPath()));
	}

	@Test
	public void messageOfABrokenUploadIsListedWithIt() throws Exception {
		Deployed.user("bob");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		UploadService uploads = Deployed.lookup(UploadService.class);
		// A fresh host keeps the error list down to this upload, so get(0) is it.
		String host = "host" + System.nanoTime();
		long id = Deployed.lookup(UploadRequestService.class).requestUpload("bob", host, "/data/lost.tif", "/home/bob/lost", "0", 10, now, now);
		// The message given here must show up both in the error list entry and in getMessagesFor.
		uploads.setUploadStatusToBroken(id, "disk full");
		FileUploadInformation broken = uploads.getUploadInformationListError(host, "bob").get(0);
		assertEquals(id, broken.getRequestID());
		assertTrue(broken.getMessages().contains("disk full"));
		assertEquals("disk full", uploads.getMessagesFor(id).get(0).getText());
	}
}
