// Replacement for the outside OCR engine's OcrEngineType: the engine kinds (the tesseract-backed engine answers LEAD).
package belvira.ocr;

public enum OcrEngineType {
	LEAD
}
