package fr.callalin.mri.cicero.imageDatabase;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An extension, e.g. "lsm", whose files are images besides those FileExtensionBean knows.
 */
@Entity
@Table(name="image_file_extension")
public class ImageFileExtension implements Serializable {

	private static final long serialVersionUID = -3171377357497236190L;
	private String extension;

	@Id
	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
}
