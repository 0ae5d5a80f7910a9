/*
 * A JPA entity on table mrbs_entry that records a booking of a resource, with its start and end
 * stored as seconds since the epoch and the creating user. Static helpers build JPQL queries on a
 * given EntityManager. They list the distinct users, or one user's reservations, for a resource
 * whose start is at or after a date, optionally also at or before an end date. The public helpers
 * return an empty list without querying when resourceID is zero or negative.
 */
package fr.callalin.mri.quality.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "mrbs_entry")
public class Reservation implements Serializable{
	private static final long serialVersionUID = -2839953762970388121L;
	private long id;
	private long resourceReservationID;
	/**
	 * The start and end are stored in seconds, not milliseconds, so the Date getters below
	 * multiply by 1000.
	 */
	private long startSeconds;
	private long endSeconds;
	private String user;

	@Id
	public long getId(){
		return id;
	}

	public void setId(long id){
		this.id = id;
	}

	@Column(name = "room_id")
	public long getResourceReservationID(){
		return resourceReservationID;
	}

	public void setResourceReservationID(long resourceReservationID){
		this.resourceReservationID = resourceReservationID;
	}

	@Column(name = "start_time")
	public long getStartSeconds(){
		return startSeconds;
	}

	public void setStartSeconds(long startSeconds){
		this.startSeconds = startSeconds;
	}

	@Column(name = "end_time")
	public long getEndSeconds(){
		return endSeconds;
	}

	public void setEndSeconds(long endSeconds){
		this.endSeconds = endSeconds;
	}

	@Column(name = "create_by")
	public String getUser(){
		return user;
	}

	public void setUser(String user){
		this.user = user;
	}

	@Transient
	public Date getStart(){
		// For example, startSeconds 90 gives new Date(90000), which is 90 seconds after the epoch.
		return new Date(getStartSeconds() * 1000);
	}

	@Transient
	public Date getEnd(){
		return new Date(getEndSeconds() * 1000);
	}
	
	/**
	 * This returns the distinct creators of reservations on the resource that start at or after
	 * startDate. startDate must not be null, because the query builder calls getTime on it. The
	 * list returned by getResultList is used unchecked as List<String>.
	 */
	public static List<String> getUsersWithReservationFor(long resourceID, Date startDate, EntityManager em){
		List<String> l = new ArrayList<String>();
		if(resourceID <= 0)
			return l;
		Query q = getUsersWithReservationForQuery(resourceID, startDate, em);
		l = q.getResultList();
		return l;
	}
	
	/**
	 * Both bounds are inclusive, and only the start time is compared. A reservation that begins
	 * before startDate and runs into the interval is therefore not counted.
	 */
	public static List<String> getUsersWithReservationInTimeIntervalFor(long resourceID, Date startDate, Date endDate, EntityManager em){
		List<String> l = new ArrayList<String>();
		if(resourceID <= 0)
			return l;
		Query q = getUsersWithReservationInTimeIntervalForQuery(resourceID, startDate, endDate, em);
		l = q.getResultList();
		return l;
	}
	
	private static Query getUsersWithReservationForQuery(long resourceID, Date startDate, EntityManager em){
		// Dividing by 1000.0 and rounding gives the nearest second. For example, 1500 ms becomes
		// 1.5 and rounds to 2, while 1499 ms becomes 1.499 and rounds to 1.
		long startSeconds = Math.round(startDate.getTime() / 1000.0d);
		Query q = em.createQuery("select distinct r.user from Reservation r where r.startSeconds >= :startSeconds and r.resourceReservationID = :resource");
		q.setParameter("startSeconds", startSeconds);
		q.setParameter("resource", resourceID);
		return q;
	}
	
	private static Query getUsersWithReservationInTimeIntervalForQuery(long resourceID, Date startDate, Date endDate, EntityManager em){
		long startSeconds = Math.round(startDate.getTime() / 1000.0d);
		long endSeconds = Math.round(endDate.getTime() / 1000.0d);
		Query q = em.createQuery("select distinct r.user from Reservation r where r.startSeconds >= :startSeconds and r.startSeconds <= :endSeconds and r.resourceReservationID = :resource");
		q.setParameter("startSeconds", startSeconds);
		q.setParameter("endSeconds", endSeconds);
		q.setParameter("resource", resourceID);
		return q;
	}
	
	/**
	 * This returns whole Reservation entities rather than names, matching the login exactly, the
	 * resource, and a start at or after startDate.
	 */
	public static List<Reservation> getReservationsFor(long resourceID, String login, Date startDate, EntityManager em){
		List<Reservation> l = new ArrayList<Reservation>();
		if(resourceID <= 0)
			return l;
		Query q = getReservationsForQuery(resourceID, login, startDate, em);
		l = q.getResultList();
		return l;
	}
	
	private static Query getReservationsForQuery(long resourceID, String login, Date startDate, EntityManager em){
		long startSeconds = Math.round(startDate.getTime() / 1000.0d);
		Query q = em.createQuery("select r from Reservation r where r.user = :user and r.startSeconds >= :startSeconds and r.resourceReservationID = :resource");
		q.setParameter("user", login);
		q.setParameter("startSeconds", startSeconds);
		q.setParameter("resource", resourceID);
		return q;
	}
}
