// Stand-in for org.richfaces.component.UIDragSupport of RichFaces 3.3 (not served by Maven Central):
// the tag rich:dragSupport; what it holds can be dragged, carrying its dragType and, to the drop zone
// that accepts the type, its dragValue (see UIDropSupport).
package org.richfaces.component;

import java.io.IOException;

import javax.el.ValueExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIPanel;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@FacesComponent(UIDragSupport.COMPONENT_TYPE)
public class UIDragSupport extends UIPanel {

	public static final String COMPONENT_TYPE = "org.richfaces.DragSupport";

	public Object getDragValue() {
		ValueExpression value = getValueExpression("dragValue");
		return value == null ? null : value.getValue(getFacesContext().getELContext());
	}

	@Override
	public void encodeBegin(FacesContext context) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		writer.startElement("span", this);
		writer.writeAttribute("id", getClientId(context), null);
		writer.writeAttribute("class", "rich-drag", null);
		writer.writeAttribute("draggable", "true", null);
		writer.writeAttribute("ondragstart", "event.dataTransfer.setData('text/plain', this.id + ' " + getAttributes().get("dragType") + "')", null);
	}

	@Override
	public void encodeEnd(FacesContext context) throws IOException {
		context.getResponseWriter().endElement("span");
	}
}
