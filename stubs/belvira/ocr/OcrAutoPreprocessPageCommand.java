// Replacement for the outside OCR engine's OcrAutoPreprocessPageCommand: the preprocessing commands, as setting values.
package belvira.ocr;

public enum OcrAutoPreprocessPageCommand {
	ROTATE(1);

	private final int _value;

	OcrAutoPreprocessPageCommand(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
