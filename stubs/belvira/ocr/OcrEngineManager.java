// Replacement for the outside OCR engine's OcrEngineManager: the factory a caller gets an OcrEngine from.
package belvira.ocr;

import belvira.ArgumentNullException;

public final class OcrEngineManager {
	private OcrEngineManager() {
	}

	public static OcrEngine createEngine(OcrEngineType engineType) {
		if (engineType == null) {
			throw new ArgumentNullException("engineType");
		}
		return new OcrEngine(engineType);
	}
}
