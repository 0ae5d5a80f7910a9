/*
 * Maps one row of the filereference_tags table, pairing one file reference with one tag, so a file
 * can carry many tags and a tag can label many files through many such rows. The tag field is the
 * side that Tags.filereferenceTagsList names in its mappedBy, so the link column is written from
 * here.
 */
package fr.callalin.mri.cicero.imageDatabase.tags;

import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "filereference_tags")
public class FilereferenceTag implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The database identity column fills this on insert; until then it holds the int default 0.
     */
    @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id_filereference_tags")
    private int idFilereferenceTags;
    
    @ManyToOne
    @JoinColumn(name = "idfilereference")
    private FileReference fileReference;
    
    @ManyToOne
    @JoinColumn(name = "idtags")
    private Tags tag;
   

    public int getIdFilereferenceTags() {
        return idFilereferenceTags;
    }

    public void setIdFilereferenceTags(int idFilereferenceTags) {
        this.idFilereferenceTags = idFilereferenceTags;
    }

    public FileReference getFileReference() {
        return fileReference;
    }

    public void setFileReference(FileReference fileReference) {
        this.fileReference = fileReference;
    }

    public Tags getTag() {
        return tag;
    }

    public void setTag(Tags tag) {
        this.tag = tag;
    }
}
