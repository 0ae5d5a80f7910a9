/*
 * Exposes an OME-XML Instrument for display while also extending Instrument itself. The wrapped
 * instrument is kept in a field; only its microscope is copied into this object's inherited state,
 * and getID is overridden to read the wrapped one. The constructor builds one DetectorView per
 * detector and one ObjectiveView per objective, in model index order.
 */
package fr.callalin.mri.wide.managedbean.metadata;

import java.util.ArrayList;
import java.util.List;

import ome.xml.model.Instrument;

public class InstrumentView extends Instrument {
	
	private Instrument instrument;	
	
	private List<DetectorView> detectors;
	private List<ObjectiveView> objectives;

	public InstrumentView(Instrument instrument){
		setInstrument(instrument);
		// Sets the microscope on this object's inherited Instrument state rather than the wrapped
		// one. Inherited getters other than getID and getMicroscope read fields that were never
		// copied here.
		setMicroscope(instrument.getMicroscope());
		for(int i = 0; i < instrument.sizeOfDetectorList(); i++){
			DetectorView detectorView = new DetectorView(instrument.getDetector(i));
			getDetectors().add(detectorView);
		}
		for(int i = 0; i < instrument.sizeOfObjectiveList(); i++){
			ObjectiveView objectiveView = new ObjectiveView(instrument.getObjective(i));
			getObjectives().add(objectiveView);
		}
	}

	
	
	public Instrument getInstrument() {
		return instrument;
	}



	public void setInstrument(Instrument instrument) {
		this.instrument = instrument;
	}



	/**
	 * Created lazily so the constructor can add to it and callers never receive null.
	 */
	public List<DetectorView> getDetectors() {
		if(detectors == null)
			detectors = new ArrayList<DetectorView>();
		
		return detectors;
	}



	public void setDetectors(List<DetectorView> detectors) {
		this.detectors = detectors;
	}


	/**
	 * Overridden so the id comes from the wrapped instrument, since the inherited state never
	 * receives it.
	 */
	@Override
	public String getID(){
		return getInstrument().getID();
	}
	
	public List<ObjectiveView> getObjectives() {
		if(objectives == null)
			objectives = new ArrayList<ObjectiveView>();
		
		return objectives;
	}



	public void setObjectives(List<ObjectiveView> objectives) {
		this.objectives = objectives;
	}
	
	
}
