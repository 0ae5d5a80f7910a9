// Stand-in for ome.xml.model.Instrument of the OME model (Bio-Formats ome-xml 4.4, schema 2012-06):
// a microscope with its detectors, objectives, light sources, filters and dichroics.
package ome.xml.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Of the five hardware lists, only objectives can be added in this stub, so detectors, light
 * sources, filters and dichroics always stay empty; the real Instrument also has addDetector,
 * addLightSource, addFilter and addDichroic.
 */
public class Instrument extends AbstractOMEModelObject {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	private Microscope microscope;
	private List<Detector> detectorList = new ArrayList<Detector>();
	private List<Objective> objectiveList = new ArrayList<Objective>();
	private List<LightSource> lightSourceList = new ArrayList<LightSource>();
	private List<Filter> filterList = new ArrayList<Filter>();
	private List<Dichroic> dichroicList = new ArrayList<Dichroic>();

	public Microscope getMicroscope() {
		return microscope;
	}

	public void setMicroscope(Microscope microscope) {
		this.microscope = microscope;
	}

	public int sizeOfDetectorList() {
		return detectorList.size();
	}

	public Detector getDetector(int index) {
		return detectorList.get(index);
	}

	public int sizeOfObjectiveList() {
		return objectiveList.size();
	}

	public Objective getObjective(int index) {
		return objectiveList.get(index);
	}

	public boolean addObjective(Objective objective) {
		return objectiveList.add(objective);
	}

	public int sizeOfLightSourceList() {
		return lightSourceList.size();
	}

	public LightSource getLightSource(int index) {
		return lightSourceList.get(index);
	}

	public int sizeOfFilterList() {
		return filterList.size();
	}

	public Filter getFilter(int index) {
		return filterList.get(index);
	}

	public int sizeOfDichroicList() {
		return dichroicList.size();
	}

	public Dichroic getDichroic(int index) {
		return dichroicList.get(index);
	}
}
