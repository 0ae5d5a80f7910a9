/*
 * Pairs a virtual file with a thumbnail image path. Name, id and size are read and written
 * straight through to the linked VirtualFile, so only the path is held here. setName and setSize
 * therefore change the shared VirtualFile object itself.
 */
package fr.callalin.mri.cicero.thumbnails;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.VirtualFile;

import java.io.Serializable;

public class Thumbnail implements Serializable
{
	
	private VirtualFile vFileLink;
	private String path;
	private static final long serialVersionUID = -572031872479626238L;

	public Thumbnail()
	{
		super();
		// Gives the delegating accessors an empty VirtualFile to call on. The two-argument
		// constructor stores whatever it is given, including null.
		vFileLink = new VirtualFile();
	}

	public Thumbnail(VirtualFile vFileLink, String path)
	{
		super();
		this.vFileLink = vFileLink;
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}
	
	public void setPath(String path)
	{
		this.path = path;
	}
	
	public String getName()
	{
		return getVFileLink().getName();
	}
	
	public void setName(String name)
	{
		getVFileLink().setName(name);
	}
	
	public long getId()
	{
		return getVFileLink().getId();
	}
	
	public VirtualFile getVFileLink()
	{
		return vFileLink;
	}

	public void setVFileLink(VirtualFile vFileLink)
	{
		this.vFileLink = vFileLink;
	}
	
	public long getSize()
	{
		return getVFileLink().getSize();
	}
	
	public void setSize(long size)
	{
		getVFileLink().setSize(size);
	}

}
