/*
 * Wraps OME-XML DetectorSettings for JSF binding, with each property read and written straight on
 * the wrapped object. getBinningList also provides the choices for selecting a binning.
 */
package fr.callalin.mri.wide.managedbean.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.faces.model.SelectItem;

import ome.xml.model.DetectorSettings;
import ome.xml.model.enums.Binning;

public class DetectorSettingsView {
	
	/**
	 * Not copied: every setter below writes into this model object.
	 */
	private DetectorSettings detectorSettings;
	
	
	public DetectorSettingsView(DetectorSettings detectorSettings){
		this.detectorSettings = detectorSettings;
	}

	

	public Binning getBinning() {
		return getDetectorSettings().getBinning();
	}

	public void setBinning(Binning binning) {
		getDetectorSettings().setBinning(binning);
	}

	/**
	 * A new list is built on every call, with one entry per Binning constant in declaration order.
	 * The item value is the constant's name() and the label is its getValue() text.
	 */
	public Collection<SelectItem> getBinningList(){
		
		List<SelectItem> list = new ArrayList<SelectItem>();
		
        for(Binning b : Binning.values())
        	list.add(new SelectItem(b.name(), b.getValue()));
        
        return list;
		
		
	}

	public Double getReadOutRate() {
		return getDetectorSettings().getReadOutRate();
	}

	public void setReadOutRate(Double readOutRate) {
		getDetectorSettings().setReadOutRate(readOutRate);
	}

	public Double getGain() {
		return getDetectorSettings().getGain();
	}

	public void setGain(Double gain) {
		getDetectorSettings().setGain(gain);
	}

	public Double getOffset() {
		return getDetectorSettings().getOffset();
	}

	public void setOffset(Double offset) {
		getDetectorSettings().setOffset(offset);
	}

	
	public String getID() {
		return getDetectorSettings().getID();
	}

	public void setID(String iD) {
		getDetectorSettings().setID(iD);
	}

	public Double getVoltage() {
		return getDetectorSettings().getVoltage();
	}

	public void setVoltage(Double voltage) {
		getDetectorSettings().setVoltage(voltage);
	}

	/**
	 * Getter used by every delegating accessor, so a null here fails on any property access.
	 */
	public DetectorSettings getDetectorSettings() {
		return detectorSettings;
	}

	public void setDetectorSettings(DetectorSettings detectorSettings) {
		this.detectorSettings = detectorSettings;
	}
	
	

}
