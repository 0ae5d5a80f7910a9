// Stand-in for org.richfaces.model.TreeRowKey of RichFaces 3.3 (not served by Maven Central): the path
// of child keys that leads from the root of a tree model to one of its nodes.
package org.richfaces.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TreeRowKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Object> path;

	public TreeRowKey(List<Object> path) {
		this.path = new ArrayList<Object>(path);
	}

	public List<Object> getPath() {
		return path;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TreeRowKey && ((TreeRowKey) o).path.equals(path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		for (Object key : path) {
			s.append(s.length() == 0 ? "" : ":").append(key);
		}
		return s.toString();
	}
}
