/*
 * Manages public share links for file references. Creating a link gives a file reference a
 * PublicLink entity keyed by a random hash. The link can then be edited, deleted by hash or by
 * file reference, resolved back to its file, or turned into an http URL through the configured
 * proxy host. Every operation goes through the container-injected EntityManager, and a weekday
 * timer purges expired links with a named bulk query. Both delete methods remove the PublicLink
 * and clear the reference's pointer to it in the same call.
 */
package fr.callalin.mri.service.imageDatabase;

import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.cicero.imageDatabase.accessRight.PublicLink;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.util.EncryptionUtil;
import fr.callalin.mri.util.logging.LoggingUtil;

import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Logger;

import javax.ejb.Remote;
import javax.ejb.Schedule;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless()
@Remote(PublicLinkService.class)
public class PublicLinkBean implements PublicLinkService {

	// source d'aléa pour rendre les identifiants de lien non devinables
	private static final SecureRandom RANDOM = new SecureRandom();

	@PersistenceContext
	protected EntityManager em;

	private Logger logger = LoggingUtil.getLoggerFor(this);

	/**
	 * Loaded lazily by getConfig, so read it through that method: it stays null until the first
	 * call or a setConfig.
	 */
	protected CiceroConfig config;

	public PublicLinkBean() {
	}

	public String createPublicLink(FileReference fileReference, Date startDate, Date endDate, boolean isPermanent) {

		// A reference that already carries a link gets null instead of a second link, so callers
		// must treat null as "not created".
		if (fileReference.getPublicLink() != null) {
			return null;
		}

		String result;
		// Reloads the entity so the new link is attached to a managed instance and saved with it.
		fileReference = this.em.find(FileReference.class, fileReference.getId());

		// The id hashes the owner, the current timestamp and a 130-bit random number written in
		// base 32, so two links made for the same owner in the same millisecond still differ.
		result = EncryptionUtil.encodeMD5(fileReference.getOwner()
				+ new Timestamp(new Date().getTime()) + new BigInteger(130, RANDOM).toString(32));

		PublicLink link = new PublicLink(result, startDate, endDate, isPermanent);

		fileReference.setPublicLink(link);

		em.persist(link);
		// Flushing writes the row before the id is handed back, so a persistence failure surfaces
		// in this call.
		em.flush();

		return result;
	}

	public boolean modifyPublicLink(String linkId, Date startDate, Date endDate, boolean isPermanent){

		PublicLink result = em.find(PublicLink.class, linkId);
		if (result == null){
			// False only when no link has that id; otherwise the dates and flag are stored as
			// given.
			return false;
		}

		result.setStartDate(startDate);
		result.setEndDate(endDate);
		result.setPermanent(isPermanent);

		em.merge(result);
		return true;
	}

	public boolean deletePublicLink(String linkHash) {

		PublicLink result = this.em.find(PublicLink.class, linkHash);
		if (result == null) {
			return false;
		} else {

			Query query = this.em.createQuery("select fr from FileReference fr where fr.publicLink=:publicLink");
			query.setParameter("publicLink", result);
			// getSingleResult throws NoResultException if no reference points at this link, and
			// this method does not catch it.
			FileReference ref = (FileReference) query.getSingleResult();
			this.em.remove(result);
			ref.setPublicLink(null);
			em.merge(ref);

			em.flush();

			return true;
		}
	}

	/**
	 * Runs from the container timer at hour 1 on weekdays; persistent=false means the timer is not
	 * kept across server restarts.
	 */
	@Schedule(dayOfWeek="Mon- Fri", hour="1", persistent=false)
	public void deleteObsoleteLinks(){
		Query q = em.createNamedQuery("deleteObsoleteLinks");
		// The current time is the cutoff the named query compares link dates against.
		q.setParameter("date", new Date());
		q.executeUpdate();
		System.out.println("Delete obsolete links.");
	}

	public URL getPublicURL(String publicHash, String contextPath) {
		
		PublicLink result = this.em.find(PublicLink.class, publicHash);
		
		String fileName = null;
		URL url = null;
		Query query =
				this.em.createQuery("select fe.name from FileEntity fe left join fe.fileReference fr where fr.publicLink=:publicLink");
		query.setParameter("publicLink", result);
		try {
			fileName = (String) query.getSingleResult();
		} catch (NoResultException exception) {
			// Null when no file entity is linked to this hash.
			return null;
		}
		try {
			String publicHost = getConfig().getHostProxyApache();
			// parse la chaine et sépare le port si spécifié
			String[] splittedHost = publicHost.split(":");
			int port = -1;
			if (splittedHost.length > 1) {
				port = Integer.parseInt(splittedHost[1]);
				publicHost = splittedHost[0];
			}
			url =
					new URL("http", publicHost, port, contextPath + "/image/"
							+ result.getLinkId() + "/" + fileName);
		} catch (MalformedURLException exception) {
			// A malformed URL is only logged, so the caller receives null.
			logger.warning(LoggingUtil.getMessageAndStackTrace(exception));
		}
		return url;
	}


	public CiceroConfig getConfig() {
		if (this.config == null) {
			this.config = CiceroConfig.newInstance();
		}
		return config;
	}

	public void setConfig(CiceroConfig config) {
		this.config = config;
	}

	/**
	 * Resolves a hash to the file reference using that link, or null when none does.
	 */
	public FileReference getAssociatedFileReference(String linkHash) {
		PublicLink result = this.em.find(PublicLink.class, linkHash);

		Query query = this.em.createQuery("select fr from FileReference fr where fr.publicLink=:publicLink");
		query.setParameter("publicLink", result);
		try {
			return (FileReference) query.getSingleResult();
		} catch (NoResultException unknownHash) {
			return null;
		}
	}

	public String getPublicLinkHash(FileReference fileReference) {

		// Reloads the reference by id so the link is read from persistent state rather than from
		// the passed copy.
		FileReference managed = em.find(FileReference.class, fileReference.getId());
		if (managed.getPublicLink() == null) {
			return null;
		}else{
			return managed.getPublicLink().getLinkId();
		}
	}

	public PublicLink getPublicLink(FileReference fileReference) {

		FileReference managed = em.find(FileReference.class, fileReference.getId());
		if (managed.getPublicLink() == null) {
			return null;
		}else{
			return managed.getPublicLink();
		}
	}

	public boolean deletePublicLink(FileReference fileReference) {

		// False for a null reference or one without a link; otherwise the link is removed and the
		// reference cleared in one flush.
		if (fileReference == null) {
			return false;
		}

		FileReference managed = em.find(FileReference.class, fileReference.getId());

		if (managed.getPublicLink() == null) {
			return false;
		}

		PublicLink result = this.em.find(PublicLink.class, managed.getPublicLink().getLinkId());

		em.remove(result);
		managed.setPublicLink(null);
		this.em.merge(managed);
		em.flush();


		return true;
	}
}
