package fr.callalin.mri.remoteij.client.rmr;

import fr.callalin.mri.macro.io.IOSettings;

import java.io.Serializable;

/**
 * A macro with additional IO settings.
 * 
 */
public class MacroWithSettings implements Serializable {
	/**
	 * The version number as required by the {@link Serializable} interface.
	 */
	private static final long serialVersionUID = 772712930780525857L;
	/**
	 * This object is the payload of the executeMacro request, so serializing it also writes the
	 * macro text and its settings.
	 */
	private String macro;
	private IOSettings settings;

	public MacroWithSettings(String macro, IOSettings ioSettings) {
		super();
		setMacro(macro);
		setSettings(ioSettings);
	}

	public String getMacro() {
		return macro;
	}

	public void setMacro(String macro) {
		this.macro = macro;
	}

	public IOSettings getSettings() {
		return settings;
	}

	public void setSettings(IOSettings settings) {
		this.settings = settings;
	}

}
