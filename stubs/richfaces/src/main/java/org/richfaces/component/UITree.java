// Stand-in for org.richfaces.component.UITree of RichFaces 3.3 (not served by Maven Central): a tree
// over a TreeNode model (attribute value, with var for the node's data). The nodes that are shown,
// the open ones and their children, are the rows of a UIData, so the child rich:treeNode and what it
// holds decode, validate and render per node. A click on a node's label selects it (the attributes
// stateAdvisor and adviseNodeSelected are asked while rendering, nodeSelectListener gets a
// NodeSelectedEvent), a click on its handle opens or closes it; componentState holds the TreeState.
package org.richfaces.component;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.event.FacesEvent;
import javax.faces.model.DataModel;
import javax.faces.model.ListDataModel;

import org.richfaces.component.state.TreeState;
import org.richfaces.component.state.TreeStateAdvisor;
import org.richfaces.event.NodeSelectedEvent;
import org.richfaces.model.TreeNode;
import org.richfaces.model.TreeRowKey;

public abstract class UITree extends UIData {

	private transient List<TreeNode> nodes;
	private transient DataModel model;

	public UITree() {
		// The tree draws itself here, without the separate renderer that RichFaces uses for it.
		setRendererType(null);
	}

	@Override
	protected DataModel getDataModel() {
		if (model == null) {
			nodes = new ArrayList<TreeNode>();
			List<Object> data = new ArrayList<Object>();
			TreeNode root = (TreeNode) getValue();
			if (root != null)
				addShownChildren(root, data);
			model = new ListDataModel<Object>(data);
		}
		return model;
	}

	@Override
	protected void setDataModel(DataModel dataModel) {
		model = dataModel;
	}

	private void addShownChildren(TreeNode parent, List<Object> data) {
		for (Iterator<Map.Entry<Object, TreeNode>> children = parent.getChildren(); children.hasNext();) {
			TreeNode child = children.next().getValue();
			nodes.add(child);
			data.add(child.getData());
			if (isOpened(child))
				addShownChildren(child, data);
		}
	}

	private boolean isOpened(TreeNode node) {
		if (node.isLeaf())
			return false;
		TreeStateAdvisor advisor = (TreeStateAdvisor) getAttributes().get("stateAdvisor");
		Boolean advice = advisor == null ? null : advisor.adviseNodeOpened(this);
		return advice != null ? advice : state().isExpanded((TreeRowKey) getTreeNodeRowKey(node));
	}

	private boolean isSelected() {
		TreeStateAdvisor advisor = (TreeStateAdvisor) getAttributes().get("stateAdvisor");
		Boolean advice = advisor == null ? null : advisor.adviseNodeSelected(this);
		Boolean method = (Boolean) Rich.invoke(this, "adviseNodeSelected", UITree.class, this);
		if (Boolean.FALSE.equals(advice) || Boolean.FALSE.equals(method))
			return false;
		if (Boolean.TRUE.equals(advice) || Boolean.TRUE.equals(method))
			return true;
		return getRowKey().equals(state().getSelectedNode());
	}

	/**
	 * The state bound to componentState, made and set there on first use.
	 */
	private TreeState state() {
		TreeState state = (TreeState) getAttributes().get("componentState");
		if (state == null) {
			state = new TreeState();
			if (getValueExpression("componentState") != null)
				getValueExpression("componentState").setValue(getFacesContext().getELContext(), state);
			else
				getAttributes().put("componentState", state);
		}
		return state;
	}

	/**
	 * The key of the node of the current row, null outside the rows.
	 */
	public Object getRowKey() {
		return getRowIndex() < 0 ? null : getTreeNodeRowKey(nodes.get(getRowIndex()));
	}

	/**
	 * The keys under which the node and the nodes above it sit in their parents; null for no node.
	 */
	public Object getTreeNodeRowKey(TreeNode node) {
		if (node == null)
			return null;
		List<Object> path = new ArrayList<Object>();
		for (TreeNode child = node, parent = node.getParent(); parent != null; child = parent, parent = parent.getParent()) {
			for (Iterator<Map.Entry<Object, TreeNode>> entries = parent.getChildren(); entries.hasNext();) {
				Map.Entry<Object, TreeNode> entry = entries.next();
				if (entry.getValue().equals(child))
					path.add(0, entry.getKey());
			}
		}
		return new TreeRowKey(path);
	}

