/*
 * Persists four file references for one unique user and host, each carrying an upload request and
 * a status, plus a message for one request, then runs the static query builders of UploadRequest
 * and UploadMessage against them. The statuses, creation times and corrupted flags are chosen so
 * that each query's filter and order show in its result.
 */
package fr.callalin.mri.cicero.imageDatabase.upload;

import static org.junit.Assert.assertEquals;

import fr.callalin.mri.cicero.imageDatabase.ImageDatabaseUnit;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;

import java.io.File;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;

import org.junit.Test;

/**
 * Upload requests of one user and host with their status: the queries of UploadRequest find the
 * active ones, oldest first, and the messages kept for an upload.
 */
public class UploadRequestPersistenceTest {

	private EntityManager manager = ImageDatabaseUnit.newEntityManager();
	private String user = ImageDatabaseUnit.unique("carol");
	private String host = ImageDatabaseUnit.unique("scope");
	/**
	 * One minute ago; the requests are stamped start plus 1 to 4 minutes, so all are later than
	 * start and their time order follows the minutes argument.
	 */
	private long start = System.currentTimeMillis() - 60000;

	/**
	 * The request is reached only through its file reference, which also holds a status with the
	 * given byte and corrupted flag; only the reference is persisted.
	 */
	private UploadRequest request(String path, int minutes, byte status, boolean corrupted) {
		UploadRequest request = new UploadRequest(user, host, path, null, "md5", new Timestamp(start + minutes * 60000), null);
		FileReference reference = new FileReference(new File(path), user, 10, null, null);
		reference.setUploadRequest(request);
		reference.setUploadStatus(new UploadStatus(reference, corrupted, 0, status));
		manager.persist(reference);
		return request;
	}

	@Test
	public void activeRequestsOldestFirstAndTheirMessages() {
		manager.getTransaction().begin();
		// The running request is created first but stamped at minute 2 and the pending one at
		// minute 1, so an oldest-first result cannot come from insertion order.
		UploadRequest running = request("/data/b.tif", 2, FileUploadInformation.RUNNING, false);
		UploadRequest pending = request("/data/a.tif", 1, FileUploadInformation.PENDING, false);
		// Of the other two requests, one is complete and one is running but corrupted.
		request("/data/c.tif", 3, FileUploadInformation.COMPLETE, false);
		request("/data/d.tif", 4, FileUploadInformation.RUNNING, true);
		// Flushing gives the pending request its id before the message refers to it by that id.
		manager.flush();
		manager.persist(new UploadMessage(pending.getId(), "no space left"));
		manager.getTransaction().commit();
		manager.clear();

		// setMaxResults(1) keeps the first row, which must be the pending request stamped at
		// minute 1.
		assertEquals(pending.getId(), UploadRequest.idOfOldestRequestForHostQueryString(host, manager)
				.setMaxResults(1).getSingleResult());
		// Only pending and running come back, pending first: the complete request and the
		// corrupted running one are left out.
		assertEquals(Arrays.asList(pending.getId(), running.getId()),
				UploadRequest.idsOfAllRequestsForUserQueryString(user, manager).getResultList());
		// With the flag true, 2 of the 4 requests made since start are returned; with it false,
		// all 4.
		assertEquals(2, UploadRequest.idsOfRequestsForUserAndHostQueryString(user, host, new Timestamp(start),
				true, manager).getResultList().size());
		assertEquals(4, UploadRequest.idsOfRequestsForUserAndHostQueryString(user, host, new Timestamp(start),
				false, manager).getResultList().size());

		// Messages are looked up by the request id they were saved with.
		List<?> messages = UploadMessage.uploadMessagesForIDQueryString(pending.getId(), manager).getResultList();
		assertEquals("no space left", ((UploadMessage) messages.get(0)).getText());
	}
}
