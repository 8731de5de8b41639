// Replacement for the outside OCR engine's OcrZone: a rectangle of a page (image pixels) to recognize, with its type.
package belvira.ocr;

import belvira.LeadRect;

public class OcrZone {
	private OcrZoneType _zoneType = OcrZoneType.TEXT;
	private LeadRect _bounds = LeadRect.getEmpty();

	public OcrZone() {
	}

	public OcrZoneType getZoneType() {
		return _zoneType;
	}

	public void setZoneType(OcrZoneType value) {
		_zoneType = value;
	}

	public LeadRect getBounds() {
		return _bounds;
	}

	public void setBounds(LeadRect value) {
		_bounds = value;
	}
}
