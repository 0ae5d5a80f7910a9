// Stand-in for org.richfaces.component.html.HtmlTree of RichFaces 3.3 (not served by Maven Central):
// the tree component of the tag rich:tree (see UITree).
package org.richfaces.component.html;

import javax.faces.component.FacesComponent;

import org.richfaces.component.UITree;

@FacesComponent(HtmlTree.COMPONENT_TYPE)
public class HtmlTree extends UITree {

	public static final String COMPONENT_TYPE = "org.richfaces.Tree";
}
