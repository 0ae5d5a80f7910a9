/*
 * Persists a keyword tag with an owner id, and declares named JPQL queries that fetch all tags or
 * look one up by keyword, id or owner. Links to files are kept as FilereferenceTag rows, and
 * identity for equals and hashCode rests only on the generated idTag.
 */
package fr.callalin.mri.cicero.imageDatabase.tags;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Each named query binds one parameter named after the field it compares, for example :keyword in
 * Tags.findByKeyword.
 */
@Entity
@Table(name = "tags")
@NamedQueries({ @NamedQuery(name = "Tags.findAll", query = "SELECT t FROM Tags t"),
                @NamedQuery(name = "Tags.findByKeyword", query = "SELECT t FROM Tags t WHERE t.keyword = :keyword"),
                @NamedQuery(name = "Tags.findByIdTag", query = "SELECT t FROM Tags t WHERE t.idTag = :idTag"),
                @NamedQuery(name = "Tags.findByIdOwner", query = "SELECT t FROM Tags t WHERE t.idOwner = :idOwner") })
public class Tags implements Serializable {
    private static final long serialVersionUID = 1L;
    @Basic(optional = false)
    @Column(name = "keyword")
    private String keyword;
    // An identity column generates this, so a tag built without an id keeps null here until its
    // insert has run.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id_tag")
    private Integer idTag;
    @Basic(optional = false)
    @Column(name = "id_Owner")
    private String idOwner;
    
    // CascadeType.ALL carries persist, merge, remove and refresh from a tag to its link rows, so
    // removing a tag also removes the links that point to it.
    @OneToMany(mappedBy = "tag", cascade = CascadeType.ALL)
    private List<FilereferenceTag> filereferenceTagsList;
    
    

    public Tags() {
    }

    public Tags(Integer idTag) {
        this.idTag = idTag;
    }

    public Tags(Integer idTag, String keyword, String idOwner) {
        this.idTag = idTag;
        this.keyword = keyword;
        this.idOwner = idOwner;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Integer getIdTag() {
        return idTag;
    }

    public void setIdTag(Integer idTag) {
        this.idTag = idTag;
    }

    public String getIdOwner() {
        return idOwner;
    }

    public void setIdOwner(String idOwner) {
        this.idOwner = idOwner;
    }

    @Override
    public int hashCode() {
        // This agrees with equals because only idTag counts, and a null id hashes to 0.
        int hash = 0;
        hash += (idTag != null ? idTag.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // Two instances whose id is not set yet are considered equal
        if (!(object instanceof Tags)) {
            return false;
        }
        Tags other = (Tags) object;
        // Returns false when exactly one id is null or when both are set but differ; for example,
        // ids 7 and 7 pass, and 7 and null fail.
        if ((this.idTag == null && other.idTag != null) || (this.idTag != null && !this.idTag.equals(other.idTag))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.Tags[idTag=" + idTag + "]";
    }

    public void setFilereferenceTagsList(List<FilereferenceTag> filereferenceTagsList) {
        this.filereferenceTagsList = filereferenceTagsList;
    }

    public List<FilereferenceTag> getFilereferenceTagsList() {
        return filereferenceTagsList;
    }
}
