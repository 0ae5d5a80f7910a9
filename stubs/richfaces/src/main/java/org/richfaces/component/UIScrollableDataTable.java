// Stand-in for org.richfaces.component.UIScrollableDataTable of RichFaces 3.3 (not served by Maven
// Central): a table over a list (value, var) whose row keys are the row indexes. Each row has a check
// box; the checked rows are the keys of the SimpleSelection bound to selection, and the script of
// onselectionchange runs when a box changes. The columns are the child h:column components.
package org.richfaces.component;

import java.io.IOException;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.richfaces.model.selection.SimpleSelection;

@FacesComponent(UIScrollableDataTable.COMPONENT_TYPE)
public class UIScrollableDataTable extends UIData {

	public static final String COMPONENT_TYPE = "org.richfaces.ScrollableDataTable";

	public UIScrollableDataTable() {
		// In this stub the table draws itself with no renderer, whereas RichFaces renders it
		// through a separate renderer class.
		setRendererType(null);
	}

	public void setRowKey(Object key) {
		setRowIndex((Integer) key);
	}

	private SimpleSelection getSelection() {
		return (SimpleSelection) getAttributes().get("selection");
	}

	@Override
	public void decode(FacesContext context) {
		// Rows are chosen here through posted check boxes, whereas RichFaces selects them by
		// clicking the rows.
		String[] checked = context.getExternalContext().getRequestParameterValuesMap().get(getClientId(context) + ":selection");
		SimpleSelection selection = getSelection();
		if (selection == null)
			return;
		selection.clear();
		for (int i = 0; checked != null && i < checked.length; i++) {
			selection.addKey(Integer.valueOf(checked[i]));
		}
	}

	@Override
	public boolean getRendersChildren() {
		return true;
	}

	@Override
	public void encodeBegin(FacesContext context) throws IOException {
		setDataModel(null);
		setRowIndex(-1);
		ResponseWriter writer = context.getResponseWriter();
		writer.startElement("table", this);
		writer.writeAttribute("id", getClientId(context), null);
		writer.writeAttribute("class", "rich-sdt", null);
		writer.startElement("thead", this);
		writer.startElement("tr", this);
		writer.startElement("th", this);
		writer.endElement("th");
		for (UIComponent column : getChildren()) {
			if (column instanceof UIColumn && column.isRendered()) {
				writer.startElement("th", this);
				if (column.getFacet("header") != null)
					column.getFacet("header").encodeAll(context);
				writer.endElement("th");
			}
		}
		writer.endElement("tr");
		writer.endElement("thead");
	}

	@Override
	public void encodeChildren(FacesContext context) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		String name = getClientId(context) + ":selection";
		Object onchange = getAttributes().get("onselectionchange");
		SimpleSelection selection = getSelection();
		writer.startElement("tbody", this);
		// Every row is written in one pass, without the scrolling and on-demand row loading that
		// RichFaces gives this table.
		for (int row = 0; row < getRowCount(); row++) {
			setRowIndex(row);
			boolean selected = selection != null && selection.isSelected(row);
			writer.startElement("tr", this);
			writer.writeAttribute("class", selected ? "rich-sdt-row rich-sdt-row-selected" : "rich-sdt-row", null);
			writer.startElement("td", this);
			writer.startElement("input", this);
			writer.writeAttribute("type", "checkbox", null);
			writer.writeAttribute("name", name, null);
			writer.writeAttribute("value", String.valueOf(row), null);
			if (selected)
				writer.writeAttribute("checked", "checked", null);
			if (onchange != null)
				writer.writeAttribute("onchange", onchange, null);
			writer.endElement("input");
			writer.endElement("td");
			for (UIComponent column : getChildren()) {
				if (column instanceof UIColumn && column.isRendered()) {
					writer.startElement("td", this);
					for (UIComponent child : column.getChildren()) {
						child.encodeAll(context);
					}
					writer.endElement("td");
				}
			}
			writer.endElement("tr");
		}
		setRowIndex(-1);
		writer.endElement("tbody");
	}

	@Override
	public void encodeEnd(FacesContext context) throws IOException {
		context.getResponseWriter().endElement("table");
	}
}
