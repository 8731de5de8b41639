// Replacement for the outside OCR engine's OcrDocument: a list of recognized pages that saves the first page as SVG.
package belvira.ocr;

import java.util.ArrayList;
import java.util.List;

import belvira.ILeadStream;
import belvira.RasterException;
import belvira.RasterExceptionCode;
import belvira.document.writer.DocumentFormat;

public class OcrDocument {
	private final List<OcrPage> _pages = new ArrayList<OcrPage>();

	OcrDocument() {
	}

	public List<OcrPage> getPages() {
		return _pages;
	}

	/** Writes the first page's SVG (OcrPage.saveSvg); the callback is not used. */
	public void save(ILeadStream stream, DocumentFormat format, Object callback) {
		if (format != DocumentFormat.SVG) {
			throw new RasterException("OCR document format not supported: " + format, RasterExceptionCode.FEATURE_NOT_SUPPORTED, null);
		}
		if (_pages.isEmpty()) {
			throw new RasterException("The OCR document has no page", RasterExceptionCode.FAILURE, null);
		}
		_pages.get(0).saveSvg(stream);
	}

	/** Drops the pages; they are disposed by their owner. */
	public void dispose() {
		_pages.clear();
	}
}
