// Stand-in for org.richfaces.event.NodeSelectedEvent of RichFaces 3.3 (not served by Maven Central):
// a tree node was selected; the tree's current row is that node while the event is broadcast, in
// the phase of the actions.
package org.richfaces.event;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;
import javax.faces.event.PhaseId;

public class NodeSelectedEvent extends FacesEvent {

	private static final long serialVersionUID = 1L;

	private final Object oldSelection;

	public NodeSelectedEvent(UIComponent tree, Object oldSelection) {
		super(tree);
		this.oldSelection = oldSelection;
		setPhaseId(PhaseId.INVOKE_APPLICATION);
	}

	public Object getOldSelection() {
		return oldSelection;
	}

	@Override
	public boolean isAppropriateListener(FacesListener listener) {
		return false;
	}

	@Override
	public void processListener(FacesListener listener) {
	}
}
