/*
 * Wraps an OME-XML Channel for JSF binding. Each property getter and setter goes straight to the
 * wrapped channel, so form edits change the model object itself. The channel's detector settings,
 * if any, are wrapped once in a DetectorSettingsView when the view is built.
 */
package fr.callalin.mri.wide.managedbean.metadata;

import ome.xml.model.Channel;
import ome.xml.model.enums.AcquisitionMode;
import ome.xml.model.primitives.PositiveInteger;

public class ChannelView {
	
	private Channel channel;
	private DetectorSettingsView detectorSettings;
	
	/**
	 * detectorSettings is created only when the channel has detector settings; otherwise it stays
	 * null until setDetectorSettings is called.
	 */
	public ChannelView(Channel channel){
		setChannel(channel);
		if(getChannel().getDetectorSettings()!= null)
		detectorSettings = new DetectorSettingsView(getChannel().getDetectorSettings());
	}

	public AcquisitionMode getAcquisitionMode() {
		return getChannel().getAcquisitionMode();
	}

	public void setAcquisitionMode(AcquisitionMode acquisitionMode) {
		getChannel().setAcquisitionMode(acquisitionMode);
	}
	
	public Double getPinholeSize() {
		return getChannel().getPinholeSize();
	}

	public void setPinholeSize(Double pinholeSize) {
		getChannel().setPinholeSize(pinholeSize);
	}

	public PositiveInteger getExcitationWavelength() {
		return getChannel().getExcitationWavelength();
	}

	public void setExcitationWavelength(PositiveInteger excitationWavelength) {
		getChannel().setExcitationWavelength(excitationWavelength);
	}

	public PositiveInteger getSamplesPerPixel() {
		return getChannel().getSamplesPerPixel();
	}

	public void setSamplesPerPixel(PositiveInteger samplesPerPixel) {
		getChannel().setSamplesPerPixel(samplesPerPixel);
	}

	public PositiveInteger getEmissionWavelength() {
		return getChannel().getEmissionWavelength();
	}

	public void setEmissionWavelength(PositiveInteger emissionWavelength) {
		getChannel().setEmissionWavelength(emissionWavelength);
	}

	public Channel getChannel() {
		return channel;
	}

	/**
	 * Replaces only the wrapped channel; the existing detectorSettings view is not rebuilt and
	 * still wraps the previous channel's settings.
	 */
	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	

	public DetectorSettingsView getDetectorSettings() {
		return detectorSettings;
	}

	/**
	 * Lets the wrapped settings view be replaced independently of the channel.
	 */
	public void setDetectorSettings(DetectorSettingsView detectorSettings) {
		this.detectorSettings = detectorSettings;
	}


	
	

}
