// Replacement for the outside OCR engine's OcrCharacterFontStyle: the font styles, as setting values.
package belvira.ocr;

public enum OcrCharacterFontStyle {
	REGULAR(0);

	private final int _value;

	OcrCharacterFontStyle(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
