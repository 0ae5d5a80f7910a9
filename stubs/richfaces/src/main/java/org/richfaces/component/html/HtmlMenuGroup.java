// Stand-in for org.richfaces.component.html.HtmlMenuGroup of RichFaces 3.3 (not served by Maven
// Central): the tag rich:menuGroup, a labelled group of menu items inside a drop-down menu.
package org.richfaces.component.html;

import javax.faces.component.FacesComponent;

@FacesComponent(HtmlMenuGroup.COMPONENT_TYPE)
public class HtmlMenuGroup extends HtmlDropDownMenu {

	public static final String COMPONENT_TYPE = "org.richfaces.MenuGroup";
}
