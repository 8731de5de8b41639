// Replacement for the outside barcode engine's BarcodeEngine: gives the reader that hands on to ZXing.
package belvira.barcode;

public class BarcodeEngine {
	private final BarcodeReader _reader = new BarcodeReader();

	public BarcodeEngine() {
	}

	public BarcodeReader getReader() {
		return _reader;
	}
}
