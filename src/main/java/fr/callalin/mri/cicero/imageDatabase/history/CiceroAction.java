/*
 * JPA entity for the cicero_action table: a named action with a timestamp, a required link to a
 * CiceroOperation, a list of commentaries and two numeric file references. The named queries fetch
 * actions by all, id, name or exact date. Identity and hashing rest on the generated id alone.
 */
package fr.callalin.mri.cicero.imageDatabase.history;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "cicero_action")
@NamedQueries({
    // Each query with a parameter needs it bound by the name shown (:id, :name, :dateAction)
    // before execution.
    @NamedQuery(name = "CiceroAction.findAll", query = "SELECT c FROM CiceroAction c"),
    @NamedQuery(name = "CiceroAction.findById", query = "SELECT c FROM CiceroAction c WHERE c.id = :id"),
    @NamedQuery(name = "CiceroAction.findByName", query = "SELECT c FROM CiceroAction c WHERE c.name = :name"),
    @NamedQuery(name = "CiceroAction.findByDateAction", query = "SELECT c FROM CiceroAction c WHERE c.dateAction = :dateAction")})
public class CiceroAction implements Serializable {
    private static final long serialVersionUID = 1L;
    // Filled by the database on insert through an identity column, so it stays null on a new
    // instance until it is persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "name")
    private String name;
    // TIMESTAMP keeps the time of day, so findByDateAction matches only the exact stored instant.
    @Basic(optional = false)
    @Column(name = "dateAction")
    @Temporal(TemporalType.TIMESTAMP)
    private Date dateAction;
    // Required join on id_operation; persisting without an operation is rejected by the mapping.
    @JoinColumn(name = "id_operation", referencedColumnName = "id")
    @ManyToOne(optional = false)
    private CiceroOperation idOperation;
    // The commentary side owns the link through its idAction field; cascade ALL carries persist,
    // merge and remove from the action to its commentaries.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "idAction")
    private List<CiceroActionCommentary> ciceroActionCommentaryCollection;
    // Primitive long, so an unset reference is stored as 0 rather than null; the same holds for
    // idFilereferencePere.
    @Column(name = "idfilereference")
	private long fileReference;
    @Column(name = "idfilereferencePere")
	private long idFilereferencePere;

    public CiceroAction() {
    }

    public CiceroAction(Integer id) {
        this.id = id;
    }

    public CiceroAction(Integer id, String name, Date dateAction) {
        this.id = id;
        this.name = name;
        this.dateAction = dateAction;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDateAction() {
		return dateAction;
    }

    public void setDateAction(Date dateAction) {
        this.dateAction = dateAction;
    }

    public CiceroOperation getIdOperation() {
        return idOperation;
    }

    public void setIdOperation(CiceroOperation idOperation) {
        this.idOperation = idOperation;
    }

    public List<CiceroActionCommentary> getCiceroActionCommentaryCollection() {
        return ciceroActionCommentaryCollection;
    }

    public void setCiceroActionCommentaryCollection(List<CiceroActionCommentary> ciceroActionCommentaryCollection) {
        this.ciceroActionCommentaryCollection = ciceroActionCommentaryCollection;
    }

    // Uses the id only, matching equals; before persisting, every instance with a null id hashes
    // to 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof CiceroAction)) {
            return false;
        }
        CiceroAction other = (CiceroAction) object;
        // Two instances whose ids are both null fall through to true here.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Text is a fixed class label followed by the id, e.g. "...CiceroAction[id=5]".
        return "fr.callalin.mri.filiation.CiceroAction[id=" + id + "]";
    }

public void setFileReference(long fileReference) {
	this.fileReference = fileReference;
}

public long getFileReference() {
	return fileReference;
}

public void setIdFilereferencePere(long idFilereferencePere) {
	this.idFilereferencePere = idFilereferencePere;
}

public long getIdFilereferencePere() {
	return idFilereferencePere;
}

}
