// Replacement for the outside OCR engine's OcrZoneCharacters: the recognized letters of one zone, in reading order.
package belvira.ocr;

import java.util.ArrayList;

public class OcrZoneCharacters extends ArrayList<OcrCharacter> {
	private static final long serialVersionUID = 1L;
}
