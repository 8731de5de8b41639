// Replacement for the outside barcode engine's BarcodeData: one barcode read, with its symbology, value and bounds (image pixels).
package belvira.barcode;

import belvira.LeadRect;

public class BarcodeData {
	private final BarcodeSymbology _symbology;
	private final String _value;
	private LeadRect _bounds;

	BarcodeData(BarcodeSymbology symbology, String value, LeadRect bounds) {
		_symbology = symbology;
		_value = value;
		_bounds = bounds;
	}

	public BarcodeSymbology getSymbology() {
		return _symbology;
	}

	public String getValue() {
		return _value;
	}

	public LeadRect getBounds() {
		return _bounds;
	}

	public void setBounds(LeadRect value) {
		_bounds = value;
	}
}
