/*
 * Supplies the document hooks for a document that has no data of its own. Loading, caching,
 * linearizing, attachments and cloning do nothing, and the original image and SVG of a page come
 * from the inherited page creators instead of from a file. Structure parsing is handed to each
 * contained document that supports it. SVG preference for every page follows the document-level
 * SVG support flag.
 */
package belvira.document;

import java.util.Set;

import belvira.ILeadStream;
import belvira.LeadSize;
import belvira.RasterImage;
import belvira.annotations.engine.AnnContainer;
import belvira.caching.CacheItemPolicy;
import belvira.caching.ObjectCache;
import belvira.codecs.CodecsLoadSvgOptions;
import belvira.document.internal.InternalDocumentValues;
import belvira.svg.SvgDocument;

/**
 * A document built from pages: blank pages of its own and pages of other documents. It is not loaded from data;
 * the pages of other documents are rendered by their own documents, and its own pages are blank.
 */
public class VirtualDocument extends LEADDocument {
	public VirtualDocument() {
	}

	@Override
	public InternalDocumentValues internalCreateValues() {
		InternalDocumentValues values = new InternalDocumentValues();
		values.setDocumentType("Virtual");
		return values;
	}

	@Override
	public boolean internalBeginLoad(DocumentFactory.InternalLoadData loadData) {
		// Returns false because this type reads no data; RasterDocument likewise returns false for
		// data its codecs cannot read.
		return false;
	}

	@Override
	public void internalEndLoad(DocumentFactory.InternalLoadData loadData) {
	}

	@Override
	public void internalLoadFromCache(ObjectCache cache) {
	}

	@Override
	public Set<String> internalGetPossibleCacheKeys() {
		// No cache keys are listed, and callers receive null rather than an empty set.
		return null;
	}

	@Override
	public void internalLinearize(ILeadStream stream, String password) {
	}

	@Override
	public RasterImage internalGetPageOriginalImage(DocumentPage page, int resolution, int maximumImagePixelSize) {
		// With nothing to decode, the original image is the created page image at the requested
		// resolution and pixel-size limit.
		return internalCreatePageImage(page, resolution, maximumImagePixelSize);
	}

	@Override
	public RasterImage internalGetPageOriginalThumbnailImage(DocumentPage page, LeadSize thumbnailTargetSize) {
		return null;
	}

	@Override
	public AnnContainer internalGetPageOriginalAnnotations(DocumentPage page) {
		return null;
	}

	@Override
	public void internalSaveToFile(String documentFileName, String annotationsFileName, SaveDocumentOptions options) {
		// Saving writes the pages through the inherited page saver, the same path RasterDocument
		// uses.
		internalSavePagesToFile(documentFileName, annotationsFileName, options);
	}

	@Override
	public boolean internalGetForConversionSvgSupported() {
		return true;
	}

	@Override
	public SvgDocument internalGetPageOriginalSvg(DocumentPage page, CodecsLoadSvgOptions options) {
		// The SVG is built for the page, capped by the document images' maximum pixel size; the
		// load options are not used.
		return internalCreatePageSvg(page, getImages().getMaximumImagePixelSize());
	}

	@Override
	public boolean isPageSvgConversionPreferred(DocumentPage page) {
		// Every page gives the same answer, the document's SVG support flag, for both conversion
		// and viewing.
		return internalIsSvgSupported();
	}

	@Override
	public boolean isPageSvgViewingPreferred(DocumentPage page) {
		return internalIsSvgSupported();
	}

	@Override
	public boolean internalDoesFormatHaveStructureSupported() {
		return false;
	}

	@Override
	public void internalParseStructure() {
		// The structure is its documents': each parses its own
		for (LEADDocument document : getDocuments()) {
			// Documents without structure support are skipped instead of being asked to parse.
			if (document.isStructureSupported()) {
				document.getStructure().parse();
			}
		}
	}

	@Override
	public Object getInternalObject() {
		return null;
	}

	@Override
	public long getLoadDuration() {
		// Reports zero because no data is ever loaded.
		return 0;
	}

	@Override
	public void internalLoadAttachment(InternalAttachmentData attachmentData) {
	}

	@Override
	public void internalSaveToCache(ObjectCache cache, CacheItemPolicy policy) {
	}

	@Override
	public void internalClone(String targetDocumentId, ObjectCache targetCache, CacheItemPolicy targetPolicy) {
	}
}
