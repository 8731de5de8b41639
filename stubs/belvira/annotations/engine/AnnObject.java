// Replacement for the outside annotations engine's AnnObject: an annotation with its bounds (document units, 1/720 inch).
package belvira.annotations.engine;

import belvira.LeadRectD;

public class AnnObject {
	private LeadRectD _rect = LeadRectD.getEmpty();

	public AnnObject() {
	}

	public LeadRectD getRect() {
		return _rect;
	}

	public void setRect(LeadRectD value) {
		_rect = value != null ? value : LeadRectD.getEmpty();
	}
}