	public TreeNode getModelTreeNode(Object rowKey) {
		TreeNode node = (TreeNode) getValue();
		for (Object key : ((TreeRowKey) rowKey).getPath()) {
			node = node.getChild(key);
		}
		return node;
	}

	public void queueNodeExpand(TreeRowKey rowKey) {
		if (rowKey != null)
			state().expand(rowKey);
	}

	@Override
	public void decode(FacesContext context) {
		Map<String, String> parameters = context.getExternalContext().getRequestParameterMap();
		String toggle = parameters.get(getClientId(context) + ":toggle");
		String select = parameters.get(getClientId(context) + ":select");
		if (toggle != null) {
			setRowIndex(Integer.parseInt(toggle));
			if (isRowAvailable())
				state().toggle((TreeRowKey) getRowKey());
		}
		if (select != null) {
			setRowIndex(Integer.parseInt(select));
			if (isRowAvailable()) {
				Object oldSelection = state().getSelectedNode();
				state().setSelected((TreeRowKey) getRowKey());
				queueEvent(new NodeSelectedEvent(this, oldSelection));
			}
		}
		setRowIndex(-1);
	}

	@Override
	public void broadcast(FacesEvent event) {
		super.broadcast(event);
		if (event instanceof NodeSelectedEvent)
			Rich.invoke(this, "nodeSelectListener", NodeSelectedEvent.class, event);
	}

	@Override
	public boolean getRendersChildren() {
		return true;
	}

	@Override
	public void encodeBegin(FacesContext context) throws IOException {
		setDataModel(null);
		setRowIndex(-1);
		Rich.writeScript(context);
		ResponseWriter writer = context.getResponseWriter();
		writer.startElement("div", this);
		writer.writeAttribute("id", getClientId(context), null);
		writer.writeAttribute("class", "rich-tree", null);
	}

	@Override
	public void encodeChildren(FacesContext context) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		String id = getClientId(context);
		for (int row = 0; row < getRowCount(); row++) {
			setRowIndex(row);
			TreeNode node = nodes.get(row);
			writer.startElement("div", this);
			writer.writeAttribute("class", isSelected() ? "rich-tree-node rich-tree-node-selected" : "rich-tree-node", null);
			writer.writeAttribute("style", "padding-left:" + (((TreeRowKey) getRowKey()).getPath().size() - 1) * 16 + "px", null);
			writer.startElement("span", this);
			writer.writeAttribute("class", "rich-tree-node-handle", null);
			if (!node.isLeaf()) {
				// Opening or closing a node always submits the whole form here, as RichFaces does
				// only with switchType server; its default switchType is ajax.
				writer.writeAttribute("onclick", "return rich.submit(this, '" + id + ":toggle', '" + row + "')", null);
				writer.write(row + 1 < getRowCount() && nodes.get(row + 1).getParent() == node ? "\u25BE" : "\u25B8");
			}
			writer.endElement("span");
			writer.startElement("span", this);
			writer.writeAttribute("class", "rich-tree-node-text", null);
			// Selecting a node likewise always posts the whole form, with no Ajax request as
			// RichFaces sends by default.
			writer.writeAttribute("onclick", "if (event.target.tagName != 'INPUT') return rich.submit(this, '" + id + ":select', '" + row + "')", null);
			for (UIComponent column : getChildren()) {
				if (column instanceof UIColumn && column.isRendered()) {
					for (UIComponent child : column.getChildren()) {
						child.encodeAll(context);
					}
				}
			}
			writer.endElement("span");
			writer.endElement("div");
		}
		setRowIndex(-1);
	}

	@Override
	public void encodeEnd(FacesContext context) throws IOException {
		context.getResponseWriter().endElement("div");
	}
}
