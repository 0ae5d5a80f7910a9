/*
 * Persists Excel file entries in their own table and lazily builds the ExcelFile wrapper for a
 * loaded entity.
 */
package fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.ExcelFile;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table (name="virtual_excel_file")
public class ExcelFileEntity extends FileEntity {

    private static final long serialVersionUID = 5016189762871589307L;

    @Transient
    public FilesystemItem getWrapper() {

        // Built on first request only, then linked back to this entity; @Transient keeps the
        // wrapper out of the mapping.
        if (wrapper == null) {
            wrapper = new ExcelFile();
            wrapper.getData().setEntity(this);
        }

        return wrapper;

    }


}
