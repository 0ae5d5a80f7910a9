package fr.callalin.mri.wide.managedbean.metadata;

import ome.xml.model.Objective;

/**
 * 
 * Objective element view
 * 
 */
public class ObjectiveView {

	/**
	 * Must be non-null: every getter dereferences it.
	 */
	private Objective objective;

	/**
	 * Constructor
	 * */
	public ObjectiveView(Objective objective) {
		this.setObjective(objective);
	}

	/**
	 * @return the immersion
	 */
	public String getImmersion() {
		if (getObjective().getImmersion() != null) {
			return getObjective().getImmersion().toString();
		}
		return null;
	}

	/**
	 * @return the lensNA
	 */
	public double getLensNA() {
		// An absent value is returned as 0, so callers cannot tell absent from an actual zero. The
		// string getters return null instead.
		if (getObjective().getLensNA() != null) {
			return getObjective().getLensNA();
		}
		return 0;
	}

	/**
	 * @return the nominalMagnification
	 */
	public int getNominalMagnification() {
		if (getObjective().getNominalMagnification() != null) {
			return getObjective().getNominalMagnification().getValue();
		}
		return 0;
	}

	/**
	 * @return the correction
	 */
	public String getCorrection() {
		if (getObjective().getCorrection() != null) {
			return getObjective().getCorrection().getValue();
		}
		return null;
	}

	/**
	 * @return the calibratedMagnification
	 */
	public double getCalibratedMagnification() {
		if (getObjective().getCalibratedMagnification() != null) {
			return getObjective().getCalibratedMagnification();
		}
		return 0;
	}

	/**
	 * @return the objective
	 */
	public Objective getObjective() {
		return objective;
	}

	/**
	 * @param objective
	 *            the objective to set
	 */
	public void setObjective(Objective objective) {
		this.objective = objective;
	}

}
