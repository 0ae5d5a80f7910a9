package fr.callalin.mri.wide.web.managedbean;

import fr.callalin.mri.wide.managedbean.metadata.ImageView;
import fr.callalin.mri.wide.managedbean.metadata.InstrumentView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ome.xml.model.OME;

/**
 * View of the images and instruments of an OME metadata root. The bean metadataView of the pages
 * is the fuller fr.callalin.mri.wide.managedbean.metadata.MetadataView.
 *
 */
public class MetadataView implements Serializable, Observer
{	
	private OME ome;
	
	private List<ImageView> images;
	
	private List<InstrumentView> instruments;
	
	/**
	 * Constructor with default parameter.
	 * 
	 */
	public MetadataView() 
	{
		
	}
	
	/**
	 * Constructor with full parameter.
	 * 
	 * @param ome
	 * OME
	 */
	public MetadataView(OME ome) 
	{
		this.ome = ome;
		
		// Builds both lists from the given OME right away. The default constructor leaves them to
		// be built on first access.
		this.getImages();
		this.getInstruments();
	}
	
	/**
	 * Get a OME.
	 * 
	 * @return the OME.
	 */
	public OME getOme() 
	{
		return ome;
	}

	/**
	 * Set a ome.
	 * 
	 * @param ome
	 * OME
	 */
	public void setOme(OME ome) 
	{
		// Lists that are already built are not refreshed; they keep the views of the previous OME.
		this.ome = ome;
	}

	/**
	 * Fills the image list from the OME images.
	 */
	private void loadImages()
	{
		// The list must already exist; the getter creates it before calling this.
		images.clear();
		
		// With no OME the list stays empty.
		if (getOme() != null)
		{
			for (int i = 0; i < ome.sizeOfImageList(); i++) 
			{
				ImageView view = new ImageView(ome.getImage(i));
				images.add(view);
			}
		}
	}
	
	/**
	 * Fills the instrument list from the OME instruments.
	 */
	private void loadInstruments()
	{
		instruments.clear();
		
		if (getOme() != null)
		{
			for (int i = 0; i < ome.sizeOfInstrumentList(); i++) 
			{
				InstrumentView view = new InstrumentView(ome.getInstrument(i));
				instruments.add(view);
			}
		}
	}

	/**
	 * @return the images
	 */
	public List<ImageView> getImages()
	{
		// Built once on first access. A non-null list given to setImages is returned as is.
		if (images == null)
		{
			images = new ArrayList<ImageView>();
			loadImages();
		}
		
		return images;
	}

	/**
	 * @param images the images to set
	 */
	public void setImages(List<ImageView> images)
	{
		this.images = images;
	}
	
	/**
	 * @return the instruments
	 */
	public List<InstrumentView> getInstruments()
	{
		// Same lazy rule as getImages.
		if (instruments == null)
		{
			instruments = new ArrayList<InstrumentView>();
			loadInstruments();
		}
		
		return instruments;
	}

	/**
	 * @param instruments the instruments to set
	 */
	public void setInstruments(List<InstrumentView> instruments)
	{
		this.instruments = instruments;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update(Observable o, Object arg)
	{
	}
}
