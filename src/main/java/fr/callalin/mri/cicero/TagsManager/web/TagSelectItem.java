/*
 * A select item whose equality depends only on its value, so items with equal values but different
 * labels count as the same in lists and sets; toString shows value and label joined by " ; ".
 */
package fr.callalin.mri.cicero.TagsManager.web;

import javax.faces.model.SelectItem;

public class TagSelectItem extends SelectItem{

	private static final long serialVersionUID = 7859772443338475477L;

	public TagSelectItem(Object value, String label) {
		super(value, label);
	}


    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return super.getValue() + " ; " + super.getLabel() ;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
    	if (! (obj instanceof TagSelectItem)) {
    		return false ;
    	} else {
        	TagSelectItem item = (TagSelectItem) obj ;
            return getValue().equals(item.getValue());
    	}
    }

    /**
     * Hashes the value alone so it stays consistent with equals.
     */
    public int hashCode() {
        return getValue().hashCode();
    }
}
