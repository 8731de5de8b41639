/*
 * Serves as the shared base for every loaded document kind: it owns a per-document values object,
 * the page list, sub-documents, metadata, annotations, history, attachments and the other parts,
 * and moves all of them to and from an ObjectCache region named by the document id. create must
 * run before anything else, because it builds the lock and every part object that later calls
 * reach through. loadFromCache, saveToCache and the two clone paths read or write a fixed set of
 * cache keys plus page and format keys. The shared values object carries flags such as downloaded,
 * downloaded-as-bytes and has-cache, and these flags decide where the document bytes live. Around
 * this core sit several services: page text extraction through SVG or OCR, conversion between
 * document units of 1/720 inch and pixels, descriptor export and import with history tracking,
 * attachment upload, and editable-content export.
 */
package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.BiFunction;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.ArgumentNullException;
import belvira.ILeadStream;
import belvira.InvalidOperationException;
import belvira.LeadDoubleTools;
import belvira.LeadDynamicStream;
import belvira.LeadMatrix;
import belvira.LeadPoint;
import belvira.LeadPointD;
import belvira.LeadRect;
import belvira.LeadRectD;
import belvira.LeadSeekOrigin;
import belvira.LeadSize;
import belvira.LeadSizeD;
import belvira.LeadStreamFactory;
import belvira.RasterColor;
import belvira.RasterDefaults;
import belvira.RasterException;
import belvira.RasterExceptionCode;
import belvira.RasterImage;
import belvira.RasterImageFormat;
import belvira.RasterSizeFlags;
import belvira.RasterSupport;
import belvira.RasterSupportType;
import belvira.RasterViewPerspective;
import belvira.annotations.engine.AnnCodecs;
import belvira.annotations.engine.AnnContainer;
import belvira.annotations.engine.AnnFormat;
import belvira.caching.CacheItem;
import belvira.caching.CacheItemPolicy;
import belvira.caching.DefaultCacheCapabilities;
import belvira.caching.ItemExpiredException;
import belvira.caching.ObjectCache;
import belvira.caching.Tools;
import belvira.codecs.CodecsLoadSvgOptions;
import belvira.codecs.CodecsSavePageMode;
import belvira.codecs.InternalCodecsDocumentDataEvent;
import belvira.codecs.InternalCodecsLoadDocumentDataListener;
import belvira.codecs.InternalCodecsLoadDocumentDataOptions;
import belvira.codecs.RasterCodecs;
import belvira.document.internal.ApplyRedactionType;
import belvira.document.internal.InternalDocumentValues;
import belvira.document.internal.InternalPageValues;
import belvira.document.internal.InternalTools;
import belvira.document.internal.StreamWrapper;
import belvira.document.writer.DocumentFormat;
import belvira.imageprocessing.SizeCommand;
import belvira.internal.GsonTools;
import belvira.internal.InternalKernelTools;
import belvira.internal.StringHelper;
import belvira.ocr.OcrCreateDocumentOptions;
import belvira.ocr.OcrDocument;
import belvira.ocr.OcrEngine;
import belvira.ocr.OcrEngineType;
import belvira.ocr.OcrImageSharingMode;
import belvira.ocr.OcrPage;
import belvira.ocr.OcrPageCharacters;
import belvira.ocr.OcrZone;
import belvira.ocr.OcrZoneType;
import belvira.svg.SvgDocument;
import belvira.svg.SvgLoadFlags;
import belvira.svg.SvgLoadOptions;

