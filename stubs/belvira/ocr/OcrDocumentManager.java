// Replacement for the outside OCR engine's document manager (the type of OcrEngine.getDocumentManager()): creates OcrDocuments.
package belvira.ocr;

public class OcrDocumentManager {
	OcrDocumentManager() {
	}

	/** fileName and options are not used: the document lives in memory. */
	public OcrDocument createDocument(String fileName, int options) {
		return new OcrDocument();
	}
}
