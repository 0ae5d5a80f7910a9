/*
 * A persisted progress record: a current value out of a maximum value plus a description, keyed by
 * a number the database assigns on insert. Every mapping annotation sits on a getter, so JPA uses
 * property access and reads and writes the record through its accessors.
 */
package fr.callalin.mri.wide.util;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The progress of a long process (e.g. building a ZIP archive), read by the pages while a bean
 * updates it.
 */
@Entity
@Table(name = "process_progress")
public class ProcessProgress implements Serializable {
	private static final long serialVersionUID = -1093370003417934545L;
	private long key;
	private long currentValue;
	private long maxValue;
	private String description;

	public ProcessProgress() {
	}

	/**
	 * The key stays 0 until the entity is persisted. Nothing ties currentValue to maxValue, so a
	 * reader that computes a share must handle a maxValue of 0.
	 */
	public ProcessProgress(long currentValue, long maxValue, String description) {
		this.currentValue = currentValue;
		this.maxValue = maxValue;
		this.description = description;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "progress_key")
	public long getKey() {
		return key;
	}

	public void setKey(long key) {
		this.key = key;
	}

	@Column(name = "current_value")
	public long getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(long currentValue) {
		this.currentValue = currentValue;
	}

	@Column(name = "max_value")
	public long getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(long maxValue) {
		this.maxValue = maxValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
