/*
 * Stores a named comment against one history action. Field annotations give field access, and the
 * id_action foreign key points at the action's id column. Many comments may reference the same
 * action.
 */
package fr.callalin.mri.cicero.imageDatabase.history;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A named comment on an action of the history; owns the link to its action.
 */
@Entity
@Table(name = "cicero_action_commentary")
public class CiceroActionCommentary implements Serializable {
    private static final long serialVersionUID = 1L;
    // IDENTITY leaves id null until the database assigns it on insert.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Integer id;
    @Column(name = "name")
    private String name;
    @Column(name = "commentary")
    private String commentary;
    /**
     * No cascade is declared, so the action must already be persisted, or be persisted in the same
     * transaction, before this comment is flushed.
     */
    @JoinColumn(name = "id_action", referencedColumnName = "id")
    @ManyToOne
    private CiceroAction idAction;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCommentary() {
        return commentary;
    }

    public void setCommentary(String commentary) {
        this.commentary = commentary;
    }

    public CiceroAction getIdAction() {
        return idAction;
    }

    /**
     * This side owns the join column, so setting another action here moves the comment to that
     * action when it is flushed.
     */
    public void setIdAction(CiceroAction idAction) {
        this.idAction = idAction;
    }
}
