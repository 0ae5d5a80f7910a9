/*
 * Maps one public download link as a JPA entity with property access: @Id sits on a getter, so the
 * provider reads and writes state through the getter and setter pairs, not the fields. The link id
 * is the key, and both dates are stored as timestamps.
 */
package fr.callalin.mri.cicero.imageDatabase.accessRight;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A link that lets anyone download one file reference, by its MD5 id, until the end date unless
 * it is permanent. deleteObsoleteLinks removes the links whose end date has passed.
 */
@Entity
@Table(name = "public_link")
@NamedQuery(name = "deleteObsoleteLinks",
		query = "delete from PublicLink p where p.permanent = false and p.endDate < :date")
public class PublicLink implements Serializable {

	private static final long serialVersionUID = 4870180117232286035L;
	private String linkId;
	private Date startDate;
	private Date endDate;
	/**
	 * deleteObsoleteLinks only removes rows where this is false, so a permanent link outlives its
	 * end date.
	 */
	private boolean permanent;

	public PublicLink() {
	}

	/**
	 * The no-argument constructor is the one the provider uses when it loads a row; this one
	 * builds a new link ready to persist.
	 */
	public PublicLink(String linkId, Date startDate, Date endDate, boolean permanent) {
		this.linkId = linkId;
		this.startDate = startDate;
		this.endDate = endDate;
		this.permanent = permanent;
	}

	@Id
	@Column(name = "link_id")
	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "start_date")
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * TIMESTAMP keeps the time of day, so the :date comparison in deleteObsoleteLinks works to the
	 * instant, not per day.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "end_date")
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public boolean isPermanent() {
		return permanent;
	}

	public void setPermanent(boolean permanent) {
		this.permanent = permanent;
	}
}
