// Stand-in for org.richfaces.component.html.HtmlDropDownMenu of RichFaces 3.3 (not served by Maven
// Central): the tag rich:dropDownMenu, a label (value) that opens the list of its children.
package org.richfaces.component.html;

import java.io.IOException;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIOutput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@FacesComponent(HtmlDropDownMenu.COMPONENT_TYPE)
public class HtmlDropDownMenu extends UIOutput {

	public static final String COMPONENT_TYPE = "org.richfaces.DropDownMenu";

	public HtmlDropDownMenu() {
		setRendererType(null);
	}

	public void setLabelClass(String labelClass) {
		getStateHelper().put("labelClass", labelClass);
	}

	public String getLabelClass() {
		return (String) getStateHelper().get("labelClass");
	}

	@Override
	public void encodeBegin(FacesContext context) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		// A details element opens the list on a click here, whereas RichFaces opens it on mouse
		// over by default and draws it through a renderer.
		writer.startElement("details", this);
		writer.writeAttribute("id", getClientId(context), null);
		writer.writeAttribute("class", "rich-ddmenu", null);
		writer.startElement("summary", this);
		writer.writeAttribute("class", "rich-ddmenu-label " + (getLabelClass() == null ? "" : getLabelClass()), null);
		writer.writeText(getValue(), null);
		writer.endElement("summary");
		writer.startElement("div", this);
		writer.writeAttribute("class", "rich-ddmenu-list", null);
	}

	@Override
	public void encodeEnd(FacesContext context) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		writer.endElement("div");
		writer.endElement("details");
	}
}
