/*
 * Wraps an OME-XML Image for a metadata form. The constructor builds one ChannelView per channel
 * and one PlaneView per plane of the image's Pixels, in model index order. Sizes, physical sizes,
 * time increment and dimension order pass through to Pixels; ID, name, description and acquisition
 * date pass through to the Image. The null check on Pixels exists only in the constructor, and
 * every Pixels accessor expects Pixels to be present.
 */
package fr.callalin.mri.wide.managedbean.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.faces.model.SelectItem;

import ome.xml.model.Image;
import ome.xml.model.enums.DimensionOrder;
import ome.xml.model.primitives.PositiveFloat;
import ome.xml.model.primitives.PositiveInteger;
import ome.xml.model.primitives.Timestamp;

public class ImageView {
	
	private Image image;
	/**
	 * Both lists are created lazily by their getters, which the constructor also uses to fill
	 * them.
	 */
	private List<ChannelView> channels;	
	private List<PlaneView> planes;
	
	
	/**
	 * If the image has no Pixels, no views are built and the getters later return empty lists. For
	 * example, Pixels with 3 channels and 6 planes give 3 ChannelViews and 6 PlaneViews.
	 */
	public ImageView(Image image){
		setImage(image);	
		if(image.getPixels()!= null){
			for(int i = 0; i< image.getPixels().sizeOfChannelList(); i++){
				ChannelView channelView = new ChannelView(image.getPixels().getChannel(i));
				getChannels().add(channelView);
				
			}
		
			for(int i = 0; i< image.getPixels().sizeOfPlaneList(); i++){
				PlaneView planeView = new PlaneView(image.getPixels().getPlane(i));
				getPlanes().add(planeView);
			}
		}
	}
	
	
	/**
	 * Unlike the binning and detector-type lists, this one uses getValue() as both the value and
	 * the label of each entry; a new list is built per call.
	 */
	public Collection<SelectItem> getDimensionOrderList(){		
		List<SelectItem> list = new ArrayList<SelectItem>();		
        for(DimensionOrder d : DimensionOrder.values())
        	list.add(new SelectItem(d.getValue(), d.getValue()));
        return list;
	}
	
	
	public PositiveInteger getSizeX(){
		return getImage().getPixels().getSizeX();
		
	}
	public void setSizeX(PositiveInteger sizeX){
		getImage().getPixels().setSizeX(sizeX);
	};
	
	public PositiveInteger getSizeY(){
		return getImage().getPixels().getSizeY();
	};
	
	public void setSizeY(PositiveInteger sizeY){
		getImage().getPixels().setSizeY(sizeY);
	};
	
	public PositiveInteger getSizeZ(){
		return getImage().getPixels().getSizeZ();
	};
	
	public void setSizeZ(PositiveInteger sizeZ){
		getImage().getPixels().setSizeZ(sizeZ);
	};
	
	public PositiveInteger getSizeC(){
		return getImage().getPixels().getSizeC();
	};
	
	public void setSizeC(PositiveInteger sizeC){
		getImage().getPixels().setSizeC(sizeC);
	};
	
	public PositiveInteger getSizeT(){
		return getImage().getPixels().getSizeT();
	};
	
	public void setSizeT(PositiveInteger sizeT){
		getImage().getPixels().setSizeT(sizeT);
	};
	
	public PositiveFloat getPhysicalSizeX(){
		return getImage().getPixels().getPhysicalSizeX();
	};
	public void setPhysicalSizeX(PositiveFloat physicalSizeX){
		getImage().getPixels().setPhysicalSizeX(physicalSizeX);
	};
	
	public PositiveFloat getPhysicalSizeY(){
		return getImage().getPixels().getPhysicalSizeY();
	};
	
	public void setPhysicalSizeY(PositiveFloat physicalSizeY){
		getImage().getPixels().setPhysicalSizeY(physicalSizeY);
	};
	
	public PositiveFloat getPhysicalSizeZ(){
		return getImage().getPixels().getPhysicalSizeZ();
	};
	
	public void setPhysicalSizeZ(PositiveFloat physicalSizeZ){
		getImage().getPixels().setPhysicalSizeZ(physicalSizeZ);
	};
	
	/**
	 * A missing increment is shown as 0, and the setter stores the submitted double, so saving the
	 * form unchanged writes 0 where the model had no value.
	 */
	public double getTimeIncrement(){
		if(getImage().getPixels().getTimeIncrement() == null)
			return 0;
		return getImage().getPixels().getTimeIncrement();
	};
	
	public void setTimeIncrement(double timeIncrement){
		getImage().getPixels().setTimeIncrement(timeIncrement);
	};


	public Image getImage() {
		return image;
	}


	public void setImage(Image image) {
		this.image = image;
	}


	/**
	 * Creates the list on first use so callers never receive null.
	 */
	public List<ChannelView> getChannels() {
		if(channels == null){
			channels = new ArrayList<ChannelView>();
		}
		
		return channels;
	}


	public void setChannels(List<ChannelView> channels) {
		this.channels = channels;
	}
	
	

	public List<PlaneView> getPlanes() {
		if(planes == null){
			planes = new ArrayList<PlaneView>();
		}
		
		return planes;
	}


	public void setPlanes(List<PlaneView> planes) {
		this.planes = planes;
	}
	
	
	public DimensionOrder getDimensionOrder(){
		return getImage().getPixels().getDimensionOrder();
	}
	
	public void setDimensionOrder(DimensionOrder value){
		getImage().getPixels().setDimensionOrder(value);
	}
	
	/**
	 * Converts the OME Timestamp to a java.util.Date for date components.
	 */
	public Date getAcquisitionDate(){ 
		return getImage().getAcquisitionDate().asDate();
	}
	
	
	/**
	 * Wraps the submitted Date in a new Timestamp instead of changing the existing one.
	 */
	public void setAcquisitionDate(Date date){
		
		getImage().setAcquisitionDate(new Timestamp(date));
	}
	
	
	public String getID(){ 
		return getImage().getID();
	}
	
	
	public void setID(String id){
		getImage().setID(id);
	}
	
	public String getName(){ 
		return getImage().getName();
	}
	
	
	public void setName(String name){
		getImage().setName(name);
	}
	
	
	public String getDescription(){ 
		return getImage().getDescription();
	}
	
	
	public void setDescription(String description){
		getImage().setDescription(description);
	}
	
	
	

}
