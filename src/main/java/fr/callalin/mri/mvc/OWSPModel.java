/*
 * Holds a status text and progress state for observers. Every setter stores its value and calls
 * changed with its own Aspect, even when the value is unchanged, so an observer reads the getter
 * that matches the aspect it receives.
 */
package fr.callalin.mri.mvc;

import java.util.Observable;

/**
 * An observable model with a status text and a progress (minimum, maximum, value, determinate or
 * not). Each setter tells the observers the aspect that changed.
 */
public class OWSPModel extends Observable {

	public enum Aspect {
		DATA, STATUS, WORK_ON_DATA_STARTED, WORK_ON_DATA_FINISHED, PROGRESS_MIN_CHANGED, PROGRESS_MAX_CHANGED, PROGRESS_CHANGED, PROGRESS_MODE, UPLOAD_REQUEST_FINISHED
	}

	private String status;
	private int progress;
	private int progressMin;
	private int progressMax;
	private boolean indeterminateProgressMode;

	public OWSPModel() {
		super();
	}

	/**
	 * setChanged must come first, or notifyObservers sends nothing. Because this method is public,
	 * other code can also announce aspects that no setter sends, such as DATA.
	 */
	public void changed(Aspect aspect) {
		setChanged();
		notifyObservers(aspect);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
		changed(Aspect.STATUS);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		changed(Aspect.PROGRESS_CHANGED);
	}

	public int getProgressMin() {
		return progressMin;
	}

	public void setProgressMin(int progressMin) {
		this.progressMin = progressMin;
		changed(Aspect.PROGRESS_MIN_CHANGED);
	}

	public int getProgressMax() {
		return progressMax;
	}

	public void setProgressMax(int progressMax) {
		this.progressMax = progressMax;
		changed(Aspect.PROGRESS_MAX_CHANGED);
	}

	public boolean isIndeterminateProgressMode() {
		return indeterminateProgressMode;
	}

	public void useDeterminateProgressMode() {
		indeterminateProgressMode = false;
		changed(Aspect.PROGRESS_MODE);
	}

	/**
	 * Both mode methods send the same PROGRESS_MODE aspect, so observers tell them apart with
	 * isIndeterminateProgressMode.
	 */
	public void useIndeterminateProgressMode() {
		indeterminateProgressMode = true;
		changed(Aspect.PROGRESS_MODE);
	}
}
