/*
 * Key of a plane made of three NonNegativeInteger indices, theC, theZ and theT, plus a pixels
 * string, each set through its own setter. equals and hashCode read all four fields without null
 * checks, so every field must be set before a key is compared or hashed.
 */
package fr.callalin.mri.wide.ome;

import java.io.Serializable;

import ome.xml.model.primitives.NonNegativeInteger;

public class PlanePK implements Serializable
{
	private NonNegativeInteger theC;
	private NonNegativeInteger theZ;
	private NonNegativeInteger theT;
	private String             pixels;
	
	@Override
	public boolean equals(Object other) 
	{
		if (other == this) {return true;}
		if (!(other instanceof PlanePK)) {return false;}
		PlanePK pk = (PlanePK) other;
		if (!theC.equals(pk.theC)) {return false;}
		if (!theZ.equals(pk.theZ)) {return false;}
		if (!theT.equals(pk.theT)) {return false;}
		if (!pixels.equals(pk.pixels)) {return false;}
		
		return true;
	}
	
	@Override
	public int hashCode() 
	{
		// Summing the four hashes keeps equal keys on equal hashes, but addition ignores order, so
		// swapping the objects held in theC and theZ gives the same hash.
		return pixels.hashCode() + theC.hashCode() + theZ.hashCode() + theT.hashCode();
	}

	public NonNegativeInteger getTheC() 
	{
		return theC;
	}

	public void setTheC(NonNegativeInteger theC) 
	{
		this.theC = theC;
	}

	public NonNegativeInteger getTheZ() 
	{
		return theZ;
	}

	public void setTheZ(NonNegativeInteger theZ) 
	{
		this.theZ = theZ;
	}

	public NonNegativeInteger getTheT() 
	{
		return theT;
	}

	public void setTheT(NonNegativeInteger theT) 
	{
		this.theT = theT;
	}

	public String getPixels() 
	{
		return pixels;
	}

	public void setPixels(String pixels) 
	{
		this.pixels = pixels;
	}
}
