// Replacement for the outside OCR engine's OcrZoneType: the kinds of zone (all are read by tesseract as plain text).
package belvira.ocr;

public enum OcrZoneType {
	TEXT,
	MICR,
	OCR_A
}
