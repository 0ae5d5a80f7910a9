package fr.callalin.mri.service.wide.plugins;

import java.io.Serializable;

/**
 * The job a plugin runs: each plugin names a subclass of this class as its type.
 */
public abstract class JobDescription implements Serializable {

	private static final long serialVersionUID = 5541264778484016001L;
}
