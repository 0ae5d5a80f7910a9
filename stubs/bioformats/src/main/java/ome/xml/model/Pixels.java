// Stand-in for ome.xml.model.Pixels of the OME model (Bio-Formats ome-xml 4.4, schema 2012-06):
// the pixel set of an image: dimension order, pixel type, sizes, physical sizes, channels, planes.
package ome.xml.model;

import java.util.ArrayList;
import java.util.List;

import ome.xml.model.enums.DimensionOrder;
import ome.xml.model.enums.PixelType;
import ome.xml.model.primitives.PositiveFloat;
import ome.xml.model.primitives.PositiveInteger;

/**
 * Keeps only the ID, dimension order, pixel type, sizes, physical sizes, time increment, channels
 * and planes, with just get, add and count for the lists. The OME Pixels also has attributes such
 * as Interleaved and SignificantBits.
 */
public class Pixels extends AbstractOMEModelObject {

	private static final long serialVersionUID = 1L;

	private String id;
	private DimensionOrder dimensionOrder;
	private PixelType type;
	private PositiveInteger sizeX;
	private PositiveInteger sizeY;
	private PositiveInteger sizeZ;
	private PositiveInteger sizeC;
	private PositiveInteger sizeT;
	private PositiveFloat physicalSizeX;
	private PositiveFloat physicalSizeY;
	private PositiveFloat physicalSizeZ;
	private Double timeIncrement;
	private List<Channel> channelList = new ArrayList<Channel>();
	private List<Plane> planeList = new ArrayList<Plane>();

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public DimensionOrder getDimensionOrder() {
		return dimensionOrder;
	}

	public void setDimensionOrder(DimensionOrder dimensionOrder) {
		this.dimensionOrder = dimensionOrder;
	}

	public PixelType getType() {
		return type;
	}

	public void setType(PixelType type) {
		this.type = type;
	}

	public PositiveInteger getSizeX() {
		return sizeX;
	}

	public void setSizeX(PositiveInteger sizeX) {
		this.sizeX = sizeX;
	}

	public PositiveInteger getSizeY() {
		return sizeY;
	}

	public void setSizeY(PositiveInteger sizeY) {
		this.sizeY = sizeY;
	}

	public PositiveInteger getSizeZ() {
		return sizeZ;
	}

	public void setSizeZ(PositiveInteger sizeZ) {
		this.sizeZ = sizeZ;
	}

	public PositiveInteger getSizeC() {
		return sizeC;
	}

	public void setSizeC(PositiveInteger sizeC) {
		this.sizeC = sizeC;
	}

	public PositiveInteger getSizeT() {
		return sizeT;
	}

	public void setSizeT(PositiveInteger sizeT) {
		this.sizeT = sizeT;
	}

	public PositiveFloat getPhysicalSizeX() {
		return physicalSizeX;
	}

	public void setPhysicalSizeX(PositiveFloat physicalSizeX) {
		this.physicalSizeX = physicalSizeX;
	}

	public PositiveFloat getPhysicalSizeY() {
		return physicalSizeY;
	}

	public void setPhysicalSizeY(PositiveFloat physicalSizeY) {
		this.physicalSizeY = physicalSizeY;
	}

	public PositiveFloat getPhysicalSizeZ() {
		return physicalSizeZ;
	}

	public void setPhysicalSizeZ(PositiveFloat physicalSizeZ) {
		this.physicalSizeZ = physicalSizeZ;
	}

	public Double getTimeIncrement() {
		return timeIncrement;
	}

	public void setTimeIncrement(Double timeIncrement) {
		this.timeIncrement = timeIncrement;
	}

	public int sizeOfChannelList() {
		return channelList.size();
	}

	public Channel getChannel(int index) {
		return channelList.get(index);
	}

	public boolean addChannel(Channel channel) {
		return channelList.add(channel);
	}

	public int sizeOfPlaneList() {
		return planeList.size();
	}

	public Plane getPlane(int index) {
		return planeList.get(index);
	}

	/** The plane is linked back to these pixels, its owner. */
	public boolean addPlane(Plane plane) {
		plane.setPixels(this);
		return planeList.add(plane);
	}
}
