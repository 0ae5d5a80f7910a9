/*
 * Names one kind of operation as a row of cicero_operation. The id comes from the database on
 * insert, and since there are no accessors, only the provider reads the fields.
 */
package fr.callalin.mri.cicero.imageDatabase.history;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The kind of operation a CiceroAction records.
 */
@Entity
@Table(name = "cicero_operation")
public class CiceroOperation implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Integer id;
    @Column(name = "name")
    private String name;

    public CiceroOperation() {
    }

    /**
     * The no-argument constructor is for the provider; this one sets only the name.
     */
    public CiceroOperation(String name) {
        this.name = name;
    }
}
