package fr.callalin.mri.wide.ome;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Draws numbers that are unique in the database, for the LSIDs of extracted OME metadata. The id
 * comes from a table generator, so it is set by persist itself, before any flush.
 */
@Entity
@Table(name = "ome_sequence_generator")
public class OmeSequenceGenerator implements Serializable {
	private static final long serialVersionUID = 5826394611805335327L;
	private long id;

	@Id
	@GeneratedValue(strategy = GenerationType.TABLE)
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
