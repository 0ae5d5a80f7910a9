// Stand-in for org.richfaces.component.UIDropSupport of RichFaces 3.3 (not served by Maven Central):
// the tag rich:dropSupport; what it holds takes drops of the acceptedTypes (separated by commas or
// spaces). A drop submits the form; the dropListener then gets a DropEvent with the dragValue of the
// dragged component and the dropValue of this one, each read in its own row.
package org.richfaces.component;

import java.io.IOException;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.UIPanel;
import javax.faces.component.ContextCallback;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.event.FacesEvent;

import org.richfaces.event.DropEvent;

@FacesComponent(UIDropSupport.COMPONENT_TYPE)
public class UIDropSupport extends UIPanel {

	public static final String COMPONENT_TYPE = "org.richfaces.DropSupport";

	@Override
	public void decode(FacesContext context) {
		if (!context.getExternalContext().getRequestParameterMap().containsKey(getClientId(context)))
			return;
		final Object[] dragValue = new Object[1];
		context.getViewRoot().invokeOnComponent(context, context.getExternalContext().getRequestParameterMap().get("rich.drag"),
				new ContextCallback() {
					public void invokeContextCallback(FacesContext context, UIComponent target) {
						dragValue[0] = ((UIDragSupport) target).getDragValue();
					}
				});
		queueEvent(new DropEvent(this, dragValue[0], getAttributes().get("dropValue")));
	}

	@Override
	public void broadcast(FacesEvent event) {
		super.broadcast(event);
		if (event instanceof DropEvent)
			Rich.invoke(this, "dropListener", DropEvent.class, event);
	}

	@Override
	public void encodeBegin(FacesContext context) throws IOException {
		Rich.writeScript(context);
		ResponseWriter writer = context.getResponseWriter();
		writer.startElement("span", this);
		writer.writeAttribute("id", getClientId(context), null);
		writer.writeAttribute("class", "rich-drop", null);
		writer.writeAttribute("data-accept", String.valueOf(getAttributes().get("acceptedTypes")).replace(',', ' '), null);
		writer.writeAttribute("ondragover", "event.preventDefault()", null);
		writer.writeAttribute("ondrop", "return rich.drop(event, this, this.id)", null);
	}

	@Override
	public void encodeEnd(FacesContext context) throws IOException {
		context.getResponseWriter().endElement("span");
	}
}
