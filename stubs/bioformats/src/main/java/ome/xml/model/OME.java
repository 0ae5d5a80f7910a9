// Stand-in for ome.xml.model.OME of the OME model (Bio-Formats ome-xml 4.4, schema 2012-06):
// the root: images, instruments and experimenters, named by a UUID.
package ome.xml.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Experimenters cannot be added in this stub, so that list always stays empty; the real OME class
 * has addExperimenter.
 */
public class OME extends AbstractOMEModelObject {

	private static final long serialVersionUID = 1L;

	private String uuid;
	private List<Image> imageList = new ArrayList<Image>();
	private List<Instrument> instrumentList = new ArrayList<Instrument>();
	private List<Experimenter> experimenterList = new ArrayList<Experimenter>();

	public String getUUID() {
		return uuid;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	public int sizeOfImageList() {
		return imageList.size();
	}

	public Image getImage(int index) {
		return imageList.get(index);
	}

	public boolean addImage(Image image) {
		return imageList.add(image);
	}

	public int sizeOfInstrumentList() {
		return instrumentList.size();
	}

	public Instrument getInstrument(int index) {
		return instrumentList.get(index);
	}

	public boolean addInstrument(Instrument instrument) {
		return instrumentList.add(instrument);
	}

	public int sizeOfExperimenterList() {
		return experimenterList.size();
	}

	public Experimenter getExperimenter(int index) {
		return experimenterList.get(index);
	}
}
