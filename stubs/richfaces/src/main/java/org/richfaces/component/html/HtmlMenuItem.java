// Stand-in for org.richfaces.component.html.HtmlMenuItem of RichFaces 3.3 (not served by Maven
// Central): the tag rich:menuItem, a command of a menu labelled by its value.
package org.richfaces.component.html;

import javax.faces.component.FacesComponent;
import javax.faces.component.html.HtmlCommandButton;

@FacesComponent(HtmlMenuItem.COMPONENT_TYPE)
public class HtmlMenuItem extends HtmlCommandButton {

	public static final String COMPONENT_TYPE = "org.richfaces.MenuItem";

	public HtmlMenuItem() {
		setStyleClass("rich-menu-item");
	}
}
