/*
 * Describes a parameter whose name, owner, setting and value are all strings, exposed through
 * getter and setter pairs.
 */
package fr.callalin.mri.deconvolution.database;

public interface Parameter {
	public String getOwner();
	public String getSetting();
	public String getName();
	public void setOwner(String owner);
	public void setSetting(String setting);
	public void setName(String name);
	public String getValue();
	public void setValue(String value);
}
