package fr.callalin.mri.wide.managedbean.metadata;

import ome.xml.model.Plane;

/**
 * 
 * Plane element view
 * 
 */
public class PlaneView extends Plane {

	private Plane plane;

	/**
	 * @param plane
	 *            the plane whose values are copied
	 */
	public PlaneView(Plane plane) {
		// plane must be non-null. Only the hash, TheZ, TheC, TheT and PositionZ are copied; other
		// fields stay unset.
		this.plane = plane;
		this.setHashSHA1(this.plane.getHashSHA1());
		this.setTheZ(this.plane.getTheZ());
		this.setTheC(this.plane.getTheC());
		this.setTheT(this.plane.getTheT());
		this.setPositionZ(this.plane.getPositionZ());
	}

}
