// Stand-in for org.richfaces.model.selection.SimpleSelection of RichFaces 3.3 (not served by Maven
// Central): the row keys selected in a table.
package org.richfaces.model.selection;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class SimpleSelection implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Set<Object> keys = new LinkedHashSet<Object>();

	public void addKey(Object rowKey) {
		keys.add(rowKey);
	}

	public void removeKey(Object rowKey) {
		keys.remove(rowKey);
	}

	public void clear() {
		keys.clear();
	}

	public Iterator<Object> getKeys() {
		return keys.iterator();
	}

	public boolean isSelected(Object rowKey) {
		return keys.contains(rowKey);
	}
}
