// Stand-in for org.richfaces.component.html.HtmlTreeNode of RichFaces 3.3 (not served by Maven
// Central): the tag rich:treeNode, what each node of its tree shows (the tree renders its children).
package org.richfaces.component.html;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;

import org.richfaces.component.UITree;

@FacesComponent(HtmlTreeNode.COMPONENT_TYPE)
public class HtmlTreeNode extends UIColumn {

	public static final String COMPONENT_TYPE = "org.richfaces.TreeNode";

	public UITree getUITree() {
		UIComponent parent = getParent();
		while (parent != null && !(parent instanceof UITree)) {
			parent = parent.getParent();
		}
		return (UITree) parent;
	}
}
