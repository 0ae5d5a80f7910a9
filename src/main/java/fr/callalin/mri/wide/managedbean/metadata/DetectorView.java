/*
 * Wraps an OME-XML Detector for JSF binding. The same detector is handed to ManufacturerSpecView,
 * so lot number, manufacturer, model and serial number read and write that same object. The
 * detector-specific properties below pass straight through to it, and getTypeList supplies the
 * choices for the detector type.
 */
package fr.callalin.mri.wide.managedbean.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.faces.model.SelectItem;

import ome.xml.model.Detector;
import ome.xml.model.enums.DetectorType;

public class DetectorView extends ManufacturerSpecView {
	
	/**
	 * The detector is held twice, here as a Detector and in the superclass as a ManufacturerSpec;
	 * setDetector updates only this field, so the manufacturer fields keep using the earlier
	 * object.
	 */
	private Detector detector;
	
	public DetectorView(Detector detector){
		super(detector);
		setDetector(detector);
	}
	
	/**
	 * Rebuilt on each call with one entry per DetectorType constant, using name() as the value and
	 * getValue() as the label.
	 */
	public Collection<SelectItem> getTypeList(){
		
		List<SelectItem> list = new ArrayList<SelectItem>();
		
        for(DetectorType d : DetectorType.values())
        	list.add(new SelectItem(d.name(), d.getValue()));
        
        return list;
		
		
	}

	public Detector getDetector() {
		return detector;
	}

	public void setDetector(Detector detector) {
		this.detector = detector;
	}
	
	

	/**
	 * The id is exposed read-only here; no setter is provided.
	 */
	public String getID() {
		return getDetector().getID();
	}
	
	public Double getAmplificationGain() {
		return getDetector().getAmplificationGain();
	}


	public void setAmplificationGain(Double amplificationGain) {
		getDetector().setAmplificationGain(amplificationGain);
	}


	public Double getGain() {
		return getDetector().getGain();
	}


	public void setGain(Double gain) {
		getDetector().setGain(gain);
	}

	public DetectorType getType() {
		return getDetector().getType();
	}


	public void setType(DetectorType type) {
		getDetector().setType(type);
	}


	public Double getZoom() {
		return getDetector().getZoom();
	}


	public void setZoom(Double zoom) {
		getDetector().setZoom(zoom);
	}

	public Double getOffset() {
		return getDetector().getOffset();
	}


	public void setOffset(Double offset) {
		getDetector().setOffset(offset);
	}


	public Double getVoltage() {
		return getDetector().getVoltage();
	}


	public void setVoltage(Double voltage) {
		getDetector().setVoltage(voltage);
	}
	
	

}
