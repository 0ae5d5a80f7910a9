/*
 * Records a client's upload request. It builds a FileReference from the path, owner, size and
 * timestamps, an UploadRequest stamped with the current time and pointing at that reference, and
 * an UploadStatus that starts at false, 0 and 0. It then persists all three, links the request and
 * status back onto the reference and returns the request id. requestInformUser stores a
 * UploadRequestUser for the given identifier.
 */
package fr.callalin.mri.service.transfer;

import fr.callalin.mri.cicero.imageDatabase.upload.UploadRequest;
import fr.callalin.mri.cicero.imageDatabase.upload.UploadStatus;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.wide.imageDatabase.upload.UploadRequestUser;

import java.io.File;
import java.sql.Timestamp;
import java.util.Date;

import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@Remote(UploadRequestService.class)
public class UploadRequestBean implements UploadRequestService {
	
	@PersistenceContext
	private EntityManager em;

	public  long requestUpload(String user, String hostname,
			String path ,String virtualFolder, String checksum, long size, Timestamp creationDate, Timestamp lastModificationDate) {
		FileReference fileReference = new FileReference(new File(path) , user,size ,creationDate, lastModificationDate);
		UploadRequest uploadRequest = new UploadRequest(user, hostname,
				path, virtualFolder, checksum, new Timestamp((new Date()).getTime()), fileReference);
		UploadStatus uploadStatus = new UploadStatus(fileReference, false, 0L, (byte) 0);
		em.persist(fileReference);
		em.persist(uploadRequest);
		em.persist(uploadStatus);
		// Flushing writes the three new rows first; the back-links set afterwards on the managed
		// reference are written when the transaction commits.
		em.flush();
		fileReference.setUploadRequest(uploadRequest);
		fileReference.setUploadStatus(uploadStatus);
		return uploadRequest.getId();
	}
	public void requestInformUser(String user) {
		UploadRequestUser userForMailInform = new UploadRequestUser();
		userForMailInform.setIdentifier(user);
		// Merge, unlike persist, saves this new detached instance or combines it with an existing
		// row that has the same id.
		em.merge(userForMailInform);
	}

}
