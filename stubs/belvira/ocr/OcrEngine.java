// Replacement for the outside OCR engine's OcrEngine: hands recognition on to Debian's `tesseract` program (see OcrPage).
package belvira.ocr;

import belvira.ArgumentNullException;
import belvira.RasterImage;

public class OcrEngine {
	private final OcrEngineType _engineType;
	private final OcrSettingManager _settingManager = new OcrSettingManager();
	private final OcrDocumentManager _documentManager = new OcrDocumentManager();

	OcrEngine(OcrEngineType engineType) {
		_engineType = engineType;
	}

	public OcrEngineType getEngineType() {
		return _engineType;
	}

	public OcrSettingManager getSettingManager() {
		return _settingManager;
	}

	public OcrDocumentManager getDocumentManager() {
		return _documentManager;
	}

	public OcrPage createPage(RasterImage image, OcrImageSharingMode sharingMode) {
		if (image == null) {
			throw new ArgumentNullException("image");
		}
		return new OcrPage(image, sharingMode);
	}
}
