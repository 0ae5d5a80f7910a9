// Stand-in for org.richfaces.component.UIToolBar of RichFaces 3.3 (not served by Maven Central): the
// tag rich:toolBar, a bar that shows its children side by side.
package org.richfaces.component;

import java.io.IOException;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIPanel;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@FacesComponent(UIToolBar.COMPONENT_TYPE)
public class UIToolBar extends UIPanel {

	public static final String COMPONENT_TYPE = "org.richfaces.ToolBar";

	@Override
	public void encodeBegin(FacesContext context) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		writer.startElement("div", this);
		writer.writeAttribute("id", getClientId(context), null);
		writer.writeAttribute("class", "rich-toolbar", null);
	}

	@Override
	public void encodeEnd(FacesContext context) throws IOException {
		context.getResponseWriter().endElement("div");
	}
}
