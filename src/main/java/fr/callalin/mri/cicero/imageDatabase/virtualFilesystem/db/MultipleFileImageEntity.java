/*
 * Persists an image made of several files in virtual_multiple_file_image and exposes it through a
 * MultipleFileImage wrapper. parseFile reads the linked file under the fileserver root with
 * NDFormatParser. It marks the entity as a mosaic when any stage name has the row/column form, and
 * isMosaic reports that flag.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db;

import fr.callalin.mri.cicero.config.CiceroConfig;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.MultipleFileImage;
import fr.callalin.mri.compositeFile.NDFormatParser;

import java.io.File;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="virtual_multiple_file_image")
public class MultipleFileImageEntity extends ImageFileEntity {
	private static final long serialVersionUID = 2826578548382270404L;

	@Override
    @Transient
    public FilesystemItem getWrapper() {
    	if (this.wrapper == null) {
            this.wrapper = new MultipleFileImage();
            this.wrapper.getData().setEntity(this);
    	}
    	return this.wrapper;
    }

    @Override
    public boolean isMosaic() {
        // Null counts as false, so an entity never parsed reports that it is not a mosaic.
        return this.isMosaic != null && this.isMosaic;
    }

    /**
     * Only ever sets the flag to true and never clears it. Example: stages Row1_Col2 and Center
     * give true, while stages Center and Edge leave the flag unchanged.
     */
    public void parseFile() {
        File file = new File(CiceroConfig.newInstance().getFileserverRoot() + '/' + this.getFileReference().getLink());
        NDFormatParser parser = new NDFormatParser(file);
        // stage names of the form RowN_ColM indicate a mosaic acquisition
        for (String stage : parser.getStages()) {
            // matches tests the whole name, so Row1_Col2_extra does not count.
            if (stage.matches("Row[0-9]+_Col[0-9]+"))
            	this.isMosaic = true;
        }
    }
    
}
