/*
 * Supplies an image viewer page with data about one image, chosen by imageId. After construction
 * it looks up the metadata and file services through JNDI. The file entity and its metadata are
 * loaded on first access and kept for the life of the view, so imageId must be set before the
 * first getter that needs them. Channel labels for a series come from that metadata, and the host
 * part of the current request URL is also exposed.
 */
package fr.callalin.mri.wide.viewer.managedbean;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;
import fr.callalin.mri.service.imageDatabase.MetadataService;
import fr.callalin.mri.service.virtualfileSystem.VirtualFileSystemService;
import fr.callalin.mri.util.logging.LoggingUtil;
import fr.callalin.mri.wide.web.managedbean.MetadataView;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;

@ManagedBean
@ViewScoped
public class ViewerBean implements Serializable {
	
	
	private static final long serialVersionUID = -1504136827926788235L;
	private long imageId;
	private int serie;
	private FileEntity fileEntity;
	private MetadataService metadataService;
	private VirtualFileSystemService fileService;

	private InitialContext context;
	private MetadataView metadata;
	private List<String> channels;

	public MetadataView getMetadata() {
		// Metadata is fetched once per view through the file entity's reference and cached.
		if (this.metadata == null) {
			this.metadata = new MetadataView(this.metadataService.getMetadata(this.getFileEntity().getFileReference()));
		}		
		return metadata;
	}

		
	/**
	 * One channel with 3 samples per pixel gives ["-0", "-1", "-2"], and two channels give ["-0",
	 * "-1"]. The list is also stored in the field that the no-argument getter returns.
	 */
	public List<String> getChannels(int index) {
		this.channels = new ArrayList<String>();
		int nbChannels = getMetadata().getImages().get(index).getChannels().size();
		if (nbChannels == 1 && getMetadata().getImages().get(index).getChannels().get(0).getSamplesPerPixel() != null)
			nbChannels = getMetadata().getImages().get(index).getChannels().get(0).getSamplesPerPixel().getValue();
		for (int i = 0; i < nbChannels; i++) {
			this.channels.add("-" + i);
		}
		return channels;
	}
	

	@PostConstruct
	public void initialize() {
		// If either lookup fails, the error is logged and the service fields stay null.
		try {
			this.context = new InitialContext();
			this.metadataService = (MetadataService) this.context.lookup(MetadataService.class.getName());
			this.fileService = (VirtualFileSystemService) this.context.lookup(VirtualFileSystemService.class.getName());
		} catch (NamingException e) {
			LoggingUtil.getLoggerFor(this).warning(LoggingUtil.getMessageAndStackTrace(e));
		}
	}
	
	public long getImageId() {
		return imageId;
	}

	public void setImageId(long imageId) {
		this.imageId = imageId;
	}

	public String getDomainName() {
		HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
		try {
			URL url = new URL(request.getRequestURL().toString());
			String domainName = url.getHost();
			// getPort() is -1 when the URL has no explicit port
			if (url.getPort() != -1)
				domainName += ":"  + url.getPort(); 
		    return domainName;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "";
		}
	}

	public FileEntity getFileEntity() {
		// The entity is loaded from imageId on first call and reused afterwards.
		if (this.fileEntity == null) {
			this.setFileEntity(this.fileService.getFileEntity(this.getImageId()));
		}
		return fileEntity;
	}

	public String getImageFolder () {
		// A link "slides/a/b.ndpi" gives "slides/a/".
		return new File(this.getFileEntity().getFileReference().getLink()).getParent() + "/";	
	}
	
	public void setFileEntity(FileEntity fileEntity) {
		this.fileEntity = fileEntity;
	}

	public int getSerie() {
		return serie;
	}

	public void setSerie(int serie) {
		this.serie = serie;
	}

	public List<String> getChannels() {
		return channels;
	}

	public void setChannels(List<String> channels) {
		this.channels = channels;
	}


}
