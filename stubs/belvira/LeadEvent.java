// Replacement for the outside imaging kernel's LeadEvent: the base of the library's events.
package belvira;

import java.util.EventObject;

public class LeadEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public LeadEvent(Object source) {
		super(source);
	}

	public static LeadEvent getEmpty(Object source) {
		return new LeadEvent(source);
	}
}