/**
 *
 * LEADDocument is the base class for all document types supported by the DocumentFactory.
 * Use the LEADDocument class to control the properties and manage the documents' data and content.
 * The LEADDocument object includes a reference to a pages' collection that in turn includes pages information and data.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, creatorVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public abstract class LEADDocument {
	/**
	 * Resolved by reflection in the static block; stays null when the converter class or its
	 * method cannot be found, and convertToEditableDocument then throws instead of invoking it.
	 */
	private static Method _documentConverter_InternalToEditableDocument;
	/**
	 * Handle for the spreadsheet conversion used by getEditableContent; null when the workbook
	 * factory class is absent, which makes that path throw FEATURE_NOT_SUPPORTED_ON_THIS_PLATFORM.
	 */
	private static Method _leadOffice_InternalToEditableDocument;

	static {
		// Registers the concrete form field classes with GsonTools under the "$type" discriminator
		// so that a polymorphic DocumentFormField list can be written to and read back from JSON;
		// any failure is swallowed so class initialization still completes.
		try {
			GsonTools.registerGlobalTypes(DocumentFormField.class, Arrays.asList(DocumentTextFormField.class, DocumentButtonFormField.class, DocumentChoiceFormField.class, DocumentSignatureFormField.class), "$type");
		} catch (Throwable th) {
		}
		// Both lookups share one try block, so a failure on the first class leaves both handles
		// null, while a failure on the second leaves only the spreadsheet handle null.
		try {
			Class<?> documentConverterClass = Class.forName("belvira.document.converter.EditableDocumentConverter");
			_documentConverter_InternalToEditableDocument = documentConverterClass.getMethod("internalToEditableDocument", LEADDocument.class, ILeadStream.class);

			Class<?> leadOfficeClass = Class.forName("belvira.document.leadoffice.sheet.LEADWorkbookFactory");
			_leadOffice_InternalToEditableDocument = leadOfficeClass.getMethod("internalToEditableDocument", LEADDocument.class);
		} catch (Throwable th) {
		}
	}

	/**
	 *  LEADDocument Metadata key that the PDF is linearized.
	 */
	/**
	 * @hide
	 * @internal
	 */
	public final static String METADATA_KEY_ISLINEARIZED = "IsLinearized";
	/**
	 * LEADDocument Metadata key that to decide the PDF file is portfolio.
	 */
	/**
	 * @hide
	 * @internal
	 */
	public final static String METADATA_KEY_ISPORTFOLIO = "IsPortfolio";

	/**
	 * @hide
	 * @internal
	 */
	public final static String POST_UPLOAD_LINEARIZE_PDF_MINIMUM_LENGTH = "PostUpload_LinearizePdfMinimumLength";

	/**
	 * Formatted by internalCreatePageSvg with pixel width, pixel height, then the same resolution
	 * twice for DpiX and DpiY, producing an SVG root with no content.
	 */
	private static final String _emptySVGTemplate = "<?xml version=\"1.0\"?><svg xmlns:xlink=\"http://www.w3.org/1999/xlink\" " +
			"xmlns=\"http://www.w3.org/2000/svg\" width=\"%d\" height=\"%d\" DpiX=\"%d\" DpiY=\"%d\"></svg>";
	/**
	 * @hide
	 * @internal
	 */
	public final static double UNITS_PER_INCH = 720.0;

	/**
	 * Format-specific first phase of loading; decrypt calls it with a password and, when it
	 * returns false, inspects loadData.isEncrypted, isDecrypted and error to tell a wrong password
	 * from a real failure.
	 */
	abstract public boolean internalBeginLoad(DocumentFactory.InternalLoadData loadData);

	/**
	 * Second phase of loading; decrypt only calls it after internalBeginLoad succeeded and after
	 * setting loadData.document to this instance.
	 */
	abstract public void internalEndLoad(DocumentFactory.InternalLoadData loadData);

	/**
	 * Called last by loadFromCache, after the base parts, pages, attachments and stream wrappers
	 * have been restored, so an implementation can rely on them.
	 */
	abstract public void internalLoadFromCache(ObjectCache cache);

	/**
	 * Format-specific keys that getCacheKeys merges with the page keys and the fixed key list; a
	 * null result is tolerated there.
	 */
	abstract public java.util.Set<String> internalGetPossibleCacheKeys();

	abstract public void internalLinearize(ILeadStream stream, String password);

	/**
	 * @hide
	 * @internal
	 */
	private ReentrantReadWriteLock _reentrantLock;
	/**
	 * Write half of _reentrantLock, assigned in create; lock and unlock use only this half, so
	 * create must run before either is called.
	 */
	private Lock _lock;
	/**
	 * @hide
	 * @internal
	 */
	transient private StreamWrapper _streamWrapper;
	/**
	 * @hide
	 * @internal
	 */
	transient private StreamWrapper _annotationsStreamWrapper;

	/**
	 * @hide
	 * @internal
	 */
	public RasterImage internalCreatePageImage(DocumentPage page, int resolution, int maximumImagePixelSize) {
		// Gives a blank page-sized image, used where no original image exists; the page must not
		// be null and the document must not be locked by encryption.
		if (page == null) {
			throw new IllegalArgumentException("page cannot be null");
		}

		internalCheckEncrypted();

		LeadSizeD pageSize = page.getSize();

		// A resolution of 0 means the page's own resolution, rounded to the nearest integer: a
		// page at 299.6 gives 300.
		if (resolution == 0) {
			resolution = (int) (page.getResolution() + 0.5);
		}

		// Bits per pixel follow the document-wide image default, not the page.
		int bitsPerPixel = getImages().getDefaultBitsPerPixel();

		// A US Letter page is 6120 by 7920 document units; at 300 DPI documentToPixels gives 2550
		// by 3300 pixels.
		LeadSize size = LeadSize.create(documentToPixels(resolution, pageSize.getWidth()), documentToPixels(resolution, pageSize.getHeight()));

		// The scale comes from the pixel size and the maximum pixel size, and the scaled size is
		// what the image is created with, so the returned image may be smaller than the
		// full-resolution size.
		double imageScale = DocumentImages.internalGetImageScale(size, maximumImagePixelSize);
		size = DocumentImages.internalScaleImageSize(size, imageScale);

		return RasterImage.create(size.getWidth(), size.getHeight(), bitsPerPixel, resolution, RasterColor.fromKnownColor(-1L));
	}

	abstract public RasterImage internalGetPageOriginalImage(DocumentPage page, int resolution, int maximumImagePixelSize);

	abstract public RasterImage internalGetPageOriginalThumbnailImage(DocumentPage page, LeadSize thumbnailTargetSize);

	/**
	 * @hide
	 * @internal
	 */
	abstract public AnnContainer internalGetPageOriginalAnnotations(DocumentPage page);

	/**
	 * @hide
	 * @internal
	 */
	abstract public void internalSaveToFile(String documentFileName, String annotationsFileName, SaveDocumentOptions options);

	/**
	 * @hide
	 * @internal
	 * Saves the image of every page through the codecs, one page after the other, in the options' format (TIFF LZW
	 * when none is set), and the pages' annotations to the annotations file; both with the conversion redaction.
	 */
	protected void internalSavePagesToFile(String documentFileName, String annotationsFileName, SaveDocumentOptions options) {
		// Null options give UNKNOWN, which then becomes TIFLZW; bits per pixel become 0 in that
		// case and are handed to the codecs unchanged.
		RasterImageFormat format = options != null ? options.getFormat() : RasterImageFormat.UNKNOWN;
		if (format == RasterImageFormat.UNKNOWN) {
			format = RasterImageFormat.TIFLZW;
		}
		int bitsPerPixel = options != null ? options.getBitsPerPixel() : 0;

		try {
			// The first page overwrites any existing file and every later page is appended, so the
			// output always starts fresh and holds the pages in list order.
			CodecsSavePageMode pageMode = CodecsSavePageMode.OVERWRITE;
			for (DocumentPage page : _pages) {
				// The page image is cloned so that the conversion redaction is burned only into
				// the copy; the copy is disposed right after it is saved.
				RasterImage image = page.doGetImage(0, false).clone();
				page.internalApplyImageRedaction(image, ApplyRedactionType.CONVERSION);
				_rasterCodecs.save(image, documentFileName, format, bitsPerPixel, pageMode);
				image.dispose();
				pageMode = CodecsSavePageMode.APPEND;
			}

			// Annotations are written only when a target name is given, using the same conversion
			// redaction as the images and encoded as UTF-8.
			if (annotationsFileName != null) {
				AnnContainer[] containers = getAnnotations().internalGetAnnotations(false, ApplyRedactionType.CONVERSION);
				Files.write(Paths.get(annotationsFileName), new AnnCodecs().saveAll(containers, AnnFormat.ANNOTATIONS).getBytes("UTF-8"));
			}
		} catch (Throwable th) {
			// Any failure, including I/O errors from Files.write, surfaces as a RasterException.
			throw RasterException.fromThrowable(th);
		}
	}

	/**
	 * @hide
	 * @internal
	 */
	abstract public boolean internalGetForConversionSvgSupported();

	/**
	 * @hide
	 * @internal
	 */
	abstract public SvgDocument internalGetPageOriginalSvg(DocumentPage page, CodecsLoadSvgOptions options);

	/**
	 * @hide
	 * @internal
	 */
	abstract public boolean isPageSvgConversionPreferred(DocumentPage page);

	/**
	 * @hide
	 * @internal
	 */
	abstract public boolean isPageSvgViewingPreferred(DocumentPage page);

	/**
	 * @hide
	 * @internal
	 */
	public SvgDocument internalCreatePageSvg(DocumentPage page, int maximumImagePixelSize) {
		if (page == null) {
			throw new ArgumentNullException("page");
		}

		try {
			internalCheckEncrypted();

			LeadSizeD pageSize = page.getSize();
			// Unlike internalCreatePageImage, the resolution here always comes from the page,
			// rounded; a page reporting 0 falls back to the factory default resolution.
			int resolution = (int) (page.getResolution() + 0.5);
			if (resolution == 0) {
				resolution = DocumentFactory.internalGetDefaultResolution();
			}

			// Same unit-to-pixel conversion as the image path, so an SVG and an image made for the
			// same page and maximum pixel size get the same pixel dimensions.
			LeadSize size = LeadSize.create(documentToPixels(resolution, pageSize.getWidth()), documentToPixels(resolution, pageSize.getHeight()));

			double imageScale = DocumentImages.internalGetImageScale(size, maximumImagePixelSize);
			size = DocumentImages.internalScaleImageSize(size, imageScale);

			// A 2550 by 3300 page at 300 DPI yields width="2550" height="3300" DpiX="300"
			// DpiY="300".
			String svgString = String.format(_emptySVGTemplate, size.getWidth(), size.getHeight(), resolution, resolution);
			byte[] svgData = svgString.getBytes("UTF-8");
			SvgDocument svg = SvgDocument.loadFromMemory(svgData, 0, svgData.length, null);
			// The freshly loaded SVG is flattened and its bounds computed before returning, so
			// callers can read its bounds immediately.
			DocumentPage.internalFlatAndCalculateBounds(svg);

			return svg;

		} catch (Throwable th) {
			throw RasterException.fromThrowable(th);
		}
	}

	/**
	 * @hide
	 * @internal
	 */
	public boolean internalIsSvgSupported() {
		return _values.isSvgSupported();
	}

	/**
	 * @hide
	 * @internal
	 */
	public void internalSetSvgSupported(boolean value) {
		_values.setSvgSupported(value);
	}

	boolean isSvgViewingPreferred() {
		return _values.isSvgViewingPreferred();
	}

	public void internalSetSvgViewingPreferred(boolean value) {
		_values.setSvgViewingPreferred(value);
	}

	boolean isResolutionsSupported() {
		return _values.isResolutionsSupported();
	}

	public void internalSetResolutionsSupported(boolean value) {
		_values.setResolutionsSupported(value);
	}

	abstract public boolean internalDoesFormatHaveStructureSupported();

	public boolean isStructureSupported() {
		return _values.isStructureSupported();
	}

	void setStructureSupported(boolean value) {
		_values.setStructureSupported(value);
	}

	abstract public void internalParseStructure();

	abstract public Object getInternalObject();

	abstract public long getLoadDuration();

	/**
	 * Recomputes a container document's capability flags from its child documents: each flag
	 * becomes true as soon as any child has it. With no children the flags reset to SVG supported,
	 * SVG viewing preferred and resolutions supported, with structure unsupported.
	 */
	void documentsAddedRemoved(LEADDocument listenerDocument, boolean added) {

		if (getDocuments().size() == 0) {
			internalSetSvgSupported(true);
			internalSetSvgViewingPreferred(true);
			internalSetResolutionsSupported(true);
			setStructureSupported(false);
		} else {

			boolean isSvgSupported = false;
			boolean isSvgViewingPreferred = false;
			boolean isResolutionSupported = false;
			boolean isStructureSupported = false;

			// The container's OCR engine is read once and handed to each child that has none, so
			// text extraction on child pages can fall back to OCR.
			OcrEngine ocrEngine = this.getText().getOcrEngine();

			for (LEADDocument doc : getDocuments()) {
				if (!isSvgSupported && doc.internalIsSvgSupported()) {
					isSvgSupported = true;
				}
				if (!isSvgViewingPreferred && doc.isSvgViewingPreferred()) {
					isSvgViewingPreferred = true;
				}

				if (!isResolutionSupported && doc.isResolutionsSupported()) {
					isResolutionSupported = true;
				}

				if (!isStructureSupported && doc.isStructureSupported()) {
					isStructureSupported = true;
				}

				if (ocrEngine != null && doc.getText().getOcrEngine() == null) {
					doc.getText().setOcrEngine(ocrEngine);
				}

				// Registers this container as a history listener on every current child when added
				// is true, or unregisters it when false; addToUpdatePagesHistory ignores repeated
				// registrations.
				doc.addToUpdatePagesHistory(this, added);
			}
			internalSetSvgSupported(isSvgSupported);
			internalSetSvgViewingPreferred(isSvgViewingPreferred);
			internalSetResolutionsSupported(isResolutionSupported);
			setStructureSupported(isStructureSupported);
		}

		// Ensure structure is there
		if (isStructureSupported() && getStructure() == null) {
			createStructure();
		}

	}

	void attachmentsAddedRemoved() {

	}

	/**
	 * @hide
	 * @internal
	 */
	DocumentPageText getPageOriginalText(DocumentPage page, LeadRectD clip) {
		// Link parsing runs only when auto-parse is on and the text covers the whole page (empty
		// clip) or came from SVG; OCR text limited to a clip zone does not produce links. The clip
		// must not be null because its isEmpty is called.
		if (page == null) {
			throw new ArgumentNullException("page");
		}

		DocumentPageText text = doGetPageOriginalText(page, clip);

		if (text != null && this.getText().getAutoParseLinks() && (clip.isEmpty() || text.isFromSvg())) {
			parsePageLinks(page, text);
		}

		return text;
	}

	private DocumentPageText doGetPageOriginalText(DocumentPage page, LeadRectD clip) {
		DocumentTextExtractionMode textExtractionMode = this.getText().getTextExtractionMode();
		DocumentTextImagesRecognitionMode imageRecognitionMode = this.getText().getImagesRecognitionMode();
		OcrEngine ocrEngine = this.getText().getOcrEngine();

		boolean isSvgSupported = this.isPageSvgConversionPreferred(page);

		// Chooses whether any text source is available: SVG_ONLY needs SVG, AUTO needs SVG or an
		// OCR engine, and every other mode needs an OCR engine; otherwise no text is produced.
		switch (textExtractionMode) {
		case SVG_ONLY:
			if (!isSvgSupported) {
				return null;
			}
			break;

		case AUTO:
			if (!isSvgSupported && ocrEngine == null) {
				return null;
			}
			break;

		default:
			if (ocrEngine == null) {
				return null;
			}
			break;
		}

		// The SVG branch runs only for SVG_ONLY or AUTO; in AUTO, if the page yields no SVG,
		// control falls through to the OCR branch below.
		if (isSvgSupported && (textExtractionMode == DocumentTextExtractionMode.SVG_ONLY || textExtractionMode == DocumentTextExtractionMode.AUTO)) {
			CodecsLoadSvgOptions options = new CodecsLoadSvgOptions();

			SvgDocument svgDocument = page.internalGetSvgOriginalSize(options);
			try {
				if (svgDocument != null) {
					OcrPageCharacters ocrPageCharacters = null;
					// If embedded images should be OCRed for this page, do it now and merge the result
					if (imageRecognitionMode == DocumentTextImagesRecognitionMode.ALWAYS) {
						// With ALWAYS recognition the embedded raster images inside the SVG are
						// OCRed and their characters merged into the page text.
						ocrPageCharacters = DocumentImages.ocrEmbededImagesAndMerge(this.getText(), page, svgDocument);
					}

					// If we need to pre apply the view perspective, do it now
					if (this.getText().getPreApplyViewPerspective() && page.getViewPerspective() != RasterViewPerspective.TOP_LEFT) {
						// Rotating the SVG itself before extraction makes the extracted text come
						// out in the upright orientation instead of the stored one.
						page.applySvgViewPerspective(svgDocument, true);
					}

					// The transform is built from the size of the SVG bounds after any perspective
					// was applied, so character positions map to the page coordinates the callers
					// expect.
					LeadMatrix matrix = page.createTextViewPerspectiveMatrix(svgDocument.getBounds().getBounds().getSize());
					DocumentPageText text = DocumentPageText.fromSvgDocument(svgDocument, matrix, page, false, ocrPageCharacters);

					// The from-SVG flag is what lets getPageOriginalText parse links even when a
					// clip was requested.
					text.setFromSvg(true);
					return text;
				}
			} finally {
				// The SVG is disposed in finally, after the text has been built from it, whether
				// or not building succeeded.
				if (svgDocument != null) {
					svgDocument.dispose();
				}
			}

		}

		// Reached for OCR modes or when the SVG branch produced nothing.
		if (ocrEngine == null) {
			return null;
		}

		ILeadStream svgStream = null;
		try {
			RasterImage image = null;
			OcrPage ocrPage = null;
			OcrDocument ocrDocument = null;
			OcrPageCharacters ocrPageCharacters = null;

			try {
				image = page.internalGetImageOriginalSize();
				// The perspective is applied to the image before recognition so the engine sees
				// upright content.
				if (this.getText().getPreApplyViewPerspective() && page.getViewPerspective() != RasterViewPerspective.TOP_LEFT) {
					page.applyImageViewPerspective(image, true);
				}

				// Recognition works on square pixels, so an image with different X and Y
				// resolutions is stretched until both match.
				if (image.getXResolution() != image.getYResolution()) {
					fixImageResolution(image);
				}

				boolean storeOcrPageCharacters = this.getText().getStoreOcrPageCharacters();

				// AUTO_DISPOSE hands the image to the OCR page; clearing the local reference keeps
				// the finally block from disposing it a second time.
				ocrPage = ocrEngine.createPage(image, OcrImageSharingMode.AUTO_DISPOSE);
				image = null;

				// A non-empty clip becomes a single text zone in pixels, limiting recognition to
				// that area; an empty clip leaves zoning to the engine.
				if (!clip.isEmpty()) {
					LeadRect bounds = page.rectToPixels(clip);

					OcrZone ocrZone = new OcrZone();
					ocrZone.setZoneType(OcrZoneType.TEXT);
					ocrZone.setBounds(bounds);
					ocrPage.getZones().add(ocrZone);
				}

				ocrPage.recognize(null);

				// Characters are read before the OCR page is disposed in the finally block below.
				if (storeOcrPageCharacters) {
					ocrPageCharacters = ocrPage.getRecognizedCharacters();
				}

				// The engine of type LEAD saves SVG straight from the page; other engines need a
				// temporary OCR document, created with AUTO_DELETE_FILE, saved in the SVG document
				// format.
				if (ocrEngine.getEngineType() == OcrEngineType.LEAD) {
					svgStream = LeadStreamFactory.create();
					ocrPage.saveSvg(svgStream);
					// Rewinds the freshly written stream so SvgDocument.load reads it from the
					// start.
					svgStream.seek(LeadSeekOrigin.BEGIN, 0);
				} else {
					ocrDocument = ocrEngine.getDocumentManager().createDocument(null, OcrCreateDocumentOptions.AUTO_DELETE_FILE.getValue());
					ocrDocument.getPages().add(ocrPage);

					svgStream = LeadStreamFactory.create();
					ocrDocument.save(svgStream, DocumentFormat.SVG, null);
					svgStream.seek(LeadSeekOrigin.BEGIN, 0);
				}

			} finally {
				// Releases the OCR document, then the page, then any image the page never took
				// over.
				if (ocrDocument != null) {
					ocrDocument.dispose();
				}
				if (ocrPage != null) {
					ocrPage.dispose();
				}
				if (image != null) {
					image.dispose();
				}
			}

			SvgLoadOptions svgLoadOptions = new SvgLoadOptions();
			// Images and shapes are dropped on load because only the text of the OCR output is
			// needed.
			svgLoadOptions.setLoadFlags(SvgLoadFlags.DROP_IMAGES.getValue() | SvgLoadFlags.DROP_SHAPES.getValue());

			SvgDocument svgDocument = SvgDocument.load(svgStream, svgLoadOptions);
			try {
				// The identity transform is used here; any perspective that was applied to the
				// image before recognition is handled afterwards on the text itself.
				DocumentPageText svgText = DocumentPageText.fromSvgDocument(svgDocument, LeadMatrix.getIdentity(), page, true, ocrPageCharacters);
				svgText.setFromSvg(false);

				if (this.getText().getPreApplyViewPerspective() && page.getViewPerspective() != RasterViewPerspective.TOP_LEFT) {
					page.applyTextViewPerspective(svgText, false);
				}

				return svgText;
			} finally {
				svgDocument.dispose();
			}
		} finally {
			// The SVG stream is closed on every exit path; a failure while closing is raised as a
			// RasterException and, by Java finally rules, replaces any exception already in
			// flight.
			try {
				if (svgStream != null) {
					svgStream.close();
				}
			} catch (Throwable th) {
				throw RasterException.fromThrowable(th);
			}
		}
	}

	/**
	 * Makes both resolutions equal by stretching the axis with the lower resolution. An image of
	 * 1700 by 1100 pixels at 200 by 100 DPI gets yRatio 2, becomes 1700 by 2200 pixels, and both
	 * resolutions are set to 200.
	 */
	private static void fixImageResolution(RasterImage image) {
		if (image == null) {
			return;
		}

		int xResolution = image.getXResolution();
		int yResolution = image.getYResolution();

		// A resolution below 1 is treated as 96 before comparing, so a missing vertical resolution
		// next to a 96 horizontal one counts as equal and needs no change.
		if (xResolution < 1) {
			xResolution = 96;
		}

		if (yResolution < 1) {
			yResolution = 96;
		}

		if (xResolution == yResolution) {
			return;
		}

		double xRatio = 1;
		double yRatio = 1;

		if (xResolution > yResolution) {
			yRatio = (double) xResolution / (double) yResolution;
		} else {
			xRatio = (double) yResolution / (double) xResolution;
		}

		int newWidth = (int) ((xRatio * image.getWidth()) + 0.5);
		int newHeight = (int) ((yRatio * image.getHeight()) + 0.5);

		new SizeCommand(newWidth, newHeight, RasterSizeFlags.NONE.getValue()).run(image);

		int resolution = Math.max(xResolution, yResolution);
		image.setXResolution(resolution);
		image.setYResolution(resolution);
	}

	/**
	 * Links are parsed from a copy of the characters, so the text returned to the caller is left
	 * as it was; the found links are merged into the page. Empty text or an empty pattern list
	 * returns without touching the page.
	 */
	private static void parsePageLinks(DocumentPage page, DocumentPageText originalText) {
		if (originalText == null || originalText.getCharacters().size() == 0) {
			return;
		}

		List<Pattern> regexs = DocumentText.getLinkPatterns();
		if (regexs == null || regexs.size() == 0) {
			return;
		}

		List<DocumentCharacter> characters = DocumentCharacter.copyList(originalText.getCharacters());
		DocumentPageText pageText = new DocumentPageText(characters);
		List<DocumentLink> links = pageText.parseLinks(regexs);

		page.internalMergeLinks(links);
	}

	/**
	 * @hide
	 * @internal
	 */
	public DocumentPageText internalCreatePageText(DocumentPage page) {
		// Produces an empty text object, but only after the encryption check, so a locked document
		// still fails here.
		internalCheckEncrypted();
		return new DocumentPageText();
	}

	/**
	 * @hide
	 * @internal
	 */
	static public int documentToPixels(double resolution, double value) {
		// Document units are 1/720 inch. For 6120 units at 300 DPI: 6120 / 720 = 8.5 inches, times
		// 300 = 2550, plus 0.5 then truncated gives 2550. A zero resolution is treated as 96.
		if (LeadDoubleTools.isZero(resolution)) {
			resolution = 96.0;
		}

		return (int) ((value / UNITS_PER_INCH) * resolution + .5);
	}

	/**
	 * @hide
	 * @internal
	 */
	static public double pixelsToDocument(double resolution, int value) {
		// Inverse of documentToPixels without rounding: 2550 pixels at 300 DPI give 2550 * 720 /
		// 300 = 6120 units. A zero resolution is treated as 96.
		if (LeadDoubleTools.isZero(resolution)) {
			resolution = 96.0;
		}

		return ((value * UNITS_PER_INCH) / resolution);
	}

	/**
	 * @hide
	 * @internal
	 */
	public LeadPoint pointToPixels(LeadPointD value) {
		// Null or empty points map to the empty point; every conversion in this group uses the
		// document's default page resolution, not any particular page's.
		if (value == null || value.isEmpty()) {
			return LeadPoint.getEmpty();
		}

		double resolution = getPages().getDefaultResolution();
		return new LeadPoint(documentToPixels(resolution, value.getX()), documentToPixels(resolution, value.getY()));
	}

	/**
	 * @hide
	 * @internal
	 */
	public LeadPointD pointToDocument(LeadPoint value) {
		// Only null maps to the empty point here; an empty point still goes through the
		// conversion.
		if (value == null) {
			return LeadPointD.getEmpty();
		}

		double resolution = getPages().getDefaultResolution();
		return new LeadPointD(pixelsToDocument(resolution, value.getX()), pixelsToDocument(resolution, value.getY()));
	}

	/**
	 * @hide
	 * @internal
	 */
	public LeadSize sizeToPixels(LeadSizeD value) {
		if (value == null || value.isEmpty()) {
			return LeadSize.getEmpty();
		}

		double resolution = getPages().getDefaultResolution();
		return new LeadSize(documentToPixels(resolution, value.getWidth()), documentToPixels(resolution, value.getHeight()));
	}

	/**
	 * @hide
	 * @internal
	 */
	public LeadSizeD sizeToDocument(LeadSize value) {
		if (value == null) {
			return LeadSizeD.getEmpty();
		}

		double resolution = getPages().getDefaultResolution();
		return new LeadSizeD(pixelsToDocument(resolution, value.getWidth()), pixelsToDocument(resolution, value.getHeight()));
	}

	/**
	 * @hide
	 * @internal
	 */
	public LeadRect rectToPixels(LeadRectD value) {
		// Each edge is rounded on its own, so the pixel width can differ by one from converting
		// the width directly.
		if (value == null || value.isEmpty()) {
			return LeadRect.getEmpty();
		}

		double resolution = getPages().getDefaultResolution();
		return LeadRect.fromLTRB(documentToPixels(resolution, value.getLeft()), documentToPixels(resolution, value.getTop()), documentToPixels(resolution, value.getRight()), documentToPixels(resolution, value.getBottom()));
	}

	/**
	 * @hide
	 * @internal
	 */
	public LeadRectD rectToDocument(LeadRect value) {
		// The rectangle must not be null; there is no empty-value shortcut in this direction.
		double resolution = getPages().getDefaultResolution();
		return LeadRectD.fromLTRB(pixelsToDocument(resolution, value.getLeft()), pixelsToDocument(resolution, value.getTop()), pixelsToDocument(resolution, value.getRight()), pixelsToDocument(resolution, value.getBottom()));
	}

	/**
	 * @hide
	 * @internal
	 */
	public static DocumentRotateFlip getRotateFlip(RasterViewPerspective viewPerspective) {
		// Gives the rotate and flip that take an image from the given perspective to TOP_LEFT.
		return DocumentImages.getRotateFlip(viewPerspective, RasterViewPerspective.TOP_LEFT);
	}

	/**
	 * @hide
	 * @internal
	 */
	public static LeadMatrix getViewPerspectiveTransform(RasterViewPerspective viewPerspective, LeadSizeD size, boolean apply) {
		return DocumentImages.getViewPerspectiveTransform(viewPerspective, size, apply);
	}

	/**
	 * Initializes a new instance of the LEADDocument class.
	 */
	protected LEADDocument() {
	}

	/**
	 * @hide
	 * @internal
	 */
	@SuppressWarnings("nls")
	void create(InternalDocumentValues values, ObjectCache cache) {
		// Fails before any state is built when the document feature is not enabled.
		if (RasterSupport.isLocked(RasterSupportType.DOCUMENT)) {
			throw new RasterException(RasterExceptionCode.DOCUMENT_NOT_ENABLED);
		}

		// The lock is created here rather than at declaration, so it exists only for documents
		// that went through create.
		_reentrantLock = new ReentrantReadWriteLock();
		_lock = _reentrantLock.writeLock();

		_cache = cache;
		_values = values;
		_rasterCodecs = DocumentImages.internalCreateDefaultRasterCodecs();
		// Each part object receives this document, so all of them must be created after _values
		// and _cache are set above.
		_pages = new DocumentPages(this);
		_documents = new DocumentDocuments(this);
		_metadata = new DocumentMetadata();
		_metadata.setDocument(this);
		_images = new DocumentImages(this);
		_text = new DocumentText(this);
		_annotations = new DocumentAnnotations(this);
		_barcodes = new DocumentBarcodes(this);
		_formFields = new DocumentFormFields(this);
		_history = new DocumentHistory(this);
		_attachments = new DocumentAttachments(this);

		// Formats that carry structure get a structure object and the supported flag right away;
		// the others start with neither.
		if (internalDoesFormatHaveStructureSupported()) {
			setStructureSupported(true);
			createStructure();
		} else {
			setStructureSupported(false);
			_structure = null;
		}

		// Starting as NOT_SYNCED makes the first saveToCache take the full save path, which writes
		// every part, instead of the incremental one.
		setCacheStatus(DocumentCacheStatus.NOT_SYNCED);
	}

	/**
	 * @hide
	 * @internal
	 */
	void lock() {
		// Acquires the write lock, which is reentrant; every call must be paired with unlock on
		// the same thread.
		_lock.lock();
	}

	/**
	 * @hide
	 * @internal
	 */
	void unlock() {
		_lock.unlock();
	}

	/**
	 * Clones this document alone, assuming sub-documents were already cloned into otherDocuments.
	 * Only the top-level call (level 0) uses the caller's document id; nested documents get
	 * generated ids so they cannot collide with it.
	 */
	private LEADDocument internalCloneDocument(ObjectCache targetCache, CloneDocumentOptions options, Map<String, LEADDocument> otherDocuments, int level) {
		if (options == null) {
			throw new ArgumentNullException("options");
		}
		if (targetCache == null) {
			throw new ArgumentNullException("targetCache");
		}

		String targetDocumentId = DocumentFactory.internalNewCacheId(level == 0 ? options.getDocumentId() : null);
		ObjectCache sourceCache = getCache();

		// Attachment documents are cloned into the target first, as separate cached documents,
		// before the main document.
		List<DocumentAttachment> attachments = cloneAttachments(targetCache, options);

		try {
			LEADDocument clonedDocument;
			// When both caches keep items as external files, the cheaper file-copy path is taken;
			// otherwise items are read and re-added one by one.
			if (sourceCache.getDefaultCacheCapabilities().contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES) && targetCache.getDefaultCacheCapabilities().contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
				clonedDocument = doCloneExternalResourcesCache(targetCache, targetDocumentId, options, otherDocuments);
			} else {
				clonedDocument = doCloneGenericCache(targetCache, targetDocumentId, options, otherDocuments);
			}

			// Replace the attachments of the cloned document with the cloned attachments
			if (clonedDocument != null && attachments != null && attachments.size() > 0) {
				clonedDocument.getAttachments().internalBeginAdd();
				clonedDocument.getAttachments().clear();
				for (DocumentAttachment attachment : attachments) {
					clonedDocument.getAttachments().add(attachment);
				}
				clonedDocument.getAttachments().internalEndAdd();

				clonedDocument.getAttachments().saveToCache(targetCache, clonedDocument.getDocumentId(), options.getCachePolicy());
				attachments.clear();
			}

			return clonedDocument;
		} finally {
			// If anything failed before the list was cleared, each attachment document already
			// cloned into the target is deleted, so no orphaned copies remain.
			if (attachments != null) {
				for (DocumentAttachment attachment : attachments) {
					if (!InternalTools.stringIsNullOrEmpty(attachment.getDocumentId())) {
						tryDeleteDocumentFromCache(targetCache, null, attachment.getDocumentId(), null);
					}
				}
			}
		}
	}

	/**
	 * Clones depth-first: documents that own pages of this one are cloned before it, so their new
	 * ids are known when this document's page values are rewritten. The map is keyed by source
	 * document id, so a document reached through several pages or arrays is cloned only once.
	 */
	private LEADDocument internalCloneSubDocuments(ObjectCache targetCache, CloneDocumentOptions options, Map<String, LEADDocument> otherDocuments, int level) {
		// It is possible for arrays to contain documents that refer to documents that are already cloned, 
		// so we track all the cloned documents to ensure they are correctly cloned. Also, there might be multiple
		// documents that refer to the same document ID
		if (otherDocuments.containsKey(this.getDocumentId())) {
			return otherDocuments.get(this.getDocumentId());
		}

		// Clone sub documents first
		int pageCount = this.getPages().size();
		for (int i = 0; i < pageCount; i++) {
			DocumentPage sourcePage = this.getPages().get(i);
			// If the page's document ID refers to another document, the page does not belong to this document,
			// so we need to clone the sub document first
			if (sourcePage.getDocument().getDocumentId() != this.getDocumentId()) {
				sourcePage.getDocument().internalCloneSubDocuments(targetCache, options, otherDocuments, level + 1);
			}
		}

		LEADDocument doc = internalCloneDocument(targetCache, options, otherDocuments, level);
		// Recording the clone after it is made lets later pages that refer to the same source
		// document reuse it instead of cloning again.
		if (!otherDocuments.containsKey(this.getDocumentId())) {
			otherDocuments.put(this.getDocumentId(), doc);
		}

		return doc;
	}

	/**
	 * Clones the current document and uploads the new document to the given cache.
	 * 
	 * @param targetCache The cache to include the cloned document that must not be null.
	 * The target cache can be the same as source
	 * @param options Various options controlling the cloning. The documentId, userToken and cachePolicy fields are especially useful.
	 * @return If successful method returns a LEADDocument instance that represents the cloned document . 
	 * If the cloned document failed to load from the cache the returned result is null. 
	 */
	public LEADDocument clone(ObjectCache targetCache, CloneDocumentOptions options) {
		// A fresh map per call keeps the deduplication scoped to one clone operation.
		Map<String, LEADDocument> otherDocuments = new HashMap<String, LEADDocument>();
		return internalCloneSubDocuments(targetCache, options, otherDocuments, 0);
	}

	/**
	 * Copies every cache item of this document as a file: an empty placeholder item is added in
	 * the target to obtain its file path, then the source file is copied over it. Values and page
	 * values are then rewritten for the new id and the clone is loaded back through the factory.
	 */
	private LEADDocument doCloneExternalResourcesCache(ObjectCache targetCache, String targetDocumentId, CloneDocumentOptions options, Map<String, LEADDocument> otherDocuments) {
		ObjectCache sourceCache = getCache();
		String sourceDocumentId = getDocumentId();
		Set<String> targetKeys = new HashSet<String>();
		CacheItemPolicy targetPolicy;
		if (options.getCachePolicy() != null) {
			targetPolicy = InternalTools.createCacheItemPolicy(targetCache, options.getCachePolicy().getAbsoluteExpiration(), options.getCachePolicy().getSlidingExpiration());
		} else {
			targetPolicy = new CacheItemPolicy();
		}

		LEADDocument targetDocument = null;

		try {
			Set<String> allCacheKeys = getCacheKeys();
			for (String key : allCacheKeys) {
				if (sourceCache.contains(key, sourceDocumentId)) {
					String sourceFile = null;
					String targetFile = null;

					URI uri = sourceCache.getItemExternalResource(key, sourceDocumentId, false);
					if (uri != null) {
						// Only local files are supported
						sourceFile = InternalTools.getFileUri(uri);
					}

					if (sourceFile == null) {
						throw new InvalidOperationException("Cache external resource is not a reachable URL");
					}

					// The empty array is only a placeholder that makes the target cache allocate a
					// file for the key; the real content is copied into that file below.
					CacheItem<byte[]> cacheItem = new CacheItem<byte[]>(key, new byte[0], targetDocumentId);

					targetCache.add(cacheItem, byte[].class, targetPolicy);
					// Every key added to the target is recorded so that a failure can remove
					// exactly those items.
					targetKeys.add(key);

					uri = targetCache.getItemExternalResource(key, targetDocumentId, true);
					if (uri != null) {
						// Only local files are supported
						targetFile = InternalTools.getFileUri(uri);
					}

					if (targetFile == null) {
						throw new InvalidOperationException("Cache external resource is not a reachable URL");
					}

					InternalTools.safeDeleteFile(targetFile);
					Files.copy(Paths.get(sourceFile), Paths.get(targetFile), StandardCopyOption.REPLACE_EXISTING);
				}
			}

			// Values are read from the target because the copied file already holds them; the id,
			// cache name and, for cache-scheme URIs, the URI are then rewritten to the new
			// document.
			InternalDocumentValues values = loadValuesFromCache(targetCache, targetDocumentId);
			if (values != null) {
				values.setDocumentId(targetDocumentId);
				values.setCacheName(targetCache.getName());

				if (values.getUri() != null && DocumentFactory.isLeadCacheScheme(values.getUri().toString())) {
					values.setUri(DocumentFactory.makeLeadCacheUri(values.getDocumentId()));
				}

				values.saveToCache();
				InternalTools.addToCache(targetCache, values, values.getClass(), Values_CacheId, targetDocumentId, targetPolicy);
				targetKeys.add(Values_CacheId);

				// Pages owned by an already-cloned document are pointed at that clone's id; every
				// other page is treated as owned by the new document.
				InternalTools.CacheResult<InternalPageValues[]> pageValuesCR = InternalTools.getFromCache(targetCache, InternalPageValues[].class, Pages_CacheId, targetDocumentId);
				InternalPageValues[] pageValues = pageValuesCR.value;
				for (InternalPageValues pageValue : pageValues) {
					if (otherDocuments.containsKey(pageValue.getDocumentId())) {
						pageValue.setDocumentId(otherDocuments.get(pageValue.getDocumentId()).getDocumentId());
					} else {
						pageValue.setDocumentId(targetDocumentId);
					}
				}

				InternalTools.addToCache(targetCache, pageValues, pageValues.getClass(), Pages_CacheId, targetDocumentId, targetPolicy);

			} else {
				// Without values the clone can only proceed if a downloaded file exists under the
				// new id; in that case auto-delete is turned off on this source document.
				if (!targetCache.contains(DownloadedFile_CacheId, targetDocumentId)) {
					throw new ItemExpiredException(Values_CacheId, targetDocumentId);
				} else {
					this.setAutoDeleteFromCache(false);
				}
			}

			LoadFromCacheOptions loadFromCacheOptions = new LoadFromCacheOptions();
			loadFromCacheOptions.setCache(targetCache);
			loadFromCacheOptions.setDocumentId(targetDocumentId);
			loadFromCacheOptions.setUserToken(options.getUserToken());
			// The clone is opened through the factory with the caller's user token, which checks
			// that everything copied above forms a loadable document.
			targetDocument = DocumentFactory.loadFromCache(loadFromCacheOptions);

			if (targetDocument != null) {
				// If the source is not auto-deleted, the clone is not either, so disposing the
				// clone does not remove the copied data.
				if (!this.getAutoDeleteFromCache() && targetDocument.getAutoDeleteFromCache()) {
					targetDocument.setAutoDeleteFromCache(false);
				}

				targetDocument.updateCacheUri();
				targetDocument.updateDocumentCacheInfo(targetCache, targetPolicy);
			} else {
				// A clone that could not be loaded is removed from the target using the recorded
				// keys.
				tryDeleteDocumentFromCache(targetCache, targetDocument, targetDocumentId, targetKeys);
			}

			return targetDocument;

		} catch (Throwable th) {
			// Any failure removes the partial clone before rethrowing as a RasterException.
			tryDeleteDocumentFromCache(targetCache, targetDocument, targetDocumentId, targetKeys);
			throw RasterException.fromThrowable(th);
		}

	}

	/**
	 * Returns null when there are no attachments. Each attachment that refers to a cached document
	 * gets that document cloned into the target with the same policy and user token but a
	 * generated id; attachments without a document id are copied as they are, and null entries are
	 * skipped.
	 */
	private List<DocumentAttachment> cloneAttachments(ObjectCache targetCache, CloneDocumentOptions options) {
		if (this.getAttachments().size() == 0) {
			return null;
		}

		CloneDocumentOptions attachmentCloneDocumentOptions = new CloneDocumentOptions();
		attachmentCloneDocumentOptions.setCachePolicy(options.getCachePolicy());
		attachmentCloneDocumentOptions.setUserToken(options.getUserToken());

		ArrayList<DocumentAttachment> targetAttachments = new ArrayList<DocumentAttachment>();

		for (DocumentAttachment sourceAttachment : this.getAttachments()) {
			if (sourceAttachment != null) {
				DocumentAttachment targetAttachment = sourceAttachment.clone();

				if (!InternalTools.stringIsNullOrEmpty(sourceAttachment.getDocumentId())) {
					String targetDocumentId = DocumentFactory.cloneDocument(this.getCache(), targetCache, sourceAttachment.getDocumentId(), attachmentCloneDocumentOptions);
					targetAttachment.setDocumentId(targetDocumentId);
				}

				targetAttachments.add(targetAttachment);
			}

		}

		return targetAttachments;
	}

	/**
	 * Cleanup that never throws. A loaded document is switched to auto-delete without touching its
	 * children and disposed, and dispose does the deleting. Otherwise the downloaded file is
	 * removed when stored externally, then the whole region is dropped if the cache has regions,
	 * else the listed keys, else whatever the factory deletes for that id.
	 */
	static void tryDeleteDocumentFromCache(ObjectCache targetCache, LEADDocument targetDocument, String targetDocumentId, Set<String> targetKeys) {
		try {
			if (targetDocument != null) {
				targetDocument.internalSetAutoDeleteFromCache(true, false);
				targetDocument.dispose();
			} else {

				EnumSet<DefaultCacheCapabilities> itemCaps = targetCache.getItemCapabilities(DownloadedFile_CacheId, targetDocumentId);

				if (itemCaps.contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
					targetCache.deleteItem(DownloadedFile_CacheId, targetDocumentId);
				}

				if (targetCache.getDefaultCacheCapabilities().contains(DefaultCacheCapabilities.CACHE_REGIONS)) {
					targetCache.deleteRegion(targetDocumentId);
				} else {
					if (targetKeys != null) {
						targetCache.deleteAll(targetDocumentId, targetKeys);
					} else {
						DocumentFactory.deleteFromCache(targetCache, targetDocumentId);
					}
				}
			}
		} catch (Throwable th) {
		}
	}

	/**
	 * Rebuilds the document in the target item by item: downloaded data and annotations, values,
	 * codecs options, metadata, bookmarks, history and page values, then loads the clone and
	 * copies page-level data. Each added key is recorded for rollback.
	 */
	private LEADDocument doCloneGenericCache(ObjectCache targetCache, String targetDocumentId, CloneDocumentOptions options, Map<String, LEADDocument> otherDocuments) {
		ObjectCache sourceCache = getCache();
		String sourceDocumentId = getDocumentId();
		CacheItemPolicy targetPolicy;
		if (options.getCachePolicy() != null) {
			targetPolicy = InternalTools.createCacheItemPolicy(targetCache, options.getCachePolicy().getAbsoluteExpiration(), options.getCachePolicy().getSlidingExpiration());
		} else {
			targetPolicy = new CacheItemPolicy();
		}

		LEADDocument targetDocument = null;
		Set<String> targetKeys;

		targetKeys = new HashSet<String>();

		try {
			// Each flag is true only when that item ended up as in-memory bytes in the target, and
			// the flags are written into the cloned values so the clone knows where its data
			// lives.
			boolean isDownloadedData = cloneDownloadedData(DownloadedFile_CacheId, targetCache, targetDocumentId, targetPolicy, targetKeys);
			boolean isDownloadedAnnotations = cloneDownloadedData(AnnotationsFile_CacheId, targetCache, targetDocumentId, targetPolicy, targetKeys);

			// Unlike the external-resource path, values are read from the source here and only
			// then rewritten for the target.
			InternalDocumentValues values = loadValuesFromCache(sourceCache, sourceDocumentId);
			if (values != null) {
				values.setDocumentId(targetDocumentId);
				values.setCacheName(targetCache.getName());
				values.setDownloadedData(isDownloadedData);
				values.setDownloadedAnnotations(isDownloadedAnnotations);

				if (values.getUri() != null && DocumentFactory.isLeadCacheScheme(values.getUri().toString())) {
					values.setUri(DocumentFactory.makeLeadCacheUri(values.getDocumentId()));
				}

				values.saveToCache();
				InternalTools.addToCache(targetCache, values, values.getClass(), Values_CacheId, targetDocumentId, targetPolicy);
				targetKeys.add(Values_CacheId);

				// Codecs options are stored as bytes or as a string depending on each cache's
				// capabilities, so they are read into a temporary codecs object and written out
				// again rather than copied raw.
				RasterCodecs rasterCodecs = null;
				try {
					rasterCodecs = DocumentImages.createDefaultRasterCodecs();

					loadRasterCodecsOptionsFromCache(rasterCodecs, sourceCache, RasterCodecsOptions_CacheId, sourceDocumentId);
					saveRasterCodecsOptionsToCache(rasterCodecs, targetCache, targetPolicy, RasterCodecsOptions_CacheId, targetDocumentId);
					targetKeys.add(RasterCodecsOptions_CacheId);
				} finally {
					if (rasterCodecs != null) {
						rasterCodecs.dispose();
					}
				}

				// Metadata, bookmarks and history are optional and copied only when present in the
				// source.
				InternalTools.CacheResult<DocumentMetadata> result = InternalTools.getFromCache(sourceCache, DocumentMetadata.class, Metadata_CacheId, sourceDocumentId);
				if (result.ok) {
					InternalTools.addToCache(targetCache, result.value, DocumentMetadata.class, Metadata_CacheId, targetDocumentId, targetPolicy);
					targetKeys.add(Metadata_CacheId);
				}

				InternalTools.CacheResult<DocumentBookmark[]> bookmarksResult = InternalTools.getFromCache(sourceCache, DocumentBookmark[].class, Bookmarks_CacheId, sourceDocumentId);
				if (bookmarksResult.ok) {
					InternalTools.addToCache(targetCache, bookmarksResult.value, DocumentBookmark[].class, Bookmarks_CacheId, targetDocumentId, targetPolicy);
					targetKeys.add(Bookmarks_CacheId);
				}

				InternalTools.CacheResult<DocumentHistoryItem[]> historyResult = InternalTools.getFromCache(sourceCache, DocumentHistoryItem[].class, History_CacheId, sourceDocumentId);
				if (historyResult.ok) {
					InternalTools.addToCache(targetCache, historyResult.value, DocumentHistoryItem[].class, History_CacheId, targetDocumentId, targetPolicy);
					targetKeys.add(History_CacheId);
				}

				InternalPageValues[] pageValues = null;
				InternalTools.CacheResult<InternalPageValues[]> pageValuesCR = InternalTools.getFromCache(sourceCache, InternalPageValues[].class, Pages_CacheId, sourceDocumentId);
				// Page values are required; without them the source is treated as expired.
				if (!pageValuesCR.ok) {
					throw new ItemExpiredException(Pages_CacheId, sourceDocumentId);
				}
				pageValues = pageValuesCR.value;

				for (InternalPageValues pageValue : pageValues) {
					if (otherDocuments.containsKey(pageValue.getDocumentId())) {
						pageValue.setDocumentId(otherDocuments.get(pageValue.getDocumentId()).getDocumentId());
					} else {
						pageValue.setDocumentId(targetDocumentId);
					}
				}

				InternalTools.addToCache(targetCache, pageValues, InternalPageValues[].class, Pages_CacheId, targetDocumentId, targetPolicy);
				targetKeys.add(Pages_CacheId);

			} else {
				if (!targetCache.contains(DownloadedFile_CacheId, targetDocumentId)) {
					throw new ItemExpiredException(Values_CacheId, targetDocumentId);
				} else {
					this.setAutoDeleteFromCache(false);
				}
			}

			LoadFromCacheOptions loadFromCacheOptions = new LoadFromCacheOptions();
			loadFromCacheOptions.setCache(targetCache);
			loadFromCacheOptions.setDocumentId(targetDocumentId);
			loadFromCacheOptions.setUserToken(options.getUserToken());
			targetDocument = DocumentFactory.loadFromCache(loadFromCacheOptions);

			if (targetDocument != null) {
				if (!this.getAutoDeleteFromCache() && targetDocument.getAutoDeleteFromCache()) {
					targetDocument.setAutoDeleteFromCache(false);
				}

				targetDocument.updateCacheUri();
				targetDocument.updateDocumentCacheInfo(targetCache, targetPolicy);

				// Clone the page data
				int pageCount = this.getPages().size();
				for (int i = 0; i < pageCount; i++) {
					DocumentPage sourcePage = this.getPages().get(i);
					DocumentPage targetPage = targetDocument.getPages().get(i);

					sourcePage.internalClone(targetPage, targetCache, targetPolicy);
				}
			} else {
				tryDeleteDocumentFromCache(targetCache, targetDocument, targetDocumentId, targetKeys);
			}

		} catch (Throwable th) {
			tryDeleteDocumentFromCache(targetCache, targetDocument, targetDocumentId, targetKeys);
			throw RasterException.fromThrowable(th);
		}

		return targetDocument;
	}

	/**
	 * Copies one data item such as the downloaded file or the annotations file. Returns true only
	 * when the target holds it as in-memory bytes; returns false when the source has no such item,
	 * when checking the source throws, or when the target stores it as an external file.
	 */
	private boolean cloneDownloadedData(String key, ObjectCache targetCache, String targetDocumentId, CacheItemPolicy targetPolicy, Set<String> targetKeys) {
		String sourceDocumentId = this.getDocumentId();
		ObjectCache sourceCache = this.getCache();

		boolean docInCache = false;

		try {
			docInCache = sourceCache.contains(key, sourceDocumentId);
		} catch (Throwable th) {
			return false;
		}

		if (docInCache) {
			String sourceFile = null;
			byte[] sourceData = null;
			EnumSet<DefaultCacheCapabilities> sourceItemCaps = sourceCache.getItemCapabilities(key, sourceDocumentId);
			long sourceItemFileLength = 0;
			// The source item is either an external file, for which only its path and length are
			// taken, or a byte array read fully into memory.
			if (sourceItemCaps.contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
				URI uri;
				try {
					uri = sourceCache.getItemExternalResource(key, sourceDocumentId, false);
				} catch (Throwable th) {
					throw new RasterException("Error retrieving external resource");
				}

				if (uri != null) {
					// Only local files are supported
					sourceFile = InternalTools.getFileUri(uri);
				}

				if (sourceFile == null) {
					throw new InvalidOperationException("Cache external resource is not a reachable URL");
				}

				sourceItemFileLength = new File(sourceFile).length();
			} else {
				CacheItem<byte[]> cacheItem;
				try {
					cacheItem = sourceCache.getCacheItem(key, byte[].class, sourceDocumentId);
				} catch (Throwable th) {
					throw new RasterException("Error retrieving cache item");
				}

				if (cacheItem == null) {
					throw new ItemExpiredException(key, sourceDocumentId);
				}

				sourceData = cacheItem.getValue();
			}

			// The target decides from the file length whether to use a file; byte-array sources
			// pass a length of 0.
			EnumSet<DefaultCacheCapabilities> targetItemCaps = targetCache.getItemCapabilities(sourceItemFileLength);
			if (targetItemCaps.contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {

				// An empty placeholder makes the target allocate a file for the key; the content
				// is written into that file below.
				CacheItem<byte[]> cacheItem = new CacheItem<byte[]>(key, new byte[0], targetDocumentId);

				try {
					targetCache.add(cacheItem, byte[].class, targetPolicy);
				} catch (Throwable th) {
					throw new RasterException("Error adding to cache");
				}
				targetKeys.add(cacheItem.getKey());

				String targetFile = null;

				URI uri;
				try {
					uri = targetCache.getItemExternalResource(key, targetDocumentId, true);
				} catch (Throwable th) {
					throw new RasterException("Error retrieving external resource");
				}

				if (uri != null) {
					// Only local files are supported
					targetFile = InternalTools.getFileUri(uri);
				}

				if (targetFile == null) {
					throw new InvalidOperationException("Cache external resource is not a reachable URL");
				}

				// A file source is copied file to file; a byte source is written out through a
				// memory stream.
				if (sourceFile != null) {
					try {
						Files.copy(Paths.get(sourceFile), Paths.get(targetFile), StandardCopyOption.REPLACE_EXISTING);
					} catch (Throwable th) {
						throw new RasterException("Error copying file");
					}
				} else if (sourceData != null) {

					ILeadStream ms = LeadStreamFactory.create(sourceData);

					try {
						InternalTools.streamToFile(ms, targetFile);
					} catch (Throwable th) {
						throw new RasterException("Error writing file");
					} finally {
						ms.close();
					}
				}

				// The policy is applied again after the file is written so the expiration counts
				// from now.
				targetCache.updatePolicy(key, targetPolicy, targetDocumentId);

				return false;
			} else {

				byte[] targetData = null;

				// The target keeps bytes: a file source is read fully into memory, a byte source
				// is reused as it is.
				if (sourceFile != null) {
					try {
						targetData = InternalTools.fileToData(sourceFile);
					} catch (Throwable th) {
						throw new RasterException("Error reading file");
					}

				} else {
					targetData = sourceData;
				}

				if (targetData != null) {
					CacheItem<byte[]> cacheItem = new CacheItem<byte[]>(key, targetData, targetDocumentId);

					try {
						targetCache.add(cacheItem, byte[].class, targetPolicy);
					} catch (Throwable th) {
						throw new RasterException("Error adding to cache");
					}
					targetKeys.add(cacheItem.getKey());
				}

				return true;
			}

		} else {
			return false;
		}
	}

	/**
	 * @hide
	 * @internal
	 */
	private void createStructure() {
		_structure = new DocumentStructure();
		_structure.setDocument(this);
	}

	/**
	 * @hide
	 * @internal
	 * Do not use
	 */
	public Object internalGetStreamWrapper() {
		return _streamWrapper;
	}

	/**
	 * @hide
	 * @internal
	 * Do not use
	 */
	public Object internalGetAnnotationsStreamWrapper() {
		return _annotationsStreamWrapper;
	}

	/**
	 * @hide
	 * @internal
	 */
	public void internalCreateStreamWrapper(ILeadStream stream, String fileName) {
		// If the old wrapper holds the very stream being wrapped again, it is restored and
		// detached before closing, so closing the old wrapper does not dispose the stream the new
		// wrapper needs.
		try {
			if (_streamWrapper != null) {
				if (_streamWrapper.getStream() == stream) {
					_streamWrapper.restore();
					_streamWrapper.setStream(null);
				}
				_streamWrapper.close();
			}
			_streamWrapper = new StreamWrapper(stream, null, fileName, true);
		} catch (Throwable th) {
			throw RasterException.fromThrowable(th);
		}
	}

	/**
	 * The cache URI is cleared first and set again only when the document is cached, downloaded,
	 * stored as a file rather than bytes, and the cache can expose items through a virtual
	 * directory.
	 */
	void updateCacheUri() {
		_values.setCacheUri(null);
		if (_values.getHasCache() && _values.isDownloaded() && !_values.isDownloadedData()) {
			ObjectCache cache = this.getCache();

			if (cache != null && cache.getDefaultCacheCapabilities().contains(DefaultCacheCapabilities.VIRTUAL_DIRECTORY)) {
				_values.setCacheUri(cache.getItemVirtualDirectoryUrl(DownloadedFile_CacheId, this.getDocumentId()));
			}

		}
	}

	/**
	 * @hide
	 * @internal
	 */
	public void internalCreateAnnotationsStreamWrapper(byte[] data, String fileName) {
		// The annotations wrapper holds data only, never a stream, and any previous wrapper is
		// closed first.
		try {
			if (_annotationsStreamWrapper != null) {
				_annotationsStreamWrapper.close();
			}
			_annotationsStreamWrapper = new StreamWrapper(null, data, fileName, true);
		} catch (Throwable th) {
			throw RasterException.fromThrowable(th);
		}
	}

	/**
	 * Set at the start of dispose, so repeated or re-entrant calls return at once.
	 */
	private transient boolean _isDisposed = false;
	private transient ILeadStream _internalStream;

	/**
	 * Called by the JVM if the object was not disposed.
	 * 
	 */
	@SuppressWarnings({ "deprecation", "removal", "unused" })
	@Override
	protected void finalize() {
		// Errors during finalization are swallowed because nothing can catch them on the finalizer
		// thread.
		try {
			dispose();
		} catch (Throwable th) {
		}
	}

	/**
	 * Disposes the object, call this function when done with the object.
	 * 
	 */
	public synchronized void dispose() {

		if (_isDisposed) {
			return;
		}

		// Marked disposed before any cleanup, so a failure partway through still leaves the object
		// disposed and a later call does not retry.
		_isDisposed = true;

		try {
			// Auto-save is skipped when auto-delete is on, because the data would be removed right
			// after.
			if (_values != null && _values.getHasCache() && _values.getAutoSaveToCache() && !_values.getAutoDeleteFromCache() && _values.getDocumentId() != null) {
				saveToCache();
			}

			// Cache deletion applies its own conditions, and temp files exist only for non-cached
			// documents, so both calls are unconditional here.
			deleteFromCache();
			deleteTempFiles();

			if (_rasterCodecs != null) {
				_rasterCodecs.dispose();
				_rasterCodecs = null;
			}

			if (_streamWrapper != null) {
				// The document stream is disposed when its bytes came from the cache or when
				// auto-dispose was requested; otherwise it is left to its owner.
				_streamWrapper.disposeStream(_values.isDownloadedData() || _autoDisposeStream);
				_streamWrapper.close();
				_streamWrapper = null;
			}

			_internalStream = null;

			if (_annotationsStreamWrapper != null) {
				_annotationsStreamWrapper.close();
				_annotationsStreamWrapper = null;
			}

			_annotationsStreamWrapper = null;

			// Child documents are disposed only when auto-dispose of documents is on, skipping
			// those already disposed.
			if (_values != null && _values.getAutoDisposeDocuments()) {
				for (LEADDocument document : this.getDocuments()) {
					if (document != null && !document._isDisposed) {
						document.dispose();
					}
				}
			}

		} catch (Throwable th) {
			throw RasterException.fromThrowable(th);
		}

	}

	/**
	 * Gets the ID of the user associated with this document.
	 * 
	 * @return The ID of the user associated with this document.
	 */
	public String getUserId() {
		return _values.getUserId();
	}

	/**
	 * Sets the ID of the user associated with this document.
	 * 
	 * @param value ID of the user that is associated with this document.
	 */
	public void setUserId(String value) {
		_values.setUserId(value);
	}

	/**
	 * Gets the User Token of this document.
	 * 
	 * @return The User Token of this document.
	 */
	public String getUserToken() {
		return _values.getUserToken();
	}

	/**
	 * Sets the User Token for this document.
	 * 
	 * @param value User Token for this document.
	 */
	public void setUserToken(String value) {
		// The token can be set once. From null to "abc" it is stored and the document is marked
		// NOT_SYNCED; from "abc" to anything, even "abc" again, an IllegalStateException is thrown
		// because the emptiness check comes first.
		String currentUserToken = _values.getUserToken();

		if (!InternalTools.stringIsNullOrEmpty(currentUserToken)) {
			throw new IllegalStateException("Document user token cannot be changed once it has been set.");
		}

		if (!InternalTools.stringCompare(_values.getUserToken(), value)) {
			_values.setUserToken(value);
			setCacheStatus(DocumentCacheStatus.NOT_SYNCED);
		}
	}

	/**
	 * Gets the document file type.
	 * 
	 * @return The document file type.
	 */
	public String getDocumentType() {
		return _values.getDocumentType();
	}

	/**
	 * Gets the document view options. for more information on the document view options please see the
	 * {@linkplain DocumentViewOptions DocumentViewOptions} class.
	 * 
	 * @return The document view options.
	 */
	public DocumentViewOptions getViewOptions() {
		return _values.getViewOptions();
	}

	/**
	 * Sets the document view options. for more information on the document view options please see the {@linkplain DocumentViewOptions DocumentViewOptions} class.
	 * 
	 * @param value The document view options.
	 */
	public void setViewOptions(DocumentViewOptions value) {
		// Changing view options marks the document NOT_SYNCED so the next saveToCache writes
		// everything again.
		_values.setViewOptions(value);
		setCacheStatus(DocumentCacheStatus.NOT_SYNCED);
	}

	/**
	 * Gets the document ID.
	 * 
	 * @return The document ID.
	 */
	public String getDocumentId() {
		return _values.getDocumentId();
	}

	/**
	 * Gets the document name.
	 * 
	 * @return The document name.
	 */
	public String getName() {
		return _values.getName();
	}

	/**
	 * Sets the document name.
	 * 
	 * @param value The document name.
	 */
	public void setName(String value) {
		_values.setName(value);
	}

	/**
	 * Gets the document size in bytes.
	 * 
	 * @return The document size in bytes.
	 */
	public long getFileLength() {
		return _values.getFileLength();
	}

	/**
	 * @hide
	 * @internal
	 */
	void setFileLength(long value) {
		_values.setFileLength(value);
	}

	/**
	 * @hide
	 * @internal
	 */
	public URI getUri() {
		return _values.getUri();
	}

	/**
	 * @hide
	 * @internal
	 */
	public URI getCacheUri() {
		return _values.getCacheUri();
	}

	/**
	 * @hide
	 * @internal
	 */
	public void setCacheUri(URI value) {
		_values.setCacheUri(value);
	}

	/**
	 * @hide
	 * @internal
	 */
	public ILeadStream getStream() {
		return _values.getStream();
	}

	/**
	 * @hide
	 * @internal
	 */
	public ILeadStream internalGetStream() {
		return _internalStream;
	}

	/**
	 * @hide
	 * @internal
	 */
	public void internalSetStream(ILeadStream value) {
		_internalStream = value;
	}

	/**
	 * Gets a value indicating whether this document is downloaded locally.
	 * 
	 * @return A value indicating whether this document is downloaded locally.
	 */
	public boolean isDownloaded() {
		return _values.isDownloaded();
	}

	/**
	 * Gets a value indicating whether the document stream wrapper is created.
	 * 
	 * @return A value indicating whether the document stream wrapper is created.
	 */
	public boolean hasStream() {
		// True only when a wrapper exists and currently holds a stream; a wrapper built on a file
		// name alone does not count.
		return _streamWrapper != null && _streamWrapper.getStream() != null;
	}

	/**
	 * Gets a value indicating whether the annotations stream wrapper is created.
	 * 
	 * @return A value indicating whether the annotations stream wrapper is created.
	 */
	public boolean hasAnnotationsStream() {
		// Requires the annotations to have been downloaded as data, in addition to a wrapper with
		// data.
		return _values.isDownloadedAnnotations() && _annotationsStreamWrapper != null && _annotationsStreamWrapper.hasData();
	}

	/**
	 * Gets a value indicating whether the LEADDocument is currently a read-only file.
	 * 
	 * @return A value indicating whether the LEADDocument is currently read-only document. 
	 */
	public boolean isReadOnly() {
		return _values.isReadOnly();
	}

	/**
	 * Sets a value indicating whether the LEADDocument is currently a read-only document.
	 * 
	 * @param value A value indicating whether the document is currently read-only.
	 */
	public void setReadOnly(boolean value) {
		// Applied recursively, so every nested document gets the same read-only state.
		_values.setReadOnly(value);
		for (LEADDocument doc : this.getDocuments()) {
			doc.setReadOnly(value);
		}
	}

	/**
	 * Gets a value indicating whether this document is local.
	 * 
	 * @return A value indicating whether this document is local.
	 */
	public boolean isLocal() {
		// Only VIRTUAL counts as local; the initial TRANSIENT type and CACHED both return false.
		return _dataType == DocumentDataType.VIRTUAL;
	}

	/**
	 * @hide
	 * @internal
	 */
	void setLocal(boolean value) {
		// Clearing local sets CACHED, not the initial TRANSIENT.
		_dataType = value ? DocumentDataType.VIRTUAL : DocumentDataType.CACHED;
	}

	private DocumentDataType _dataType = DocumentDataType.TRANSIENT;

	/**
	 * Gets the type of this document.
	 * 
	 * @see DocumentDataType
	 * 
	 * @return The type of this document.
	 */
	public DocumentDataType getDataType() {
		return _dataType;
	}

	/**
	 * @hide
	 * @internal
	 */
	void setDataType(DocumentDataType value) {
		_dataType = value;
	}

	/**
	 * @hide
	 * @internal
	 */
	public String getMimeType() {
		return _values.getMimeType();
	}

	/**
	 * @hide
	 * @internal
	 */
	public void internalSetMimeType(String value) {
		_values.setMimeType(value);
	}

	/**
	 * The part objects below are serialized under these names by Jackson, Gson and JAXB, which all
	 * read fields directly here; the transient fields are left out of all three.
	 */
	@JsonProperty("metadata")
	@SerializedName("metadata")
	@XmlElement(name = "metadata")
	private DocumentMetadata _metadata;

	@JsonProperty("structure")
	@SerializedName("structure")
	@XmlElement(name = "structure")
	private DocumentStructure _structure;

	@JsonProperty("images")
	@SerializedName("images")
	@XmlElement(name = "images")
	private DocumentImages _images;

	@JsonProperty("text")
	@SerializedName("text")
	@XmlElement(name = "text")
	private DocumentText _text;

	@JsonProperty("pages")
	@SerializedName("pages")
	@XmlElement(name = "pages")
	private DocumentPages _pages;

	@JsonProperty("documents")
	@SerializedName("documents")
	@XmlElement(name = "documents")
	private DocumentDocuments _documents;

	@JsonProperty("annotations")
	@SerializedName("annotations")
	@XmlElement(name = "annotations")
	private DocumentAnnotations _annotations;

	@JsonProperty("barcodes")
	@SerializedName("barcodes")
	@XmlElement(name = "barcodes")
	private DocumentBarcodes _barcodes;

	@JsonProperty("history")
	@SerializedName("history")
	@XmlElement(name = "history")
	private DocumentHistory _history;

	@JsonProperty("formFields")
	@SerializedName("formFields")
	@XmlElement(name = "formFields")
	private DocumentFormFields _formFields;

	@JsonProperty("attachments")
	@SerializedName("attachments")
	@XmlElement(name = "attachments")
	private DocumentAttachments _attachments;

	transient private RasterCodecs _rasterCodecs;
	/**
	 * Not transient, so unlike the neighbouring stream and cache fields it is included when the
	 * document is serialized.
	 */
	private boolean _autoDisposeStream;
	transient private ObjectCache _cache;

	/**
	 * Throws if the document is encrypted and has not been decrypted.
	 * 
	 * @internal
	 * @hide	
	 */
	public void internalCheckEncrypted() {
		// Operations are allowed on documents that are not encrypted or that were decrypted; only
		// encrypted and not decrypted throws.
		if (this.isEncrypted() && !this.isDecrypted()) {
			throw new IllegalStateException("The document is encrypted and this operation is not allowed");
		}
	}

	/**
	 * Gets a value indicating whether this document is encrypted.
	 * 
	 * @return A value indicating whether this document is encrypted.
	 */
	public boolean isEncrypted() {
		return _values.isEncrypted();
	}

	/**
	 * @hide
	 * @internal
	 */
	void setEncrypted(boolean value) {
		_values.setEncrypted(value);
	}

	/**
	 * Gets a value indicating whether this document is decrypted.
	 * 
	 * @return A value indicating whether this document is decrypted.
	 */
	public boolean isDecrypted() {
		return _values.isDecrypted();
	}

	/**
	 * @hide
	 * @internal
	 */
	void setDecrypted(boolean value) {
		_values.setDecrypted(value);
	}

	/**
	 * @hide
	 * @internal
	 */
	public String internalGetPassword() {
		return _values.getPassword();
	}

	/**
	 * @hide
	 * @internal
	 */
	void setPassword(String value) {
		_values.setPassword(value);
	}

	/**
	 * Decrypts an encrypted document.
	 * 
	 * @param password The password to decrypt the document.
	 * @return true if the document is decrypted otherwise false.
	 */
	@SuppressWarnings("nls")
	public boolean decrypt(String password) {
		// Already-usable documents return true without reloading.
		if (!this.isEncrypted() || this.isDecrypted()) {
			return true;
		}

		DocumentFactory.InternalLoadData loadData = new DocumentFactory.InternalLoadData();

		loadData.options = this.internalGetValues().getLoadDocumentOptions();
		// The page range comes from the original load options; a first page of 0 or -1 becomes 1
		// and a last page of 0 becomes -1.
		loadData.firstPageNumber = loadData.options != null ? loadData.options.getFirstPageNumber() : 1;
		loadData.lastPageNumber = loadData.options != null ? loadData.options.getLastPageNumber() : -1;
		if (loadData.firstPageNumber == 0 || loadData.firstPageNumber == -1) {
			loadData.firstPageNumber = 1;
		}
		if (loadData.lastPageNumber == 0 || loadData.lastPageNumber == -1) {
			loadData.lastPageNumber = -1;
		}

		loadData.isEncrypted = false;
		loadData.password = password;
		// A file name takes priority; only without one is a stream used, taken from the internal
		// stream or else from the existing wrapper.
		loadData.documentFileName = getDocumentFileName();
		loadData.uri = this.getUri();

		ILeadStream stream = null;
		if (loadData.documentFileName == null) {
			stream = this.internalGetStream();

			if (stream == null && this.internalGetStreamWrapper() != null) {
				if (this.internalGetStreamWrapper() instanceof StreamWrapper) {
					stream = ((StreamWrapper) this.internalGetStreamWrapper()).getStream();
				}
			}
		}

		// A temporary wrapper used only for this load; it is closed in the finally block on every
		// path.
		loadData.streamWrapper = new StreamWrapper(stream, null, loadData.documentFileName, true);

		try {
			loadData.error = null;
			boolean res = internalBeginLoad(loadData);

			// On success the document records the password, drops the stored load options,
			// finishes loading, refreshes its cache URI, becomes NOT_SYNCED and records a
			// DECRYPTED history item.
			if (res) {
				this.setDecrypted(true);
				this.setPassword(password);
				this.internalGetValues().setLoadDocumentOptions(null);

				loadData.document = this;

				this.internalEndLoad(loadData);

				this.updateCacheUri();
				this.setCacheStatus(DocumentCacheStatus.NOT_SYNCED);

				this.addHistoryItem(DocumentHistoryModifyType.DECRYPTED, false, 0, null);
				return res;
			}

			// A document still encrypted and not decrypted after the attempt means a wrong
			// password, which is reported as false rather than an exception.
			if (loadData.isEncrypted && !loadData.isDecrypted) {
				return false;
			}

			if (loadData.error != null) {
				throw RasterException.fromThrowable(loadData.error);
			}

		} catch (Throwable th) {
			throw RasterException.fromThrowable(th);
		} finally {
			try {
				loadData.streamWrapper.close();
			} catch (Throwable th) {
				throw RasterException.fromThrowable(th);
			}
		}
		return false;
	}

	boolean canModify(boolean throwException, boolean checkCache) {
		return canModify(throwException, checkCache, false);
	}

	/**
	 * Read-only always blocks; the has-cache requirement applies only when both checkCache and
	 * checkDocumentHasCache are true. With throwException false the method reports false instead
	 * of throwing.
	 */
	boolean canModify(boolean throwException, boolean checkCache, boolean checkDocumentHasCache) {

		if (_values.isReadOnly()) {
			if (throwException) {
				throw new IllegalStateException("Document is read-only");
			} else {
				return false;
			}
		}

		if (checkCache && checkDocumentHasCache && !_values.getHasCache()) {
			if (throwException) {
				throw new IllegalStateException("This operation is only supported when caching is used");
			} else {
				return false;
			}
		}

		return true;
	}

	/**
	 * Gets the user data associated with the LEADDocument object.
	 * 
	 * @return The user associated with the LEADDocument object.
	 */
	public Object getUserData() {
		return _values.getUserData();
	}

	/**
	 * Sets the user data associated with the LEADDocument object.
	 * 
	 * @param value The user data associated with this object.
	 */
	public void setUserData(Object value) {
		_values.setUserData(value);
	}

	/**
	 * Gets a reference to the DocumentMetadata object of this document object.
	 * 
	 * @return The DocumentMetadata object for this document.
	 */
	public DocumentMetadata getMetadata() {
		return _metadata;
	}

	/**
	 * Gets a reference to the DocumentStructure object for this document.
	 * 
	 * @return the DocumentStructure object for this document.
	 */
	public DocumentStructure getStructure() {
		return _structure;
	}

	/**
	 * @hide
	 * @internal
	 */
	public DocumentImages getImages() {
		return _images;
	}

	/**
	 * Gets a reference to the DocumentText used for the document.
	 * 
	 * @return A reference to the DocumentText object associated with the current document.
	 */
	public DocumentText getText() {
		return _text;
	}

	/**
	 * Gets a reference to the DocumentPages object of this document object.
	 * 
	 * @return The DocumentPages object for this document.
	 */
	public DocumentPages getPages() {
		return _pages;
	}

	/**
	 * Gets a reference to the collection of all LEADDocuments the current document includes.
	 * 
	 * @return A reference to the collection of all LEADDocuments included in the current document.
	 */
	public DocumentDocuments getDocuments() {
		return _documents;
	}

	/**
	 * Check if the document has other documents in it.
	 * 
	 * @return true if this document includes any other LEADDocument.
	 */
	public boolean hasDocuments() {
		return _documents.size() > 0;
	}

	/**
	 * Gets a reference to the DocumentAnnotations object associated with this document.
	 * 
	 * @return A reference to the DocumentAnnotations object associated with this document.
	 */
	public DocumentAnnotations getAnnotations() {
		return _annotations;
	}

	/**
	 * Gets a reference to the DocumentBarcodes object associated with this document.
	 * 
	 * @return A reference to the DocumentBarcodes object associated with this document.
	 */
	public DocumentBarcodes getBarcodes() {
		return _barcodes;
	}

	/**
	 * Gets a reference to the DocumentHistory object associated with this document.
	 * 
	 * @return A reference to the DocumentHistory object associated with this document.
	 */
	public DocumentHistory getHistory() {
		return _history;
	}

	/**
	 * Gets a reference to the DocumentFormFields object associated with this document.
	 * 
	 * @return A reference to the DocumentFormFields object associated with this document.
	 */
	public DocumentFormFields getFormFields() {
		return _formFields;
	}

	/**
	 * @hide
	 * @internal
	 */
	abstract public void internalLoadAttachment(InternalAttachmentData attachmentData);

	/**
	 * @hide
	 * @internal
	 */
	public static class InternalAttachmentData {
		public DocumentAttachment attachment;
		public ILeadStream stream;
	}

	/**
	 * Gets a reference to the DocumentAttachments object associated with this document.
	 * 
	 * @return A reference to the DocumentAttachments object associated with this document.
	 */
	public DocumentAttachments getAttachments() {
		return _attachments;
	}

	/**
	 * Gets the document image format as defined in the RasterImageFormat enumeration.
	 * 
	 * @return The RasterImageFormat value of this document.
	 */
	public RasterImageFormat getFormat() {
		return RasterImageFormat.forValue(_values.getFormat());
	}

	/**
	 * @hide
	 * @internal
	 */
	public void internalSetFormat(RasterImageFormat format) {
		_values.setFormat(format.getValue());
	}

	/**
	 * @hide
	 * @internal
	 */
	public DocumentPage internalCreatePage(LeadSizeD size, double resolution, int originalPageNumber, String cacheId) {
		// Size must be non-empty and resolution at least 0; the page values are created first,
		// filled in, then handed to the page.
		if (size.isEmpty()) {
			throw new IllegalArgumentException("size must not be an empty size");
		}

		if (resolution < 0) {
			throw new IllegalArgumentException("resolution must be a value greater than or equal to 0");
		}

		DocumentPage page = new DocumentPage();
		InternalPageValues values = page.internalCreateValues(originalPageNumber, cacheId);

		values.setSize(size);
		values.setResolution(resolution);
		page.create(values);

		return page;
	}

	/**
	 * @hide
	 * @internal
	 */
	public DocumentPage internalCreateImagePage(RasterImage image, int originalPageNumber, String cacheId) {
		// The page's size and resolution are taken from the image: its pixel size and its X
		// resolution.
		if (image == null) {
			throw new ArgumentNullException("image");
		}

		RasterMemoryPage page = new RasterMemoryPage();
		InternalPageValues values = page.internalCreateValues(originalPageNumber, cacheId);

		values.setSize(image.getImageSize().toLeadSizeD());
		values.setResolution(image.getXResolution());
		values.setOriginalPageNumber(originalPageNumber);
		page.create(values);
		page.setImage(image);

		return page;
	}

	/**
	 * @hide
	 * @internal
	 */
	@SuppressWarnings({ "nls", "synthetic-access" })
	private class RasterMemoryPage extends DocumentPage {
		private static final long serialVersionUID = 1L;

		private RasterImage _image;

		@Override
		public void setImage(RasterImage image) {
			// With a cache, the base class stores the image; in every case a new RasterImage is
			// built from the same bitmap handle and kept, and without a cache the page info is
			// updated from that kept image instead.
			boolean imageUpdated = false;
			if (this.getDocument() != null && this.getDocument().hasCache()) {
				super.setImage(image);
				imageUpdated = true;
			}

			_image = RasterImage.createFromBitmapHandle(image.getCurrentBitmapHandle(), true);

			if (!imageUpdated) {
				this.updateInfoFromImage(_image);
			}
		}

		@SuppressWarnings("hiding")
		@Override
		RasterImage doGetImage(int resolution, boolean useMaximumImagePixelSize) {
			// Falls back to the normal page image only when no in-memory image was set.
			if (_image == null) {
				return super.doGetImage(resolution, useMaximumImagePixelSize);
			}

			return _image;
		}
	}

	/**
	 * Gets the RasterCodecs associated with the document object.
	 * 
	 * @return the RasterCodecs associated with the Document object.
	 */
	public RasterCodecs getRasterCodecs() {
		return _rasterCodecs;
	}

	/**
	 * @hide
	 * @internal
	 */
	public RasterCodecs internalCreateRasterCodecs(int resolution) {
		// Each call returns a new codecs object with cloned options, so the caller owns it and
		// changes to it do not reach the shared codecs. A non-zero resolution is applied to both
		// the document-rasterizing load and the plain load; 0 keeps the cloned values.
		if (_rasterCodecs == null) {
			_rasterCodecs = DocumentImages.createDefaultRasterCodecs();
		}

		RasterCodecs rasterCodecs = new RasterCodecs();
		rasterCodecs.setOptions(_rasterCodecs.getOptions().clone());
		if (resolution != 0) {
			rasterCodecs.getOptions().getRasterizeDocument().getLoad().setResolution(resolution);
			rasterCodecs.getOptions().getLoad().setResolution(resolution);
		}

		return rasterCodecs;
	}

	/**
	 * @hide
	 * @internal
	 */
	public String getDocumentFileName() {
		// Decides where the document bytes live. Cached and downloaded as bytes gives null, since
		// the data is in memory; cached and downloaded as a file gives the cache's file path and
		// throws if the cache has no external resources or the path cannot be resolved; cached but
		// not downloaded gives the original name; without a cache, downloaded gives the temp file
		// and otherwise the original name.
		if (_values.getHasCache()) {
			if (_values.isDownloaded()) {
				if (_values.isDownloadedData()) {
					return null;
				} else {
					ObjectCache cache = this.getCache();
					String fileName = null;

					EnumSet<DefaultCacheCapabilities> itemCaps = cache.getItemCapabilities(DownloadedFile_CacheId, this.getDocumentId());
					if (itemCaps.contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
						URI uri = cache.getItemExternalResource(DownloadedFile_CacheId, this.getDocumentId(), false);
						if (uri != null) {
							// Only local files are supported
							fileName = InternalTools.getFileUri(uri);
						}
					} else {
						throw new IllegalStateException("Cache does not support external resources");
					}

					if (fileName == null) {
						throw new ItemExpiredException(DownloadedFile_CacheId, this.getDocumentId());
					}
					return fileName;
				}
			} else {
				return _values.getFileName();
			}
		} else {
			if (_values.isDownloaded()) {
				return _values.getTempFileName();
			} else {
				return _values.getFileName();
			}
		}
	}

	/**
	 * Locks the document streams in case they are used internally.
	 * <p>
	 * Call this method before using the streams returned by {@link #getDocumentStream() getDocumentStream} or {@link #getAnnotationsStream() getAnnotationsStream}.
	 * 
	 * @see #unlockStreams() unlockStreams
	 * @see #getDocumentStream() getDocumentStream
	 * @see #getAnnotationsStream() getAnnotationsStream
	 */
	public void lockStreams() {

		// Each wrapper is locked only if it exists; unlockStreams must follow once the caller is
		// done with the streams.
		if (_streamWrapper != null) {
			_streamWrapper.lock();
		}

		if (_annotationsStreamWrapper != null) {
			_annotationsStreamWrapper.lock();
		}
	}

	/**
	 * Unlocks the document streams in case they are used internally.
	 * <p>
	 * Call this method after using the streams returned by {@link #getDocumentStream() getDocumentStream} or {@link #getAnnotationsStream() getAnnotationsStream}.
	 * 
	 * @see #lockStreams() lockStreams
	 * @see #getDocumentStream() getDocumentStream
	 * @see #getAnnotationsStream() getAnnotationsStream
	 */
	public void unlockStreams() {
		if (_streamWrapper != null) {
			_streamWrapper.unlock();
		}

		if (_annotationsStreamWrapper != null) {
			_annotationsStreamWrapper.unlock();
		}
	}

	/**
	 * Gets a value indicating whether the document stream will be disposed in dispose. 
	 * 
	 * @return A value indicating whether the document stream will be disposed in {@link #dispose() dispose}. 
	 */
	public boolean getAutoDisposeStream() {
		return _autoDisposeStream;
	}

	/**
	 * Sets a value indicating whether the document stream will be disposed in dispose. 
	 * 
	 * @param value A value indicating whether the document stream will be disposed in {@link #dispose() dispose}.
	 */
	public void setAutoDisposeStream(boolean value) {
		_autoDisposeStream = value;
	}

	/**
	 * Gets the document stream that can be used to access the document data.
	 * 
	 * @return The document stream that can be used to access the document data.
	 */
	public ILeadStream getDocumentStream() {
		// Returns null when there is no wrapper or the wrapper is file-based.
		if (this.hasStream()) {
			return _streamWrapper.getStream();
		}
		return null;
	}

	/**
	 * Gets the annotations file name associated with the document.
	 * 
	 * @return The annotations file name associated with the document. If the document does not have an annotations file, the returned value will be null.
	 */
	public String getAnnotationsFileName() {
		// Mirrors getDocumentFileName for annotations: annotations downloaded as data give null,
		// annotations downloaded as a file are looked up in the cache, and otherwise a file URI is
		// turned into a local path.
		if (_values.getHasCache()) {
			if (_values.isDownloaded()) {
				if (_values.isDownloadedAnnotations()) {
					return null;
				} else {

					if (_values.getAnnotationsUri() == null) {
						return null;
					}

					return tryGetAnnotationsFileFromCache(false);
				}
			} else {
				return _values.getAnnotationsUri() != null ? InternalTools.getFileUri(_values.getAnnotationsUri()) : null;
			}
		} else {
			if (_values.isDownloaded()) {
				return _values.getTempAnnotationsFileName();
			} else {
				return _values.getAnnotationsUri() != null ? InternalTools.getFileUri(_values.getAnnotationsUri()) : null;
			}
		}
	}

	/**
	 * With checkIfFound false, a cache without external resources throws; with true it returns
	 * null, and a missing item also returns null instead of failing.
	 */
	private String tryGetAnnotationsFileFromCache(boolean checkIfFound) {
		ObjectCache cache = this.getCache();
		String fileName = null;

		if (!cache.getDefaultCacheCapabilities().contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
			if (!checkIfFound) {
				throw new InvalidOperationException("Cache does not support external resources");
			} else {
				return null;
			}
		}

		if (checkIfFound && !cache.contains(AnnotationsFile_CacheId, this.getDocumentId())) {
			return null;
		}

		URI uri = cache.getItemExternalResource(AnnotationsFile_CacheId, this.getDocumentId(), false);
		if (uri != null) {
			// Only local files are supported
			fileName = InternalTools.getFileUri(uri);
		}

		return fileName;
	}

	/**
	 * Gets the annotations stream that can be used to access the annotations data.
	 * 
	 * @return The annotations stream that can be used to access the document annotations data.
	 */
	public InputStream getAnnotationsStream() {
		// Each call creates a new stream over the annotations data, so callers can read it
		// independently.
		if (_annotationsStreamWrapper != null && _annotationsStreamWrapper.hasData()) {
			return _annotationsStreamWrapper.createDataStream();
		}

		return null;
	}

	/**
	 * Gets the ObjectCache interface associated with this document.
	 * This property is only valid if {@link #hasCache() hasCache} is true. This property will throw an exception if accessed and no cache is associated with this document.
	 * 
	 * @return The ObjectCache interface associated with this document.
	 */
	public ObjectCache getCache() {
		// Throws rather than returning null, so callers that may lack a cache check hasCache
		// first.
		if (_cache == null) {
			throw new IllegalStateException("This operation is only supported when caching is used");
		}

		return _cache;
	}

	/**
	 * Creates a {@linkplain CacheItemPolicy CacheItemPolicy} that can be used to configure the document caching policies when saved to the cache.
	 * 
	 * @return The {@linkplain CacheItemPolicy CacheItemPolicy} that can be used to configure the document caching policies when saved to the cache.
	 */
	public CacheItemPolicy createCacheItemPolicy() {
		return this.createCacheItemPolicy(this.getCache());
	}

	private CacheItemPolicy createCacheItemPolicy(ObjectCache cache) {
		return InternalTools.createCacheItemPolicy(cache, _values.getCacheItemPolicyAbsoluteExpiration(), _values.getCacheItemSlidingExpiration());
	}

	/**
	 * Gets the document {@linkplain CacheOptions CacheOptions}.
	 * 
	 * @return The document cache options.
	 */
	public int getCacheOptions() {
		return _values.getCacheOptions();
	}

	/**
	 * Sets the document {@linkplain CacheOptions CacheOptions}.
	 * 
	 * @param value The Document {@linkplain CacheOptions CacheOptions}.
	 */
	public void setCacheOptions(int value) {
		// Applied recursively to every nested document.
		_values.setCacheOptions(value);
		for (LEADDocument doc : this.getDocuments()) {
			doc.setCacheOptions(value);
		}
	}

	/**
	 * Gets a value indicating whether this document can be restored from a cache.
	 * 
	 * @return A value indicating whether this document can be restored from a cache.
	 */
	public boolean hasCache() {
		return _values.getHasCache();
	}

	/**
	 * Gets the cache name associated with this document.
	 * 
	 * @return The cache name associated with this document.
	 */
	public String getCacheName() {
		return _values.getCacheName();
	}

	/**
	 * Gets the last cache synchronization time.
	 * This is the last time the document provider saved the current document information to the cache.
	 * 
	 * @return The last cache synchronization time.
	 */
	public Date getLastCacheSyncTime() {
		return _values.getLastCacheSyncTime();
	}

	/**
	 * @hide
	 * @internal
	 */
	public DocumentCacheStatus getCacheStatus() {
		return _cacheStatus;
	}

	/**
	 * @hide
	 * @internal
	 */
	public void setCacheStatus(DocumentCacheStatus value) {
		_cacheStatus = value;
	}

	/**
	 * @hide
	 * @internal
	 */
	public boolean isAnyCacheStatusNotSynced() {
		// Recursive: one unsynced document anywhere in the tree makes the whole tree count as not
		// synced.
		if (this.getCacheStatus() != DocumentCacheStatus.SYNCED) {
			return true;
		}

		for (LEADDocument document : this.getDocuments()) {
			if (document.isAnyCacheStatusNotSynced()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Gets a value indicating whether the document is automatically deleted from the cache when removed.
	 * 
	 * @return A value indicating whether the document is automatically deleted from the cache when removed.
	 */
	public boolean getAutoDeleteFromCache() {
		return _values.getAutoDeleteFromCache();
	}

	/**
	 * Sets a value indicating whether the document is automatically deleted from the cache when removed.
	 * 
	 * @param value A value indicating whether the document is automatically deleted from the cache when removed.
	 */
	public void setAutoDeleteFromCache(boolean value) {
		internalSetAutoDeleteFromCache(value, true);
	}

	/**
	 * The children's public setter propagates further, so when propagation is on the value reaches
	 * every level; dispose-time cleanup passes false to affect only one document.
	 */
	void internalSetAutoDeleteFromCache(boolean value, boolean propagateToChildren) {
		_values.setAutoDeleteFromCache(value);

		if (propagateToChildren) {
			for (LEADDocument doc : this.getDocuments()) {
				doc.setAutoDeleteFromCache(value);
			}
		}
	}

	/**
	 * Gets a value indicating whether the document should be automatically saved to the cache.
	 * 
	 * @return A value indicating whether the document should be automatically saved to the cache.
	 */
	public boolean getAutoSaveToCache() {
		return _values.getAutoSaveToCache();
	}

	/**
	 * Sets a value indicating whether the document should be automatically saved to the cache.
	 * 
	 * @param value A value indicating whether the document should be automatically saved.
	 */
	public void setAutoSaveToCache(boolean value) {
		_values.setAutoSaveToCache(value);
		for (LEADDocument doc : this.getDocuments()) {
			doc.setAutoSaveToCache(value);
		}
	}

	/**
	 * Gets a value indicating whether the parent document should automatically clean up sub LEADDocuments memory in its dispose method.
	 * 
	 * @return A value indicating whether the parent document should automatically clean up sub {@linkplain LEADDocument LEADDocument}s memory in its dispose method.
	 */
	public boolean getAutoDisposeDocuments() {
		return _values.getAutoDisposeDocuments();
	}

	/**
	 * Sets a value indicating whether the parent document should automatically clean up sub LEADDocument memory in its dispose method.
	 * 
	 * @param value A value indicating whether the parent document should automatically clean up sub {@linkplain LEADDocument LEADDocument}s memory in its dispose method.
	 */
	public void setAutoDisposeDocuments(boolean value) {
		_values.setAutoDisposeDocuments(value);
		for (LEADDocument doc : getDocuments()) {
			doc.setAutoDisposeDocuments(value);
		}
	}

	/**
	 * Gets a value indicating whether the document attachments are automatically deleted from the cache when removed.
	 * 
	 * @return A value indicating whether the document attachments are automatically deleted from the cache when removed.
	 */
	public boolean getAutoDeleteAttachmentsFromCache() {
		return _values.getAutoDeleteAttachmentsFromCache();
	}

	/**
	 * Sets a value indicating whether the document attachments are automatically deleted from the cache when removed.
	 * 
	 * @param value A value indicating whether the document attachments are automatically deleted from the cache when removed.
	 */
	public void setAutoDeleteAttachmentsFromCache(boolean value) {
		_values.setAutoDeleteAttachmentsFromCache(value);
		for (LEADDocument doc : getDocuments()) {
			doc.setAutoDeleteAttachmentsFromCache(value);
		}
	}

	/**
	 * Runs only for cached documents with auto-delete on and a known id; attachment documents are
	 * deleted first when their own flag is set, then this document's items.
	 */
	private void deleteFromCache() {
		if (_values != null && _values.getHasCache() && _values.getAutoDeleteFromCache() && _values.getDocumentId() != null) {

			if (_values.getAutoDeleteAttachmentsFromCache()) {
				for (DocumentAttachment attachment : this.getAttachments()) {
					if (attachment != null && !InternalTools.stringIsNullOrEmpty(attachment.getDocumentId())) {
						tryDeleteDocumentFromCache(this.getCache(), null, attachment.getDocumentId(), null);
					}
				}
			}

			deleteFromCache(this);
		}
	}

	/**
	 * @hide
	 * @internal
	 */
	static private void deleteFromCache(LEADDocument document) {
		// An externally stored downloaded file is deleted as an item first; then the whole region
		// goes if the cache supports regions, otherwise every key from getCacheKeys.
		ObjectCache cache = document.getCache();

		EnumSet<DefaultCacheCapabilities> itemCaps = cache.getItemCapabilities(DownloadedFile_CacheId, document._values.getDocumentId());
		if (itemCaps.contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
			cache.deleteItem(DownloadedFile_CacheId, document._values.getDocumentId());
		}

		if (cache.getDefaultCacheCapabilities().contains(DefaultCacheCapabilities.CACHE_REGIONS)) {
			cache.deleteRegion(document._values.getDocumentId());
		} else {
			String documentId = document._values.getDocumentId();
			Set<String> allKeys = document.getCacheKeys();
			cache.deleteAll(documentId, allKeys);
		}
	}

	/**
	 * Gets an array of All Cache Keys that this document object might keep its different documentation parts under.
	 * 
	 * @return An array of All Cache Keys that this document object might keep its different documentation parts under.
	 */
	public Set<String> getCacheKeys() {
		// Union of format keys, every page's possible keys and the fixed list; an uncached
		// document or one without an id gives an empty set.
		if (_values != null && _values.getHasCache() && _values.getDocumentId() != null) {
			Set<String> keys = new HashSet<String>();

			Set<String> documentKeys = internalGetPossibleCacheKeys();
			if (documentKeys != null) {
				keys.addAll(documentKeys);
			}

			for (DocumentPage page : this.getPages()) {
				Set<String> pageKeys = page.getPossibleCacheKeys(); 
				keys.addAll(pageKeys);
			}

			keys.addAll(Arrays.asList(_cacheKeys));

			return keys;
		} else {
			return new HashSet<String>();
		}
	}

	/**
	 * @hide
	 * @internal
	 */
	@SuppressWarnings("nls")
	private void deleteTempFiles() {
		// Only documents without a cache own temp files; cached documents keep their data in the
		// cache.
		if (_values != null && !_values.getHasCache()) {
			if (!InternalTools.stringIsNullOrEmpty(_values.getTempFileName())) {
				RasterDefaults.deleteTemporaryFile(_values.getTempFileName());
			}

			if (!InternalTools.stringIsNullOrEmpty(_values.getTempAnnotationsFileName())) {
				RasterDefaults.deleteTemporaryFile(_values.getTempAnnotationsFileName());
			}
		}
	}

	/**
	 * @hide
	 * @internal
	 */
	@SuppressWarnings("nls")
	public DocumentDescriptor createDocumentDescriptor() {
		// Takes a snapshot of the document's settings and page list that
		// loadFromDocumentDescriptor can apply back later.
		DocumentDescriptor desc = new DocumentDescriptor();

		desc.setDocumentId(_values.getDocumentId());
		desc.setName(_values.getName());
		desc.setUserId(_values.getUserId());

		desc.setAutoDeleteFromCache(_values.getAutoDeleteFromCache());
		desc.setAutoSaveToCache(_values.getAutoSaveToCache());
		desc.setAutoDisposeDocuments(_values.getAutoDisposeDocuments());
		desc.setAutoDeleteAttachmentsFromCache(_values.getAutoDeleteAttachmentsFromCache());

		desc.setReadOnly(_values.isReadOnly());
		desc.setMimeType(_values.getMimeType());
		desc.setDefaultPageSize(_values.getDefaultPageSize());
		desc.setDefaultResolution(_values.getDefaultResolution());
		desc.setDefaultBitsPerPixel(_values.getDefaultBitsPerPixel());
		desc.setMaximumImagePixelSize(_values.getMaximumImagePixelSize());
		desc.setThumbnailPixelSize(_values.getThumbnailPixelSize().toLeadSizeD());
		desc.setUnembedSvgImages(_values.getUnembedSvgImages());

		desc.setDocumentType(_values.getDocumentType());
		desc.setLoadDocumentOptions(_values.getLoadDocumentOptions());

		desc.setStructureParsed(_values.isStructureParsed());
		desc.setStructureSupported(_values.isStructureSupported());

		desc.setSvgSupported(_values.isSvgSupported());
		desc.setSvgViewingPreferred(_values.isSvgViewingPreferred());
		desc.setResolutionsSupported(_values.isResolutionsSupported());

		desc.setTextExtractionMode(_values.getTextExtractionMode());
		desc.setImagesRecognitionMode(_values.getImagesRecognitionMode());
		desc.setAutoParseLinks(_values.getAutoParseLinks());
		desc.setParseBookmarks(_values.getParseBookmarks());
		desc.setParsePageLinks(_values.getParsePageLinks());

		desc.setCacheOptions(_values.getCacheOptions());
		desc.setViewOptions(_values.getViewOptions());
		desc.setRedactionOptions(_values.getRedactionOptions());

		try {
			// Metadata is stored as a JSON string with nulls kept; if serialization fails the
			// descriptor simply carries no metadata.
			Gson gson = new GsonBuilder().serializeNulls().create();
			desc.setMetadata(gson.toJson(_metadata));
		} catch (Throwable th) {
			desc.setMetadata(null);
		}

		DocumentAttachment[] attachments = new DocumentAttachment[this.getAttachments().size()];
		for (int i = 0; i < this.getAttachments().size(); i++) {
			attachments[i] = this.getAttachments().get(i).clone();
		}
		desc.setAttachments(attachments);

		int pageCount = _pages.size();
		DocumentPageDescriptor[] pageDescs = new DocumentPageDescriptor[pageCount];

		// Loops 1-based and indexes with i - 1, so the descriptor lists pages in the same order as
		// the document.
		for (int i = 1; i <= pageCount; i++) {
			DocumentPage page = _pages.get(i - 1);
			DocumentPageDescriptor pageDesc = new DocumentPageDescriptor();
			pageDesc.setDocumentId(page.internalGetValues().getDocumentId());
			pageDesc.setPageNumber(page.internalGetValues().getPageNumber());
			pageDesc.setOriginalPageNumber(page.internalGetValues().getOriginalPageNumber());
			pageDesc.setSize(page.internalGetValues().getSize());
			pageDesc.setResolution(page.internalGetValues().getResolution());
			pageDesc.setViewPerspective(page.internalGetValues().getViewPerspective());
			pageDesc.setDeleted(page.internalGetValues().getIsDeleted());

			pageDescs[i - 1] = pageDesc;
		}

		desc.setPages(pageDescs);
		return desc;
	}

	/**
	 * Updates the document settings and pages from a document descriptor.
	 * For a document that is not virtual, pages cannot be added or removed using this method; to add or remove pages, use one of the {@linkplain DocumentPages DocumentPages} methods.
	 * 
	 * @param descriptor The document descriptor that will be used to update the document. This parameter must not be null.
	 */
	public void updateFromDocumentDescriptor(DocumentDescriptor descriptor) {
		// Read-only is lifted on both the descriptor and the document so loading can modify them,
		// and the finally block restores both original states even when loading throws.
		if (descriptor == null) {
			throw new IllegalArgumentException("descriptor cannot be null");
		}

		boolean isDescriptorReadOnly = descriptor.isReadOnly();
		boolean isDocumentReadOnly = this.isReadOnly();

		descriptor.setReadOnly(false);
		this.setReadOnly(false);

		try {
			ObjectCache cache = this.hasCache() ? this.getCache() : null;
			this.loadFromDocumentDescriptor(descriptor, cache, null, null, false);
		} finally {
			descriptor.setReadOnly(isDescriptorReadOnly);
			this.setReadOnly(isDocumentReadOnly);
		}
	}

	/**
	 * Ensures a non-virtual document's page list is unchanged: same count and the same original
	 * page number at every position. Pages [1,2,3] against a descriptor of [1,3,2] throw; a
	 * descriptor without pages passes only for a document without pages.
	 */
	private void ensureDescriptorPagesAreNotTempered(DocumentDescriptor descriptor) {
		boolean isTheSame = false;

		DocumentPageDescriptor[] descPages = descriptor.getPages();
		if (descPages != null) {
			isTheSame = descPages.length == this.getPages().size();

			for (int pageIndex = 0; pageIndex < descPages.length && isTheSame; pageIndex++) {
				if (descPages[pageIndex] == null) {
					isTheSame = false;
				} else if (descPages[pageIndex].getOriginalPageNumber() != this.getPages().get(pageIndex).getOriginalPageNumber()) {
					isTheSame = false;
				}
			}
		} else {
			isTheSame = this.getPages().size() == 0;
		}

		if (!isTheSame) {
			throw new IllegalStateException("Cannot add or remove pages from a non-virtual document");
		}
	}

	/**
	 * Snapshot of one page used to compare the page list before and after a descriptor load.
	 */
	static class PageProp {
		public String id;
		public int pageNumber;
		public String documentId;
		public int originalPageNumber;
		public boolean isDeleted;
		public RasterViewPerspective viewPerspective;
		/**
		 * isRetreived marks an entry already matched by findPageProp, so two pages with the same
		 * id each match a different entry; isProcessed marks entries that found a partner.
		 */
		public boolean isRetreived;
		public boolean isProcessed;
	}

	private static ArrayList<PageProp> getPageProps(DocumentPages pages) {
		ArrayList<PageProp> props = new ArrayList<PageProp>();

		for (DocumentPage page : pages) {
			PageProp prop = new PageProp();
			prop.id = page.getCacheId();
			prop.pageNumber = page.getPageNumber();
			prop.documentId = page.getDocument().getDocumentId();
			prop.originalPageNumber = page.getOriginalPageNumber();
			prop.isDeleted = page.isDeleted();
			prop.viewPerspective = page.getViewPerspective();

			prop.isRetreived = false;
			prop.isProcessed = false;

			props.add(prop);
		}

		return props;
	}

	/**
	 * Returns the index of the first not-yet-matched entry with the same id and marks it matched,
	 * or -1 when none is left.
	 */
	private static int findPageProp(ArrayList<PageProp> props, PageProp prop) {
		for (int i = 0; i < props.size(); i++) {
			PageProp item = props.get(i);

			if (item.id.equals(prop.id)) {
				if (!item.isRetreived) {
					item.isRetreived = true;
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Records history for a page-list change. Different counts or a different id order mean the
	 * pages changed; matched pages add per-page items for view perspective and deleted-state
	 * changes, numbered by their 1-based position in the new list; any unmatched page on either
	 * side also means the pages changed. For old [A,B] and new [B,A], the order differs, so a
	 * PAGES item is added, plus per-page items for any perspective or deleted change.
	 */
	private void updateHistoryFromPageProps(ArrayList<PageProp> oldProps, ArrayList<PageProp> newProps, String timestamp) {
		boolean pagesChanged = false;

		if (oldProps.size() == newProps.size()) {
			for (int propIndex = 0; propIndex < oldProps.size() && !pagesChanged; propIndex++) {
				if (!oldProps.get(propIndex).id.equals(newProps.get(propIndex).id)) {
					pagesChanged = true;
				}
			}
		} else {
			pagesChanged = true;
		}

		// Update modify items 
		for (PageProp oldProp : oldProps) {
			int propIndex = findPageProp(newProps, oldProp);

			if (propIndex != -1) {
				PageProp newProp = newProps.get(propIndex);

				if (oldProp.viewPerspective != newProp.viewPerspective) {
					addHistoryItem(DocumentHistoryModifyType.PAGE_VIEW_PERSPECTIVE, false, propIndex + 1, timestamp);
				}

				if (oldProp.isDeleted != newProp.isDeleted) {
					addHistoryItem(DocumentHistoryModifyType.PAGE_MARK_DELETED, false, propIndex + 1, timestamp);
				}

				newProp.isProcessed = true;
				oldProp.isProcessed = true;
			}
		}

		for (int propIndex = 0; propIndex < newProps.size() && !pagesChanged; propIndex++) {
			PageProp newProp = newProps.get(propIndex);

			if (!newProp.isProcessed) {
				pagesChanged = true;
				break;
			}
		}

		for (int propIndex = 0; propIndex < oldProps.size() && !pagesChanged; propIndex++) {
			PageProp oldProp = oldProps.get(propIndex);

			if (!oldProp.isProcessed) {
				// Pages have changed
				pagesChanged = true;
				break;
			}
		}

		if (pagesChanged) {
			// Add pages history item
			addHistoryItem(DocumentHistoryModifyType.PAGES, false, 0, timestamp);
		}
	}

	/**
	 * @hide
	 * @internal
	 */
	void loadFromDocumentDescriptor(DocumentDescriptor descriptor, ObjectCache cache, CacheItemPolicy cachePolicy, CreateDocumentOptions createDocumentOptions, boolean create) {
		// With create true, a fresh values object is filled and create is called; with create
		// false, the existing values are changed in place and pages are rebuilt.
		boolean isVirtual = this instanceof VirtualDocument;

		if (!isVirtual && !create) {
			// Ensure that we are not adding or removing pages when loading from a descriptor
			ensureDescriptorPagesAreNotTempered(descriptor);
		}

		InternalDocumentValues values;
		if (create) {
			values = new InternalDocumentValues();
		} else {
			values = _values;
		}

		values.setDocumentType(descriptor.getDocumentType());
		values.setDefaultPageSize(descriptor.getDefaultPageSize());
		values.setReadOnly(descriptor.isReadOnly());
		values.setMimeType(descriptor.getMimeType());
		values.setLoadDocumentOptions(descriptor.getLoadDocumentOptions());
		values.setViewOptions(descriptor.getViewOptions());
		// A descriptor without redaction options gets a default object so later code always finds
		// one.
		values.setRedactionOptions(descriptor.getRedactionOptions() != null ? descriptor.getRedactionOptions() : new DocumentRedactionOptions());

		if (createDocumentOptions != null) {
			values.setAutoUpdateHistory(createDocumentOptions.getAutoUpdateHistory());
			values.setUserId(createDocumentOptions.getUserId());
			values.setUserToken(createDocumentOptions.getUserToken());
		}

		// Id, cache name and expiration are set only when creating; cachePolicy must then be
		// non-null because its values are read directly.
		if (create) {
			values.setDocumentId(descriptor.getDocumentId());
			values.setHasCache(cache != null);
			values.setCacheName(cache != null ? cache.getName() : null);
			values.setCacheItemPolicyAbsoluteExpiration(cachePolicy.getAbsoluteExpiration());
			values.setCacheItemSlidingExpiration(cachePolicy.getSlidingExpiration());
		}

		values.setName(descriptor.getName());
		// Applied after the create options, so the descriptor's user id replaces any user id set
		// from them.
		values.setUserId(descriptor.getUserId());

		// One timestamp is shared by every history item this load adds.
		String timestamp = InternalTools.formatDate(new Date());

		if (create) {
			create(values, cache);
			addHistoryItem(DocumentHistoryModifyType.CREATED, false, 0, timestamp);
		}

		mergeMetadata(descriptor.getMetadata());

		// Attachments are replaced with clones of the descriptor's entries between begin and end
		// add.
		this.getAttachments().internalBeginAdd();
		this.getAttachments().clear();

		DocumentAttachment[] attachments = descriptor.getAttachments();
		if (attachments != null) {
			for (int i = 0; i < attachments.length; i++) {
				DocumentAttachment attachment = attachments[i];
				if (attachment != null) {
					this.getAttachments().add(attachment.clone());
				}
			}
		}

		this.getAttachments().internalEndAdd();

		Map<Integer, String> pageIds = null;
		ArrayList<PageProp> oldPageProps = null;
		// The old page snapshot is taken only when history is updated automatically, since only
		// then is it compared.
		if (this.getHistory().isAutoUpdate()) {
			oldPageProps = getPageProps(_pages);
		}

		// Cache ids of this document's own pages are kept by original page number, so recreated
		// pages reuse their cached data; the old pages are then removed from the list.
		if (!create) {
			pageIds = new HashMap<Integer, String>();

			for (DocumentPage page : this.getPages()) {
				if (page.internalGetValues().getDocumentId().compareToIgnoreCase(this.getDocumentId()) == 0) {
					pageIds.put(page.getOriginalPageNumber(), page.internalGetValues().getCacheId());
				}
			}

			_pages.internalBeginAdd();
			this.getPages().clear();
			_pages.internalEndAdd();
		}

		HashSet<String> otherDocumentIds = new HashSet<String>();
		for (DocumentPageDescriptor pageValue : descriptor.getPages()) {
			String pageDocumentId = pageValue.getDocumentId();

			if (pageDocumentId != null) {
				if (pageDocumentId.compareToIgnoreCase(values.getDocumentId()) != 0 && !otherDocumentIds.contains(pageDocumentId)) {
					otherDocumentIds.add(pageDocumentId);
				}
			}
		}

		// Documents that own pages listed in the descriptor are loaded from the cache so their
		// pages can be added here.
		HashMap<String, LEADDocument> otherDocuments = loadOtherDocuments(this, cache, otherDocumentIds);

		int pageCount = descriptor.getPages().length;
		_pages.internalBeginAdd();

		try {
			for (int i = 0; i < pageCount; i++) {
				DocumentPage page = null;
				DocumentPageDescriptor pageValue = descriptor.getPages()[i];

				if (pageValue.getDocumentId() != null) {

					if (pageValue.getDocumentId().compareToIgnoreCase(descriptor.getDocumentId()) == 0) {
						// This page needs to be created in the current document
						String pageId = null;

						if (pageIds != null && pageIds.containsKey(pageValue.getOriginalPageNumber())) {
							pageId = pageIds.get(pageValue.getOriginalPageNumber());
							pageIds.remove(pageValue.getOriginalPageNumber());
						}

						// A page of this document is recreated with the descriptor's size and
						// resolution and the remembered cache id, then given its original page
						// number through the cache.
						page = this.internalCreatePage(pageValue.getSize(), pageValue.getResolution(), -1, pageId);
						page.internalSetOriginalPageNumber(_cache, pageValue.getOriginalPageNumber());
					} else if (otherDocuments.containsKey(pageValue.getDocumentId())) {
						// This page is a page from another document in the cache
						LEADDocument otherDocument = otherDocuments.get(pageValue.getDocumentId());
						int pageNumber = pageValue.getPageNumber();

						// A foreign page is taken by its 1-based number in the other document; a
						// number out of range drops the page without error.
						if (pageNumber > 0 && pageNumber <= otherDocument.getPages().size()) {
							page = otherDocument.getPages().get(pageNumber - 1);
						}
					}
				}

				// Add to the collection
				if (page != null) {
					_pages.add(page);
				}

				if (page != null) {
					// The descriptor's view perspective and deleted state are applied with the
					// shared timestamp, and only when they differ.
					if (page.getViewPerspective() != pageValue.getViewPerspective()) {
						page.doSetViewPerspective(pageValue.getViewPerspective(), false, timestamp);
					}

					if (page.isDeleted() != pageValue.isDeleted()) {
						page.doSetDeleted(pageValue.isDeleted(), false, timestamp);
					}
				}
			}
		} finally {
			_pages.internalEndAdd();
		}

		// Ids still in the map belong to pages that are no longer listed, so their cache items are
		// deleted.
		if (pageIds != null && cache != null) {
			for (Map.Entry<Integer, String> pageId : pageIds.entrySet()) {
				Set<String> keys = DocumentPage.getPossibleCacheKeys(pageId.getValue());
				cache.deleteAll(this.getDocumentId(), keys);
			}
		}

		if (this.getHistory().isAutoUpdate()) {
			ArrayList<PageProp> newPageProps = getPageProps(_pages);
			this.updateHistoryFromPageProps(oldPageProps, newPageProps, timestamp);
		}

		this.setCacheStatus(DocumentCacheStatus.NOT_SYNCED);

		// Auto-delete is set without propagating to children, while the later setters propagate to
		// every nested document.
		this.internalSetAutoDeleteFromCache(descriptor.getAutoDeleteFromCache(), false);
		this.setAutoSaveToCache(descriptor.getAutoSaveToCache());
		this.setAutoDisposeDocuments(descriptor.getAutoDisposeDocuments());
		this.setAutoDeleteAttachmentsFromCache(descriptor.getAutoDeleteAttachmentsFromCache());
		this.getImages().setDefaultBitsPerPixel(descriptor.getDefaultBitsPerPixel());
		this.getImages().setMaximumImagePixelSize(descriptor.getMaximumImagePixelSize());
		this.getImages().setThumbnailPixelSize(descriptor.getThumbnailPixelSize().toLeadSize());
		this.getImages().setUnembedSvgImages(descriptor.getUnembedSvgImages());
		this.internalSetSvgSupported(descriptor.isSvgSupported());
		this.internalSetSvgViewingPreferred(descriptor.isSvgViewingPreferred());
		this.internalSetResolutionsSupported(descriptor.isResolutionsSupported());
		this.getText().setTextExtractionMode(descriptor.getTextExtractionMode());
		this.getText().setImagesRecognitionMode(descriptor.getImagesRecognitionMode());
		this.getText().setAutoParseLinks(descriptor.getAutoParseLinks());
		// Structure settings are applied only when a structure object exists.
		if (this.getStructure() != null){
			this.setStructureSupported(descriptor.isStructureSupported());
			this._values.setStructureParsed(descriptor.isStructureParsed());
			this.getStructure().setParseBookmarks(descriptor.getParseBookmarks());
			this.getStructure().setParsePageLinks(descriptor.getParsePageLinks());
		}
		this.setCacheOptions(descriptor.getCacheOptions());
	}

	@SuppressWarnings("nls")
	private void mergeMetadata(String jsonMetadata) {
		// Null or empty JSON leaves the metadata untouched; parse errors are swallowed in the same
		// way.
		if (InternalTools.stringIsNullOrEmpty(jsonMetadata)) {
			return;
		}

		try {
			Gson gson = new GsonBuilder().serializeNulls().create();

			@SuppressWarnings("unchecked")
			HashMap<String, String> metadata = gson.fromJson(jsonMetadata, HashMap.class);

			for (Map.Entry<String, String> md : metadata.entrySet()) {
				String key = md.getKey();

				if (InternalTools.stringIsNullOrEmpty(key)) {
					continue;
				}

				// An exact key match is replaced first; otherwise a case-insensitive match is
				// replaced under its existing spelling, so "title" updates an existing "Title"
				// entry instead of adding a second one; only unmatched keys are added. Empty keys
				// are skipped.
				if (_metadata.containsKey(key)) {
					_metadata.replace(key, md.getValue());
				} else {
					String existingKey = null;
					String keyLower = key.toLowerCase();

					for (String thisKey : _metadata.keySet()) {
						if (thisKey != null && thisKey.toLowerCase().equals(keyLower)) {
							existingKey = thisKey;
							break;
						}
					}

					if (existingKey != null) {
						_metadata.replace(existingKey, md.getValue());
					} else {
						_metadata.put(md.getKey(), md.getValue());
					}
				}
			}
		} catch (Throwable th) {
		}
	}

	@SuppressWarnings("nls")
	private void tryUpdateSlidingPolicies(ObjectCache cache) {
		// For every key with a sliding expiration, the absolute expiration is moved to now plus
		// that many seconds: a sliding value of 600 gives an expiry ten minutes from now.
		if (cache == null) {
			return;
		}

		Set<String> keys = this.getCacheKeys();
		if (keys == null) {
			return;
		}

		String documentId = this.getDocumentId();

		for (String key : keys) {
			CacheItemPolicy policy = cache.getPolicy(key, documentId);
			if (policy != null && policy.getSlidingExpiration() != 0) {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.SECOND, (int) policy.getSlidingExpiration());
				Date newExpiry = cal.getTime();

				policy.setAbsoluteExpiration(newExpiry);
				cache.updatePolicy(key, policy, documentId);
			}
		}
	}

	/**
	 * Saves the document to the cache {@linkplain #getCache() getCache}.
	 * Note: This method only works if HasCache is true.
	 * <p>
	 * To access the saved document later, use the {@linkplain DocumentFactory#loadFromCache(LoadFromCacheOptions) DocumentFactory.loadFromCache(LoadFromCacheOptions)} method.
	 */
	@SuppressWarnings("nls")
	public void saveToCache() {
		// Let sub documents save themselves as well
		for (LEADDocument document : this.getDocuments()) {
			document.saveToCache();
		}

		ObjectCache cache = this.getCache();
		// Sliding expirations are refreshed before anything is written.
		tryUpdateSlidingPolicies(cache);

		CacheItemPolicy policy = this.createCacheItemPolicy(cache);
		String documentId = _values.getDocumentId();

		// A document that is not NOT_SYNCED takes the incremental path: document info only if some
		// page's annotations changed, history only if modified, values always, page values only if
		// form fields changed, then form field resources.
		if (this.getCacheStatus() != DocumentCacheStatus.NOT_SYNCED) {

			boolean isAnnotationsModified = false;
			for (int i = 0; i < this.getPages().size() && !isAnnotationsModified; i++) {
				if (this.getPages().get(i).isAnnotationsModified()) {
					isAnnotationsModified = true;
				}
			}

			if (isAnnotationsModified) {
				this.updateDocumentCacheInfo(cache, policy);
			}

			if (this.getHistory().isModified()) {
				this.getHistory().saveToCache(cache, policy, documentId);
			}

			_values.saveToCache();

			InternalTools.addToCache(cache, _values, InternalDocumentValues.class, Values_CacheId, documentId, policy);

			List<DocumentFormFieldsContainer> modifiedFormsFields = DocumentFormFields.getModifiedFormFields(getFormFields().getFormFields());
			if (modifiedFormsFields != null && modifiedFormsFields.size() > 0) {
				savePagesToCache(cache, documentId, policy);
			}

			this.getFormFields().internalGetResources().saveToCache(cache, policy, documentId);
			return;
		}

		// Full save of the document bytes: stored as an external file when the cache allows it for
		// this length, otherwise as bytes unless a downloaded item already exists; the downloaded
		// flags are updated to match.
		if (_streamWrapper != null && _streamWrapper.getStream() != null) {
			// If stream is not null, create it after we save the doc to cache
			String documentFileName = null;
			_streamWrapper.lock();
			try {
				EnumSet<DefaultCacheCapabilities> itemCaps = cache.getItemCapabilities(_streamWrapper.getLength());
				if (itemCaps.contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
					// An empty placeholder makes the cache allocate a file for the downloaded
					// item, which the stream is then copied into.
					CacheItem<byte[]> cacheItem = new CacheItem<byte[]>(DownloadedFile_CacheId, new byte[0], documentId);
					cache.add(cacheItem, byte[].class, policy);

					URI uri = cache.getItemExternalResource(DownloadedFile_CacheId, documentId, true);
					if (uri != null) {
						documentFileName = InternalTools.getFileUri(uri);
					}
					if (documentFileName == null) {
						throw new IllegalStateException("Cache external resource is not a reachable URL");
					}

					// The stream is used through the wrapper's use handle while the wrapper is
					// locked.
					try (StreamWrapper.Use stream = _streamWrapper.use()) {
						InternalTools.streamToFile(stream.stream(), documentFileName);
					}

					// The policy is applied again after writing so the expiration counts from now.
					cache.updatePolicy(cacheItem.getKey(), policy, cacheItem.getRegionName());

					this.internalGetValues().setDownloaded(true);
					this.internalGetValues().setDownloadedData(false);
				} else {
					if (!cache.contains(DownloadedFile_CacheId, documentId)) {
						byte[] data = InternalTools.streamToData(_streamWrapper.getStream());
						CacheItem<byte[]> cacheItem = new CacheItem<byte[]>(DownloadedFile_CacheId, data, documentId);
						cache.add(cacheItem, byte[].class, policy);
					}

					this.internalGetValues().setDownloaded(true);
					this.internalGetValues().setDownloadedData(true);
				}
			} catch (Throwable th) {
				throw RasterException.fromThrowable(th);
			} finally {
				_streamWrapper.unlock();
			}

			// After the data moved to a cache file, the wrapper is rebuilt on that file, which
			// closes the old wrapper.
			if (!this.internalGetValues().isDownloadedData()) {
				this.internalCreateStreamWrapper(null, documentFileName);
			}
		}

		// Values are written after the downloaded flags were updated above, so the cached values
		// match where the data now lives.
		_values.saveToCache();
		InternalTools.addToCache(cache, _values, InternalDocumentValues.class, Values_CacheId, documentId, policy);

		savePagesToCache(cache, documentId, policy);

		_attachments.saveToCache(cache, documentId, policy);
		InternalTools.addToCache(cache, _metadata, DocumentMetadata.class, Metadata_CacheId, documentId, policy);

		if (_structure != null) {
			_structure.saveToCache(cache, policy, documentId);
		}

		_history.saveToCache(cache, policy, documentId);

		if (this.getFormFields().internalGetResources() != null) {
			this.getFormFields().internalGetResources().saveToCache(cache, policy, documentId);
		}


		// Codecs are created if missing so that options are always written under the options key.
		if (_rasterCodecs == null) {
			_rasterCodecs = DocumentImages.createDefaultRasterCodecs();
		}
		saveRasterCodecsOptionsToCache(_rasterCodecs, cache, policy, RasterCodecsOptions_CacheId, documentId);

		this.internalSaveToCache(cache, policy);

		// Document info is written last, then the document and every page are marked SYNCED and
		// CACHED, so later saves take the incremental path.
		this.updateDocumentCacheInfo(cache, policy);
		this.setCacheStatus(DocumentCacheStatus.SYNCED);
		this.setDataType(DocumentDataType.CACHED);

		for (DocumentPage page : _pages) {
			page.setDataType(DocumentDataType.CACHED);
		}

		// Values are written a second time only when the memory-cache flag changed.
		boolean isUsingMemoryCache = DocumentFactory.getDocumentMemoryCache().hasDocument(documentId, false);
		if (_values.isUsingMemoryCache() != isUsingMemoryCache) {
			_values.setUsingMemoryCache(isUsingMemoryCache);
			InternalTools.addToCache(cache, _values, InternalDocumentValues.class, Values_CacheId, documentId, policy);
		}

	}

	/**
	 * Page values are stored as one array in list order; the modified form field tracking is then
	 * reset, so the incremental save does not write the pages again for the same changes.
	 */
	private void savePagesToCache(ObjectCache cache, String documentId, CacheItemPolicy policy) {
		int pageCount = _pages.size();
		InternalPageValues[] pageValues = new InternalPageValues[pageCount];
		for (int i = 0; i < pageCount; i++) {
			pageValues[i] = _pages.get(i).internalGetValues();
		}
		InternalTools.addToCache(cache, pageValues, InternalPageValues[].class, Pages_CacheId, documentId, policy);
		getFormFields().resetModifiedFormFields();
	}

	/**
	 * Restores pages in stored order: pages of this document are loaded from their own values, and
	 * pages of other documents are taken from those documents, loaded once each. A foreign page
	 * whose number is out of range is skipped.
	 */
	private void loadPagesFromCache(ObjectCache cache, String documentId) {
		InternalPageValues[] pageValues = null;
		InternalTools.CacheResult<InternalPageValues[]> result = InternalTools.getFromCache(cache, InternalPageValues[].class, Pages_CacheId, documentId);
		if (!result.ok) {
			throw new ItemExpiredException(Pages_CacheId, documentId);
		}
		pageValues = result.value;

		HashSet<String> otherDocumentIds = new HashSet<String>();
		for (InternalPageValues pageValue : pageValues) {
			String pageDocumentId = pageValue.getDocumentId();

			if (pageDocumentId != null) {
				if (pageDocumentId.compareToIgnoreCase(documentId) != 0 && !otherDocumentIds.contains(pageDocumentId)) {
					otherDocumentIds.add(pageDocumentId);
				}
			}
		}

		HashMap<String, LEADDocument> otherDocuments = loadOtherDocuments(this, cache, otherDocumentIds);
		int pageCount = pageValues.length;
		_pages.internalBeginAdd();

		try {
			for (int i = 0; i < pageCount; i++) {
				DocumentPage page = null;
				InternalPageValues pageValue = pageValues[i];

				if (pageValue.getDocumentId() != null) {

					if (pageValue.getDocumentId().compareToIgnoreCase(documentId) == 0) {
						// This page needs to be created in the current document
						page = DocumentPage.loadFromCache(pageValues[i]);
					} else if (otherDocuments.containsKey(pageValue.getDocumentId())) {
						// This page is a page from another document in the cache
						LEADDocument otherDocument = otherDocuments.get(pageValue.getDocumentId());
						int pageNumber = pageValue.getPageNumber();

						if (pageNumber > 0 && pageNumber <= otherDocument.getPages().size()) {
							page = otherDocument.getPages().get(pageNumber - 1);
						}
					}
				}

				// Add to the collection
				if (page != null) {
					_pages.add(page);
				}
			}
		} finally {
			_pages.internalEndAdd();
		}
	}

	/**
	 * Checks without applying any redaction; true when at least one container holds annotations.
	 */
	private boolean checkHasAnnotations() {
		AnnContainer[] containers = getAnnotations().internalGetAnnotations(false, ApplyRedactionType.NONE);
		return !DocumentAnnotations.isEmptyContainerArray(containers);
	}

	/**
	 * Writes a summary item for the document under the document info key: identity, user token
	 * presence, virtual flag, annotation presence, name, mime type and status, page count and data
	 * length. The annotations data length is always written as 0.
	 */
	private void updateDocumentCacheInfo(ObjectCache cache, CacheItemPolicy policy) {
		String documentId = this.getDocumentId();
		DocumentCacheInfo documentCacheInfo = new DocumentCacheInfo();

		documentCacheInfo.setCacheName(cache.getName());
		documentCacheInfo.setDocumentId(documentId);
		documentCacheInfo.setUserToken(this.getUserToken());
		documentCacheInfo.setHasUserToken(!InternalTools.stringIsNullOrEmpty(documentCacheInfo.getUserToken()));
		documentCacheInfo.setVirtual(this instanceof VirtualDocument);
		documentCacheInfo.setLoaded(true);

		documentCacheInfo.setHasAnnotations(checkHasAnnotations());

		documentCacheInfo.setName(this.getName());
		documentCacheInfo.setMimeType(this.getMimeType());
		documentCacheInfo.setMimeTypeStatus(DocumentFactory.getMimeTypes().getStatus(documentCacheInfo.getMimeType()));
		documentCacheInfo.setPageCount(this.getPages().size());
		documentCacheInfo.setDocumentDataLength(this.getFileLength());
		documentCacheInfo.setAnnotationsDataLength(0);
		documentCacheInfo.setUsingMemoryCache(DocumentFactory.getDocumentMemoryCache().hasDocument(documentId, false));

		CacheItem<DocumentCacheInfo> cacheItem = new CacheItem<DocumentCacheInfo>(DocumentInfo_CacheId, documentCacheInfo, documentId);
		cache.add(cacheItem, DocumentFactory.DocumentCacheInfo_class, policy);
	}

	/**
	 * @hide
	 * @internal
	 */
	abstract public void internalSaveToCache(ObjectCache cache, CacheItemPolicy policy);

	/**
	 * @hide
	 * @internal
	 */
	abstract public void internalClone(String targetDocumentId, ObjectCache targetCache, CacheItemPolicy targetPolicy);

	/**
	 * @hide
	 * @internal
	 */
	void loadFromCache(ObjectCache cache, InternalDocumentValues values) {
		// create runs first to build the lock and every part object the steps below fill; the
		// cached parts are then restored in a fixed order, with pages before attachments and
		// stream wrappers, and the format hook last.
		create(values, cache);

		String documentId = values.getDocumentId();

		if (_rasterCodecs == null) {
			_rasterCodecs = DocumentImages.internalCreateDefaultRasterCodecs();
		}

		loadRasterCodecsOptionsFromCache(_rasterCodecs, cache, RasterCodecsOptions_CacheId, documentId);

		// Plain text documents get text loading enabled in the codecs unless a load name was
		// already set.
		if (!StringHelper.isNullOrEmpty(this.getMimeType()) && (StringHelper.compareStrings(this.getMimeType(), "text/plain"))) {

			if (StringHelper.isNullOrEmpty(_rasterCodecs.getOptions().getLoad().getName())) {
				_rasterCodecs.getOptions().getTxt().getLoad().setEnabled(true);
			}
		}

		// Metadata is required; a missing item is reported as expired rather than giving an empty
		// metadata object.
		InternalTools.CacheResult<DocumentMetadata> result = InternalTools.getFromCache(cache, DocumentMetadata.class, Metadata_CacheId, documentId);
		if (!result.ok) {
			throw new ItemExpiredException(Metadata_CacheId, documentId);
		}
		_metadata = result.value;
		_metadata.setDocument(this);

		// Structure is loaded only when the restored values say it is supported.
		if (this.isStructureSupported()) {
			_structure.loadFromCache(cache, documentId);
		}

		_history.loadFromCache(cache, documentId);
		_formFields.internalGetResources().loadFromCache(cache, documentId);
		_annotations.loadFromCache(cache, documentId);

		loadPagesFromCache(cache, documentId);

		this.getAttachments().loadFromCache(cache, documentId);
		createStreamWrapperFromCache();

		this.internalLoadFromCache(cache);

		boolean isUsingMemoryCache = DocumentFactory.getDocumentMemoryCache().hasDocument(documentId, false);
		if (_values.isUsingMemoryCache() != isUsingMemoryCache) {
			_values.setUsingMemoryCache(isUsingMemoryCache);
		}

		this.setCacheStatus(DocumentCacheStatus.SYNCED);
	}

	/**
	 * Returns null, not an empty map, when there are no other ids; callers only look into it when
	 * a page names another document. A document already loaded in relation to this one is reused
	 * before loading from the cache, and ids that cannot be loaded are left out.
	 */
	private HashMap<String, LEADDocument> loadOtherDocuments(LEADDocument document, ObjectCache cache, HashSet<String> otherDocumentIds) {
		HashMap<String, LEADDocument> otherDocuments = null;

		if (otherDocumentIds.size() > 0) {
			otherDocuments = new HashMap<String, LEADDocument>();

			for (String otherDocumentId : otherDocumentIds) {
				LoadFromCacheOptions loadFromCacheOptions = new LoadFromCacheOptions();
				loadFromCacheOptions.setCache(cache);
				loadFromCacheOptions.setUserToken(document.getUserToken());
				loadFromCacheOptions.setDocumentId(otherDocumentId);

				LEADDocument otherDocument = DocumentFactory.tryLoadDocumentFromCache(document, loadFromCacheOptions);

				if (otherDocument == null) {
					otherDocument = DocumentFactory.loadFromCache(loadFromCacheOptions);
				}

				if (otherDocument != null) {
					otherDocuments.put(otherDocumentId, otherDocument);
				}
			}
		}

		return otherDocuments;
	}

	/**
	 * Rebuilds the stream wrappers after a cache load: data kept as bytes becomes an in-memory
	 * stream that the wrapper disposes, and otherwise a file name is used if one exists.
	 * Annotations follow the same rule, with a last lookup of an annotations file in the cache.
	 */
	private void createStreamWrapperFromCache() {
		ObjectCache cache = null;
		if (_values.isDownloadedData() || _values.isDownloadedAnnotations()) {
			cache = this.getCache();
		}

		String documentId = this.getDocumentId();

		if (cache != null && _values.isDownloadedData()) {
			CacheItem<byte[]> cacheItem = cache.getCacheItem(DownloadedFile_CacheId, byte[].class, documentId);
			if (cacheItem == null) {
				throw new ItemExpiredException(DownloadedFile_CacheId, documentId);
			}

			if (cacheItem != null) {
				ILeadStream stream = LeadStreamFactory.create(cacheItem.getValue());
				this.internalCreateStreamWrapper(stream, null);
				_streamWrapper.disposeStream(true);
			}
		} else {
			String documentFileName = getDocumentFileName();
			if (documentFileName != null) {
				internalCreateStreamWrapper(null, documentFileName);
			}
		}

		if (cache != null && _values.isDownloadedAnnotations()) {
			CacheItem<byte[]> cacheItem = cache.getCacheItem(AnnotationsFile_CacheId, byte[].class, documentId);
			if (cacheItem == null) {
				throw new ItemExpiredException(AnnotationsFile_CacheId, documentId);
			}

			if (cacheItem != null) {
				byte[] annotationData = cacheItem.getValue();

				if (annotationData != null) {
					this.internalCreateAnnotationsStreamWrapper(annotationData, null);
					_annotationsStreamWrapper.disposeStream(true);
				}
			}
		} else {
			String annotationsFileName = this.getAnnotationsFileName();
			if (annotationsFileName != null) {
				internalCreateAnnotationsStreamWrapper(null, annotationsFileName);
			} else {
				annotationsFileName = tryGetAnnotationsFileFromCache(true);
				if (annotationsFileName != null) {
					internalCreateAnnotationsStreamWrapper(null, annotationsFileName);
				}
			}
		}
	}

	/**
	 * A null cache does nothing. Caches with external resources receive the options as a UTF-8
	 * string, and all others receive raw bytes.
	 */
	private static void saveRasterCodecsOptionsToCache(RasterCodecs rasterCodecs, ObjectCache cache, CacheItemPolicy policy, String cacheId, String region) {
		if (cache == null) {
			return;
		}

		try {
			byte[] rasterCodecsOptions = null;

			try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
				rasterCodecs.saveOptions(stream);
				stream.flush();
				rasterCodecsOptions = stream.toByteArray();
			}

			if (!cache.getDefaultCacheCapabilities().contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
				CacheItem<byte[]> cacheItem = new CacheItem<byte[]>(cacheId, rasterCodecsOptions, region);
				cache.add(cacheItem, byte[].class, policy);
			} else {
				String rasterCodecsOptionsString = new String(rasterCodecsOptions, "UTF-8");

				CacheItem<String> cacheItem = new CacheItem<String>(cacheId, rasterCodecsOptionsString, region);
				cache.add(cacheItem, String.class, policy);
			}
		} catch (Throwable th) {
			throw RasterException.fromThrowable(th);
		}
	}

	/**
	 * Counterpart of the save: without external resources the item is required, and with them a
	 * missing item is accepted. Empty data leaves the codecs options unchanged.
	 */
	private static void loadRasterCodecsOptionsFromCache(RasterCodecs rasterCodecs, ObjectCache cache, String cacheId, String region) {
		if (cache == null) {
			return;
		}

		try {
			byte[] rasterCodecsOptions = null;

			if (!cache.getDefaultCacheCapabilities().contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
				CacheItem<byte[]> cacheItem = cache.getCacheItem(cacheId, byte[].class, region);
				if (cacheItem == null) {
					throw new ItemExpiredException(cacheId, region);
				}

				if (cacheItem.getValue() != null) {
					rasterCodecsOptions = cacheItem.getValue();
				}
			} else {
				if (cache.contains(cacheId, region)) {
					CacheItem<String> cacheItem = cache.getCacheItem(cacheId, String.class, region);
					if (cacheItem == null) {
						throw new ItemExpiredException(cacheId, region);
					}

					String rasterCodecsOptionsString = cacheItem.getValue();

					if (!Tools.stringIsNullOrEmpty(rasterCodecsOptionsString)) {
						rasterCodecsOptions = rasterCodecsOptionsString.getBytes("UTF-8");
					}
				}
			}

			if (rasterCodecsOptions != null && rasterCodecsOptions.length > 0) {
				try (InputStream stream = new ByteArrayInputStream(rasterCodecsOptions)) {
					rasterCodecs.loadOptions(stream);
				}
			}
		} catch (Throwable th) {
			throw RasterException.fromThrowable(th);
		}
	}

	/**
	 * @hide
	 * @internal
	 */
	static InternalDocumentValues loadValuesFromCache(ObjectCache cache, String cacheId) {
		// Returns null when the values item is missing or empty; loaded values get their post-load
		// step before being returned.
		InternalDocumentValues values = null;
		InternalTools.CacheResult<InternalDocumentValues> result = InternalTools.getFromCache(cache, InternalDocumentValues.class, Values_CacheId, cacheId);
		if (!result.ok || result.value == null){
			return null;
		}
		values = result.value;

		if (values != null) {
			values.loadFromCache();
		}

		return values;
	}

	/**
	 * @hide
	 * @internal
	 */
	static final String Values_CacheId = "values"; //$NON-NLS-1$
	/**
	 * @hide
	 * @internal
	 */
	static final String Metadata_CacheId = "metadata"; //$NON-NLS-1$
	/**
	 * @hide
	 * @internal
	 */
	static final String RasterCodecsOptions_CacheId = "rastercodecs_options"; //$NON-NLS-1$
	/**
	 * @hide
	 * @internal
	 */
	static final String Bookmarks_CacheId = "bookmarks"; //$NON-NLS-1$
	/**
	 * @hide
	 * @internal
	 */
	static final String Pages_CacheId = "pages"; //$NON-NLS-1$
	/**
	 * @hide
	 * @internal
	 */
	static final String AnnotationsFile_CacheId = "annotations_file"; //$NON-NLS-1$
	/**
	 * @hide
	 * @internal
	 */
	static final String DownloadedFile_CacheId = "downloaded_file"; //$NON-NLS-1$
	/**
	 * @hide
	 * @internal
	 */
	static final String DocumentInfo_CacheId = "document_info"; //$NON-NLS-1$
	/**
	 * @hide
	 * @internal
	 */
	static final String AnnotationsHistory_CacheId = "annotations_history"; //$NON-NLS-1$
	/**
	 * @hide
	 * @internal
	 */
	static final String History_CacheId = "history"; //$NON-NLS-1$
	/**
	 * @hide
	 * @internal
	 */
	static final String Attachments_CacheId = "attachments"; //$NON-NLS-1$
	/**
	 * @hide
	 * @internal
	 */
	static final String EditableContent_CacheId = "editable_content"; //$NON-NLS-1$
	/**
	 * @hide
	 * @internal
	 */
	static final String FormFieldsResources_CacheId = "formfields_resources"; //$NON-NLS-1$
	/**
	 * These eleven fixed keys are always included by getCacheKeys, next to the format and page
	 * keys.
	 */
	private static final String[] _cacheKeys = { Values_CacheId, Metadata_CacheId, RasterCodecsOptions_CacheId, Bookmarks_CacheId, Pages_CacheId, AnnotationsFile_CacheId, DownloadedFile_CacheId, DocumentInfo_CacheId, AnnotationsHistory_CacheId, History_CacheId, Attachments_CacheId };
	/**
	 * @hide
	 * @internal
	 */
	private DocumentCacheStatus _cacheStatus;

	/**
	 * Saves the current document in a specific file format with other options and settings.
	 * 
	 * @param fileName The file name to which to save the document file. This parameter cannot be null and cannot be an empty string.
	 * @param options The options to save, this parameter can't be null.
	 */
	public void saveToFile(String fileName, SaveDocumentOptions options) {
		if (fileName == null) {
			throw new ArgumentNullException("fileName");
		}

		this.doSave(null, fileName, options);
	}

	/**
	 * Saves the current document in a specific file format with other options and settings.
	 * 
	 * @param uri The URI to which to save the document file. This parameter cannot be null.
	 * @param options The options to save, this parameter can't be null.
	 */
	public void saveToUri(URI uri, SaveDocumentOptions options) {
		if (uri == null) {
			throw new ArgumentNullException("uri");
		}

		this.doSave(uri, null, options);
	}

	/**
	 * At least one page is required. A URI is turned into a local path when it points to a file;
	 * the annotations target must be of the same kind, local or not.
	 */
	private void doSave(URI uri, String fileName, SaveDocumentOptions options) {
		if (getPages().size() == 0) {
			throw new IllegalStateException("Document does not contain any pages");
		}

		String documentFileName;
		if (uri != null) {
			documentFileName = InternalTools.getFileUri(uri);
		} else {
			documentFileName = fileName;
		}

		String annotationsFileName = null;

		if (options != null && options.getAnnotationsUri() != null) {
			annotationsFileName = InternalTools.getFileUri(options.getAnnotationsUri());

			if ((annotationsFileName == null && documentFileName != null) || (annotationsFileName != null && documentFileName == null)) {
				throw new IllegalStateException("Both document file and its annotation must be saved using the same destination URI schema");
			}
		}

		if (documentFileName != null) {
			internalSaveToFile(documentFileName, annotationsFileName, options);
		} else {

			// For a non-local target the document and annotations are saved to temp files,
			// uploaded, and the temp files are deleted in finally whether or not the upload
			// succeeded.
			documentFileName = RasterDefaults.getTemporaryFileName();
			if (options != null && options.getAnnotationsUri() != null) {
				annotationsFileName = RasterDefaults.getTemporaryFileName();
			}

			try {
				internalSaveToFile(documentFileName, annotationsFileName, options);
				InternalTools.uploadFile(uri, documentFileName);

				if (options != null && options.getAnnotationsUri() != null) {
					InternalTools.uploadFile(options.getAnnotationsUri(), annotationsFileName);
				}
			} finally {
				RasterDefaults.deleteTemporaryFile(documentFileName);
				RasterDefaults.deleteTemporaryFile(annotationsFileName);
			}
		}
	}

	/**
	 * Listeners are keyed by document id, so adding the same document twice or removing one never
	 * added does nothing.
	 */
	void addToUpdatePagesHistory(LEADDocument listenerDocument, boolean added) {
		if (added && !_updateHistoryListeners.containsKey(listenerDocument.getDocumentId())) {
			_updateHistoryListeners.put(listenerDocument.getDocumentId(), listenerDocument);
		} else if (!added && _updateHistoryListeners.containsKey(listenerDocument.getDocumentId())) {
			_updateHistoryListeners.remove(listenerDocument.getDocumentId());
		}
	}

	transient private HashMap<String, LEADDocument> _updateHistoryListeners = new HashMap<>();

	@JsonProperty("values")
	@SerializedName("values")
	@XmlElement(name = "values")
	private InternalDocumentValues _values;

	/**
	 * The item is stored only when auto-update is on, but it is still forwarded to listeners when
	 * asked, and they forward it on to their own listeners.
	 */
	void addHistoryItem(DocumentHistoryModifyType modifyType, boolean propogateToListeners, int pageNumber, String timestamp) {
		if (this.getHistory().isAutoUpdate()) {
			this.getHistory().addItem(modifyType, pageNumber, timestamp);
		}

		if (propogateToListeners) {
			for (LEADDocument document : _updateHistoryListeners.values()) {
				document.addHistoryItem(modifyType, propogateToListeners, pageNumber, timestamp);
			}
		}
	}

	/**
	 * @hide
	 * @internal
	 */
	public InternalDocumentValues internalGetValues() {
		return _values;
	}

	/**
	 * @hide
	 * @internal
	 */
	abstract public InternalDocumentValues internalCreateValues();

	/**
	 * Loads the embedded attachment and saves it to cache for later retrieval.
	 * 
	 * @param options The options controlling the embedded file operation. This parameter cannot be null.
	 * @return The cache ID for the saved attachment.This method returns null if the attachment is a URI attachment.
	 */
	public String saveAttachmentToCache(SaveAttachmentToCacheOptions options) {
		// The attachment number is 1-based. The target cache comes from the upload options, else
		// this document's cache. An attachment already cached returns its id, a non-embedded
		// attachment returns null, and otherwise the data is uploaded as a new document.
		if (options == null) {
			throw new ArgumentNullException("options");
		}

		if (options.getAttachmentNumber() < 1) {
			throw new IllegalArgumentException("attachmentNumber must be a value greater or equal to 1");
		}

		DocumentAttachment attachment = this.getAttachments().get(options.getAttachmentNumber() - 1);

		if (attachment == null) {
			throw new IllegalArgumentException("Attachment not found");
		}

		ObjectCache targetCache = null;

		if (options.getUploadDocumentOptions() != null) {
			targetCache = options.getUploadDocumentOptions().getCache();
		}

		if (targetCache == null) {
			targetCache = this.getCache();
		}

		String userToken = null;

		if (options.getUploadDocumentOptions() != null) {
			userToken = options.getUploadDocumentOptions().getUserToken();
		}

		if (!InternalTools.stringIsNullOrEmpty(attachment.getDocumentId()) && DocumentFactory.isDocumentInCache(targetCache, attachment.getDocumentId())) {
			return attachment.getDocumentId();
		}

		if (!attachment.isEmbedded()) {
			return null;
		}

		InternalAttachmentData attachmentData = new InternalAttachmentData();
		attachmentData.attachment = attachment;

		try {
			this.internalLoadAttachment(attachmentData);

			String attachmentDocumentId = tryUploadAttachment(options, attachmentData, targetCache, userToken);

			// The stream is closed and cleared on success, so the finally block closes it only
			// when an earlier step failed.
			if (attachmentData.stream != null) {
				try {
					attachmentData.stream.close();
					attachmentData.stream = null;
				} catch (Throwable th) {
					throw RasterException.fromThrowable(th);
				}
			}

			// The id is always set on the in-memory attachment; it is written to the cache only
			// when the option asks for it.
			updateAttachmentDocumentId(attachment, attachmentDocumentId, options.getUpdateAttachmentDocumentId());

			return attachment.getDocumentId();

		} finally {
			if (attachmentData.stream != null) {
				try {
					attachmentData.stream.close();
				} catch (Throwable th) {
					throw RasterException.fromThrowable(th);
				}
			}
		}
	}

	/**
	 * Extracts the embedded attachment and loads it to a new LEADDocument.
	 * 
	 * @param options The options controlling the embedded file operation. This parameter cannot be null.
	 * @return If successful method returns a LEADDocument instance that represents the attachment document 
	 * or null if the attachment is a URI attachment.
	 */
	public LEADDocument loadDocumentAttachment(LoadAttachmentOptions options) {
		// Loads the attachment as a document: if it is already cached it is loaded from there;
		// otherwise embedded data is loaded from the stream. A non-embedded attachment, or one
		// with no data stream, returns null.
		if (options == null) {
			throw new ArgumentNullException("options");
		}

		if (options.getLoadDocumentOptions() == null) {
			throw new ArgumentNullException("options.loadDocumentOptions");
		}

		if (options.getAttachmentNumber() < 1) {
			throw new IllegalArgumentException("attachmentNumber must be a value greater or equal to 1");
		}

		DocumentAttachment attachment = this.getAttachments().get(options.getAttachmentNumber() - 1);

		if (attachment == null) {
			throw new IllegalArgumentException("Attachment not found");
		}

		ObjectCache targetCache = options.getLoadDocumentOptions().getCache();

		if (targetCache == null && hasCache()) {
			targetCache = this.getCache();
		}

		String userToken = options.getLoadDocumentOptions().getUserToken();

		if (!InternalTools.stringIsNullOrEmpty(attachment.getDocumentId()) && DocumentFactory.isDocumentInCache(targetCache, attachment.getDocumentId())) {
			LoadFromCacheOptions loadFromCacheOptions = new LoadFromCacheOptions();
			loadFromCacheOptions.setCache(targetCache);
			loadFromCacheOptions.setDocumentId(attachment.getDocumentId());
			loadFromCacheOptions.setUserToken(userToken);
			return DocumentFactory.loadFromCache(loadFromCacheOptions);
		}

		if (!attachment.isEmbedded()) {
			// A URI, cannot handle it
			return null;
		}

		InternalAttachmentData attachmentData = new InternalAttachmentData();
		attachmentData.attachment = attachment;

		this.internalLoadAttachment(attachmentData);

		if (attachmentData.stream == null) {
			return null;
		}

		LoadDocumentOptions loadFromStreamOptions = options.getLoadDocumentOptions().clone();
		loadFromStreamOptions.setCache(targetCache);
		loadFromStreamOptions.setUserToken(userToken);

		LEADDocument document = DocumentFactory.loadFromStream(attachmentData.stream, loadFromStreamOptions);

		if (document != null) {

			if (options.getUpdateAttachmentDocumentId()) {
				// Update the attachment with the newly loaded cache ID
				updateAttachmentDocumentId(attachment, document.getDocumentId(), options.getUpdateAttachmentDocumentId());
			}

			// The returned document is not saved or deleted automatically and owns the attachment
			// stream, so disposing it releases that stream.
			document.setAutoSaveToCache(false);
			document.setAutoDeleteFromCache(false);
			document.setAutoDisposeStream(true);

		}

		return document;
	}

	private void updateAttachmentDocumentId(DocumentAttachment attachment, String attachmentDocumentId, boolean updateAttachmentDocumentId) {
		attachment.setDocumentId(attachmentDocumentId);

		if (updateAttachmentDocumentId && this.hasCache()) {
			ObjectCache cache = this.getCache();
			CacheItemPolicy policy = this.createCacheItemPolicy(cache);
			this.getAttachments().saveToCache(cache, this.getDocumentId(), policy);
		}
	}

	/**
	 * Uploads the attachment stream as a new cached document. A missing mime type is derived from
	 * the file name's extension and an invalid file name is ignored. Data is sent in chunks of the
	 * codecs buffer size until a read returns 0 or less; on failure the partial upload is deleted
	 * before rethrowing.
	 */
	private String tryUploadAttachment(SaveAttachmentToCacheOptions options, InternalAttachmentData attachmentData, ObjectCache targetCache, String userToken) {
		UploadDocumentOptions uploadDocumentOptions = (options.getUploadDocumentOptions() != null) ? options.getUploadDocumentOptions().clone() : new UploadDocumentOptions();
		uploadDocumentOptions.setCache(targetCache);
		uploadDocumentOptions.setUserToken(userToken);

		String mimeType = attachmentData.attachment.getMimeType();
		String fileName = attachmentData.attachment.getFileName();

		if (InternalTools.stringIsNullOrEmpty(mimeType) && !InternalTools.stringIsNullOrEmpty(fileName)) {
			mimeType = RasterCodecs.getExtensionMimeType(fileName);
		}

		uploadDocumentOptions.setMimeType(mimeType);
		uploadDocumentOptions.setDocumentDataLength(attachmentData.attachment.getFileLength());

		try {
			if (!InternalTools.stringIsNullOrEmpty(fileName)) {
				uploadDocumentOptions.setName(new File(fileName).getName());
			}
		} catch (Throwable th) {
			// If name is invalid, just continue
		}

		String attachmentDocumentId = null;
		try {
			URI attachmentDocumentUri = DocumentFactory.beginUpload(uploadDocumentOptions);
			attachmentDocumentId = DocumentFactory.getLeadCacheData(attachmentDocumentUri);

			byte[] buffer = new byte[_rasterCodecs.getUriOperationBufferSize()];
			int bytes;
			do {
				bytes = attachmentData.stream.read(buffer, buffer.length);
				if (bytes > 0) {
					DocumentFactory.uploadDocument(targetCache, attachmentDocumentUri, buffer, 0, bytes);
				}

			} while (bytes > 0);

			DocumentFactory.endUpload(targetCache, attachmentDocumentUri);

			return attachmentDocumentId;
		} catch (Throwable t) {
			if (attachmentDocumentId != null) {
				tryDeleteDocumentFromCache(targetCache, null, attachmentDocumentId, null);
			}
			throw t;
		}
	}

	static private void convertToEditableDocument(LEADDocument srcDocument, ILeadStream dstStream) {
		if (_documentConverter_InternalToEditableDocument == null) {
			throw new InvalidOperationException("'DocumentConverter' is needed to use this feature");
		}
		try {
			_documentConverter_InternalToEditableDocument.invoke(null, srcDocument, dstStream);
		} catch (Throwable t) {
			throw RasterException.fromThrowable(t);
		}
	}

	@SuppressWarnings("nls")
	private void getEditableContent(final IDocumentPushStream pushStream, ILeadStream streamWrite, DocumentPushStreamOptions options) {
		if (RasterSupport.isLocked(RasterSupportType.DOCUMENTEDITING)) {
			throw new RasterException(RasterExceptionCode.DOCUMENT_EDITING_NOT_ENABLED);
		}

		if (pushStream == null) {
			throw new ArgumentNullException("pushStream");
		}

		ObjectCache cacheToUse = this._cache;


		DocumentPushStreamOptions optionsToUse = options;
		if (optionsToUse == null) {
			optionsToUse = new DocumentPushStreamOptions();
		}

		if (cacheToUse != null && cacheToUse.contains(EditableContent_CacheId, this.getDocumentId())) {

			byte[] streamContent = (byte[])cacheToUse.getCacheItem(EditableContent_CacheId, byte[].class, this.getDocumentId()).getValue();
			if (streamContent != null) {
				int totalSize = streamContent.length;
				// The stream of getEditableContent() and getEditableContent(stream) gets the cached content too
				streamWrite.write(streamContent, totalSize);

				if (optionsToUse.getMaxDataSize() > 0) {
					int offset = 0;
					RasterExceptionCode ret;

					while (offset < totalSize) {
						int bytesCountToWrite = Math.min(optionsToUse.getMaxDataSize(), totalSize - offset);
						ret = pushStream.write(streamContent, offset, bytesCountToWrite);
						if (ret != RasterExceptionCode.SUCCESS) {
							break;
						}
						offset += bytesCountToWrite;

					}

				} else {
					// write entire streamContent
					RasterExceptionCode ret = pushStream.write(streamContent, 0, totalSize);
					if (ret != RasterExceptionCode.SUCCESS) {
						return;
					}
				}

				return;
			}
		}

		// Virtual documents have no single source file, so they are rejected.
		if (this instanceof VirtualDocument) {
			throw new RasterException(RasterExceptionCode.INVALID_FORMAT);
		}

		// Only PDF, Word, RTF, plain text and spreadsheet mime types are accepted; an empty mime
		// type also passes this check.
		if (!StringHelper.isNullOrEmpty(this.internalGetValues().getMimeType())
				&& !this.internalGetValues().getMimeType().equals("application/pdf") && !this.internalGetValues().getMimeType().equals("application/msword") && !this.internalGetValues().getMimeType().equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
				&& !this.internalGetValues().getMimeType().equals("application/rtf") && !this.internalGetValues().getMimeType().equals("text/plain") && !this.internalGetValues().getMimeType().equals("application/vnd.ms-excel")
				&& !this.internalGetValues().getMimeType().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
			// Not yet supported
			throw new RasterException(RasterExceptionCode.INVALID_FORMAT);
		}

		ILeadStream documentStream = getDocumentStream();
		boolean freeStream = false;
		try {

			// Spreadsheets are converted through the LEADOffice workbook factory
			if (this.internalGetValues().getMimeType().equals("application/vnd.ms-excel") || this.internalGetValues().getMimeType().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
				try {
					if (_leadOffice_InternalToEditableDocument == null) {
						throw new RasterException(RasterExceptionCode.FEATURE_NOT_SUPPORTED_ON_THIS_PLATFORM);
					}

					String data = null;
					try {
						data = (String)_leadOffice_InternalToEditableDocument.invoke(null, this);
					} catch (Throwable t) {
						throw RasterException.fromThrowable(t);
					}

					byte[] contentBytes = data.getBytes();
					int offset = 0;
					final int chunkSize = 2048;
					LeadDynamicStream dynDocumentStream = new LeadDynamicStream();

					while (offset < contentBytes.length) {
						int sizeToWrite = Math.min(chunkSize, contentBytes.length - offset);
						byte[] copyData = Arrays.copyOfRange(contentBytes, offset, offset + sizeToWrite);
						dynDocumentStream.write(copyData, sizeToWrite);
						offset += sizeToWrite;

						dynDocumentStream.seek(LeadSeekOrigin.BEGIN, 0);
						pushStream.write(dynDocumentStream);
						dynDocumentStream.reset();
					}

					return;

				} catch (Exception ex) {
					throw ex;
				}
			}

			// The usage check counts each page and checks its pixel size, returning the first
			// failing code.
			BiFunction<InternalKernelTools.UseLimitCallbackChecker, Object, Integer> limitCallback = new BiFunction<InternalKernelTools.UseLimitCallbackChecker, Object, Integer>() {

				@Override
				public Integer apply(InternalKernelTools.UseLimitCallbackChecker checker, Object data) {

					int ret = RasterExceptionCode.SUCCESS.getValue();
					LEADDocument leadDocument = (LEADDocument)data;

					for (DocumentPage page : leadDocument.getPages()) {
						checker.setPageCount(checker.getPageCount() + 1);
						LeadSize pagePixelSize = page.sizeToPixels(page.getSize());
						ret = checker.checkPixelSize(pagePixelSize.getWidth(), pagePixelSize.getHeight());
						if (ret != RasterExceptionCode.SUCCESS.getValue()) {
							return ret;
						}
					}

					return ret;
				}
			};
			InternalKernelTools.logUse("Document.GetEditbaleContent", 0, limitCallback, this);

			// PDFs are first converted into an in-memory stream, which is freed in the outer
			// finally.
			if (this.internalGetValues().getMimeType().equals("application/pdf")) {
				documentStream = LeadStreamFactory.create();
				convertToEditableDocument(this, documentStream);
				freeStream = true;
			}

			//Use RasterCodecs
			final RasterCodecs codecs = DocumentImages.createDefaultRasterCodecs();
			try {
				// Each data block the codecs produce is rewound, pushed, then reset; a failed push
				// cancels the rest of the load.
				codecs.internalAddDocumentDataListener(new InternalCodecsLoadDocumentDataListener() {

					@Override
					public void onLoadDocument(InternalCodecsDocumentDataEvent e) {
						belvira.LeadDynamicStream stream = (belvira.LeadDynamicStream)e.getStream();
						stream.seek(belvira.LeadSeekOrigin.BEGIN, 0);
						RasterExceptionCode code = pushStream.write(stream);
						stream.reset();

						if (code != RasterExceptionCode.SUCCESS) {
							e.setCancel(true);
						}
					}

				});

				if (this.internalGetValues().getMimeType().equals("text/plain")) {
					codecs.getOptions().getTxt().getLoad().setEnabled(true);
				}

				InternalCodecsLoadDocumentDataOptions loadDocumentOptions = new InternalCodecsLoadDocumentDataOptions();
				loadDocumentOptions.setMaxDataSize(optionsToUse.getMaxDataSize());
				// Loads from the stream when there is one, otherwise from the document's file
				// name.
				if (documentStream != null) {
					codecs.internalLoadDocumentData(documentStream, streamWrite, loadDocumentOptions);
				} else {
					codecs.internalLoadDocumentData(this.getDocumentFileName(), streamWrite, loadDocumentOptions);
				}

			} finally {
				codecs.dispose();
			}
		} finally {
			if (freeStream) {
				documentStream.dispose();
			}
		}
	}

	/**
	 * @hide
	 * @internal
	 */
	@SuppressWarnings("nls")
	public void getEditableContent(IDocumentPushStream pushStream, DocumentPushStreamOptions options) {
		// streamWrite here is a temporary stream that is discarded; the caller receives data only
		// through pushStream.
		ILeadStream ms = LeadStreamFactory.create();
		try {
			getEditableContent(pushStream, ms, options);
		} finally {
			ms.dispose();
		}
	}

	/**
	 * @hide
	 * @internal
	 */
	@SuppressWarnings("synthetic-access")
	private class MyDocumentPushStream implements IDocumentPushStream {

		/**
		 * Collects pushed data into the stream given to the constructor; getEditableContent only
		 * needs a push target and takes its result from the other stream.
		 */
		private ILeadStream _stream;

		public MyDocumentPushStream(ILeadStream stream) {
			_stream = stream;
		}

		@Override
		public RasterExceptionCode write(ILeadStream stream) {

			try {
				// Reads all currently available bytes; an empty or short read is reported as
				// FILE_WRITE instead of being passed on.
				InputStream inputStream = stream.toInputStream();
				byte[] data = new byte[inputStream.available()];

				if (data.length == 0 || inputStream.read(data, 0, data.length) != data.length) {
					return RasterExceptionCode.FILE_WRITE;
				}

				return this.write(data, 0, data.length);
			} catch (Throwable t) {
				throw RasterException.fromThrowable(t);
			}
		}

		@Override
		public RasterExceptionCode write(byte[] data, int offset, int count) {
			_stream.seek(LeadSeekOrigin.CURRENT, offset);
			_stream.write(data, count);
			return RasterExceptionCode.SUCCESS;
		}
	}

	/**
	 * Returns the document in the best editable format.
	 * 
	 * @return A byte array that contains the document in the best editable format.
	 * 
	 * @hide
	 * @internal
	 */
	public byte[] getEditableContent() {
		// The result is read from ms, the stream passed as streamWrite; the push target is only a
		// sink. A maxDataSize of 0 means a single push of any cached content.
		ILeadStream ms = LeadStreamFactory.create();
		final ILeadStream pushStreamMS = LeadStreamFactory.create();

		try {

			DocumentPushStreamOptions pushStreamOptions = new DocumentPushStreamOptions();
			pushStreamOptions.setMaxDataSize(0);
			getEditableContent(new MyDocumentPushStream(pushStreamMS), ms, pushStreamOptions);

			InputStream is = ms.toInputStream();
			byte[] data = new byte[is.available()];

			// A short read is treated as a failure rather than returning partial data.
			if (is.read(data) != data.length) {
				throw new RasterException(RasterExceptionCode.FILE_READ);
			}

			return data;
		} catch (Throwable t) {
			throw RasterException.fromThrowable(t);
		} finally {
			pushStreamMS.dispose();
			ms.dispose();
		}
	}

	/**
	 * Returns the document in the best editable format.
	 * 
	 * @param stream The stream in which to save the document in the best editable format. This parameter cannot be null.
	 * 
	 * @hide
	 * @internal
	 */
	public void getEditableContent(ILeadStream stream) {

		if (stream == null) {
			throw new ArgumentNullException("stream");
		}

		final ILeadStream pushStreamMS = LeadStreamFactory.create();

		try {

			DocumentPushStreamOptions pushStreamOptions = new DocumentPushStreamOptions();
			pushStreamOptions.setMaxDataSize(0);
			// The caller's stream receives the content directly as streamWrite.
			getEditableContent(new MyDocumentPushStream(pushStreamMS), stream, pushStreamOptions);

		} finally {
			pushStreamMS.dispose();
		}
	}

	/**
	 * @hide
	 * @internal
	 */
	@SuppressWarnings("nls")
	public void setEditableContent(byte[] data) {

		// Needs a cache, since getCache throws without one; the content is stored under the
		// editable-content key in this document's region with the document policy, using
		// addOrGetExisting.
		if (RasterSupport.isLocked(RasterSupportType.DOCUMENTEDITING)) {
			throw new RasterException(RasterExceptionCode.DOCUMENT_EDITING_NOT_ENABLED);
		}

		ObjectCache cache = this.getCache();

		CacheItem<byte[]> cacheItem = new CacheItem<byte[]>(EditableContent_CacheId, data, this.getDocumentId());
		cache.addOrGetExisting(cacheItem, byte[].class, this.createCacheItemPolicy());
	}

	/**
	 * @hide
	 * @internal
	 */
	public void setEditableContent(ILeadStream stream) {
		try {
			InputStream inputStream = stream.toInputStream();
			byte[] streamContent = new byte[inputStream.available()];

			// Reads as many bytes as the stream reports available; a short read raises FILE_READ
			// before anything is stored.
			int read = stream.read(streamContent, streamContent.length);
			if (read != streamContent.length) {
				throw new RasterException(RasterExceptionCode.FILE_READ);
			}
			setEditableContent(streamContent);
		} catch (Throwable t) {
			throw RasterException.fromThrowable(t);
		}
	}

}
