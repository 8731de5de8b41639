// Replacement for the outside OCR engine's OcrCharacter: one recognized letter, its box (image pixels) and its place in its word.
package belvira.ocr;

import belvira.LeadRect;

public class OcrCharacter {
	private final char _code;
	private final LeadRect _bounds;
	private final int _positionInWord;

	OcrCharacter(char code, LeadRect bounds, int positionInWord) {
		_code = code;
		_bounds = bounds;
		_positionInWord = positionInWord;
	}

	public char getCode() {
		return _code;
	}

	public LeadRect getBounds() {
		return _bounds;
	}

	/** The index of this letter in its word: 0 starts a new word. */
	public int getPositionInWord() {
		return _positionInWord;
	}
}
