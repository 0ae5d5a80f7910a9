// Stand-in for org.richfaces.event.DropEvent of RichFaces 3.3 (not served by Maven Central): the
// value of a dragged component was dropped on a drop zone with the zone's value; broadcast in the
// phase of the actions.
package org.richfaces.event;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;
import javax.faces.event.PhaseId;

public class DropEvent extends FacesEvent {

	private static final long serialVersionUID = 1L;

	private final Object dragValue;
	private final Object dropValue;

	public DropEvent(UIComponent dropZone, Object dragValue, Object dropValue) {
		super(dropZone);
		this.dragValue = dragValue;
		this.dropValue = dropValue;
		setPhaseId(PhaseId.INVOKE_APPLICATION);
	}

	public Object getDragValue() {
		return dragValue;
	}

	public Object getDropValue() {
		return dropValue;
	}

	@Override
	public boolean isAppropriateListener(FacesListener listener) {
		return false;
	}

	@Override
	public void processListener(FacesListener listener) {
	}
}
