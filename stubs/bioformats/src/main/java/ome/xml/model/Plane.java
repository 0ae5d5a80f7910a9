// Stand-in for ome.xml.model.Plane of the OME model (Bio-Formats ome-xml 4.4, schema 2012-06):
// one plane of a pixel set: its C, Z and T indexes, Z position and hash; linked to its pixels.
package ome.xml.model;

import ome.xml.model.primitives.NonNegativeInteger;

public class Plane extends AbstractOMEModelObject {

	private static final long serialVersionUID = 1L;

	private NonNegativeInteger theZ;
	private NonNegativeInteger theC;
	private NonNegativeInteger theT;
	private Double positionZ;
	private String hashSHA1;
	private Pixels pixels;

	public NonNegativeInteger getTheZ() {
		return theZ;
	}

	public void setTheZ(NonNegativeInteger theZ) {
		this.theZ = theZ;
	}

	public NonNegativeInteger getTheC() {
		return theC;
	}

	public void setTheC(NonNegativeInteger theC) {
		this.theC = theC;
	}

	public NonNegativeInteger getTheT() {
		return theT;
	}

	public void setTheT(NonNegativeInteger theT) {
		this.theT = theT;
	}

	public Double getPositionZ() {
		return positionZ;
	}

	public void setPositionZ(Double positionZ) {
		this.positionZ = positionZ;
	}

	public String getHashSHA1() {
		return hashSHA1;
	}

	public void setHashSHA1(String hashSHA1) {
		this.hashSHA1 = hashSHA1;
	}

	public Pixels getPixels() {
		return pixels;
	}

	public void setPixels(Pixels pixels) {
		this.pixels = pixels;
	}
}
