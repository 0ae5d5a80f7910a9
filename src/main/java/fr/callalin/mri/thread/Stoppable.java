package fr.callalin.mri.thread;

/**
 * A task running on its own thread that can be asked to stop at its next step.
 */
public interface Stoppable {
	public void stop();
}
