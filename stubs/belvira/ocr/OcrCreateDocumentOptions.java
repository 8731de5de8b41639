// Replacement for the outside OCR engine's OcrCreateDocumentOptions: the options of OcrDocumentManager.createDocument.
package belvira.ocr;

public enum OcrCreateDocumentOptions {
	AUTO_DELETE_FILE(1);

	private final int _value;

	OcrCreateDocumentOptions(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
