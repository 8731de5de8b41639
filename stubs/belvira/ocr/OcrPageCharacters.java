// Replacement for the outside OCR engine's OcrPageCharacters: the recognized letters of a page, one OcrZoneCharacters per zone.
package belvira.ocr;

import java.util.ArrayList;

public class OcrPageCharacters extends ArrayList<OcrZoneCharacters> {
	private static final long serialVersionUID = 1L;
}
