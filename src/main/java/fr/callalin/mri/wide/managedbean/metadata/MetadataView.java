package fr.callalin.mri.wide.managedbean.metadata;

import fr.callalin.mri.wide.managedbean.MetadataManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.ViewScoped;

import ome.xml.model.OME;

/**
 * 
 * Metadata root element view
 * 
 */
@ManagedBean
@ViewScoped
public class MetadataView implements Serializable, Observer {

	/**
	 * Stays null until update runs or the OME constructor is used; the load methods then leave
	 * both lists empty.
	 */
	private OME ome;
	@ManagedProperty("#{metadataManager}")
	private MetadataManager metadataManager;

	/* Elements view */

	private List<ImageView> images;
	private List<InstrumentView> instruments;

	/**
	 * Constructor
	 * */
	public MetadataView() {
	}

	/**
	 * Registers this view with the injected manager, so update rebuilds the lists whenever it
	 * notifies. The OME constructor never runs this.
	 */
	@PostConstruct
	public void init() {
		getMetadataManager().addObserver(this);
	}

	/**
	 * Constructor
	 * 
	 * @param ome metadata
	 * */
	public MetadataView(OME ome) {
		this.ome = ome;
		// The getters build the lists lazily, so these calls fill them from the given ome. ome
		// must be set first.
		getImages();
		getInstruments();
	}

	/**
	 * @return the ome
	 */
	public OME getOme() {
		return ome;
	}

	/**
	 * @param ome
	 *            the ome to set
	 */
	public void setOme(OME ome) {
		this.ome = ome;
	}

	/**
	 * Rebuilds the image views from the current metadata.
	 * */
	private void loadImages() {
		// Requires images to be non-null, as getImages creates it first. Clearing and refilling
		// keeps the same list instance.
		images.clear();
		if (this.getOme() != null) {
			for (int i = 0; i < ome.sizeOfImageList(); i++) {
				ImageView imageView = new ImageView(ome.getImage(i));
				images.add(imageView);
			}
		}
	}

	/**
	 * Rebuilds the instrument views from the current metadata.
	 * */
	private void loadInstruments() {
		instruments.clear();
		if (this.getOme() != null) {
			for (int i = 0; i < ome.sizeOfInstrumentList(); i++) {
				InstrumentView instrumentView = new InstrumentView(ome.getInstrument(i));
				instruments.add(instrumentView);
			}
		}
	}

	/**
	 * @return the images
	 */
	public List<ImageView> getImages() {
		if (images == null) {
			images = new ArrayList<ImageView>();
			loadImages();
		}
		return images;
	}

	/**
	 * @param images
	 *            the images to set
	 */
	public void setImages(List<ImageView> images) {
		this.images = images;
	}

	/**
	 * @return the instruments
	 */
	public List<InstrumentView> getInstruments() {
		if (instruments == null) {
			instruments = new ArrayList<InstrumentView>();
			loadInstruments();
		}
		return instruments;
	}

	/**
	 * @param instruments
	 *            the instruments to set
	 */
	public void setInstruments(List<InstrumentView> instruments) {
		this.instruments = instruments;
	}

	@Override
	public void update(final Observable observable, final Object arg) {

		// The load methods read ome, so the fresh metadata must be stored before the rebuild.
		setOme(getMetadataManager().getOmeMetadata());

		// The getters create the lists when no page has read them yet.
		getImages();
		getInstruments();
		loadImages();
		loadInstruments();

	}

	/**
	 * @return the metadataManager
	 */
	public MetadataManager getMetadataManager() {
		return metadataManager;
	}

	/**
	 * @param metadataManager
	 *            the metadataManager to set
	 */
	public void setMetadataManager(MetadataManager metadataManager) {
		this.metadataManager = metadataManager;
	}

}
