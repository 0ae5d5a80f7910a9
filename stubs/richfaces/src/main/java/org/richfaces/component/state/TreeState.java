// Stand-in for org.richfaces.component.state.TreeState of RichFaces 3.3 (not served by Maven
// Central): the expanded nodes and the selected node of a tree, kept between requests.
package org.richfaces.component.state;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.richfaces.model.TreeRowKey;

public class TreeState implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Set<TreeRowKey> expanded = new HashSet<TreeRowKey>();
	private TreeRowKey selected;

	public void setSelected(TreeRowKey selected) {
		this.selected = selected;
	}

	public TreeRowKey getSelectedNode() {
		return selected;
	}

	public boolean isExpanded(TreeRowKey key) {
		return expanded.contains(key);
	}

	public void toggle(TreeRowKey key) {
		if (!expanded.remove(key))
			expanded.add(key);
	}

	/**
	 * Opens the node and every node above it.
	 */
	public void expand(TreeRowKey key) {
		for (int i = 1; i <= key.getPath().size(); i++) {
			expanded.add(new TreeRowKey(key.getPath().subList(0, i)));
		}
	}
}
