// Stand-in for org.richfaces.component.html.HtmlInplaceInput of RichFaces 3.3 (not served by Maven
// Central): the tag rich:inplaceInput, a text field drawn as plain text until it is clicked; a change
// submits its form, also on Enter.
package org.richfaces.component.html;

import javax.faces.component.FacesComponent;
import javax.faces.component.html.HtmlInputText;

@FacesComponent(HtmlInplaceInput.COMPONENT_TYPE)
public class HtmlInplaceInput extends HtmlInputText {

	public static final String COMPONENT_TYPE = "org.richfaces.InplaceInput";

	public HtmlInplaceInput() {
		setStyleClass("rich-inplace");
		setOnchange("this.form.submit()");
		// Enter ends the edit, as a click elsewhere does, instead of pressing the form's first button
		setOnkeydown("if (event.key == 'Enter') { this.blur(); return false; }");
	}
}
