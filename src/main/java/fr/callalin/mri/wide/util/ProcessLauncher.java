package fr.callalin.mri.wide.util;

/**
 * Interface to finish a launched process
 *
 */
public interface ProcessLauncher {

	/**
	 * Takes nothing and returns nothing; the implementer holds whatever it needs.
	 */
	void finishProcess();
}
