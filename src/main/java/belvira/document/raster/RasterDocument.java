package belvira.document.raster;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import belvira.ILeadStream;
import belvira.LeadSize;
import belvira.LeadSizeD;
import belvira.LeadStreamFactory;
import belvira.RasterException;
import belvira.RasterExceptionCode;
import belvira.RasterImage;
import belvira.RasterImageFormat;
import belvira.RasterSizeFlags;
import belvira.RasterViewPerspective;
import belvira.annotations.engine.AnnContainer;
import belvira.caching.CacheItem;
import belvira.caching.CacheItemPolicy;
import belvira.caching.ObjectCache;
import belvira.codecs.CodecsImageInfo;
import belvira.codecs.CodecsLoadSvgOptions;
import belvira.codecs.CodecsOptimizedLoadData;
import belvira.codecs.RasterCodecs;
import belvira.document.DocumentAnnotations;
import belvira.document.DocumentFactory;
import belvira.document.DocumentImages;
import belvira.document.DocumentMemoryCache;
import belvira.document.DocumentPage;
import belvira.document.LEADDocument;
import belvira.document.SaveDocumentOptions;
import belvira.document.internal.InternalDocumentValues;
import belvira.document.internal.InternalTools;
import belvira.document.internal.StreamWrapper;
import belvira.imageprocessing.SizeCommand;
import belvira.svg.SvgDocument;

/**
 * A document whose pages are the pages of an image file (PNG, JPEG, GIF, BMP, TIFF) or of a PDF rendered as images,
 * read through RasterCodecs. It has no SVG, no structure, no embedded annotations and no attachments.
 */
public class RasterDocument extends LEADDocument {
	/**
	 * These fields are set by internalBeginLoad and read by internalEndLoad, which then clears the
	 * page infos.
	 */
	private transient List<CodecsImageInfo> _pageInfos;
	private transient RasterImageFormat _loadFormat;
	private transient long _loadDuration;

	public RasterDocument() {
	}

	@Override
	public InternalDocumentValues internalCreateValues() {
		InternalDocumentValues values = new InternalDocumentValues();
		values.setDocumentType("Raster");
		return values;
	}

	/**
	 * @hide
	 * @internal
	 * Reads the page count, the size and resolution of the pages to load and the format; false for data the codecs
	 * do not read.
	 */
	@Override
	public boolean internalBeginLoad(DocumentFactory.InternalLoadData loadData) {
		long start = System.currentTimeMillis();
		RasterCodecs codecs = internalCreateLoadRasterCodecs(loadData);
		StreamWrapper streamWrapper = loadData.streamWrapper;
		// The lock is held for the whole read and released in the finally block, even when the
		// format is refused.
		streamWrapper.lock();
		try (StreamWrapper.Use use = streamWrapper.use()) {
			ILeadStream stream = use.stream();
			byte[] header = new byte[1024];
			// The MIME type is checked against at most the first 1024 bytes; the number of bytes
			// actually read bounds the check.
			String mimeType = InternalTools.getFormatMimeType(header, stream.read(header, header.length));

			CodecsImageInfo info = codecs.getInformation(stream, true, 1);
			// -1 means through the last page; larger numbers are clamped, so a 5-page file asked
			// for page 8 stops at 5.
			int lastPageNumber = loadData.lastPageNumber == -1 ? info.getTotalPages() : Math.min(loadData.lastPageNumber, info.getTotalPages());
			if (loadData.firstPageNumber > lastPageNumber) {
				throw new IllegalArgumentException("First page number is greater than the number of pages");
			}

			_pageInfos = new ArrayList<CodecsImageInfo>();
			for (int pageNumber = loadData.firstPageNumber; pageNumber <= lastPageNumber; pageNumber++) {
				// Page 1 reuses the info read above; every other page is read on its own.
				_pageInfos.add(pageNumber == 1 ? info : codecs.getInformation(stream, false, pageNumber));
			}
			_loadFormat = info.getFormat();
			loadData.mimeType = mimeType;
		} catch (RasterException ex) {
			// Only FILE_FORMAT becomes false, meaning data the codecs do not read; any other error
			// is rethrown.
			if (ex.getCode() == RasterExceptionCode.FILE_FORMAT) {
				return false;
			}
			throw ex;
		} finally {
			streamWrapper.unlock();
			// The load codecs are disposed on every path.
			codecs.dispose();
		}
		// The duration is recorded only for a successful read; it is passed with the data to the
		// memory cache at end of load.
		_loadDuration = System.currentTimeMillis() - start;
		return true;
	}

	/**
	 * @hide
	 * @internal
	 * The codecs that read the data at load; a format that needs more to read it (a password) adds it here.
	 */
	protected RasterCodecs internalCreateLoadRasterCodecs(DocumentFactory.InternalLoadData loadData) {
		return DocumentImages.internalCreateDefaultRasterCodecs();
	}

	/**
	 * @hide
	 * @internal
	 * Creates the pages read by internalBeginLoad, the document's streams, and keeps the document's data in the
	 * document memory cache when it is started.
	 */
	@Override
	public void internalEndLoad(DocumentFactory.InternalLoadData loadData) {
		InternalDocumentValues values = internalGetValues();
		values.setOriginalFirstPageNumber(loadData.firstPageNumber);
		// The first page number plus the page count, minus one: first page 3 with 4 pages gives 6.
		values.setOriginalLastPageNumber(loadData.firstPageNumber + _pageInfos.size() - 1);
		values.setOriginalPageCount(_pageInfos.size());
		internalSetFormat(_loadFormat);
		internalSetSvgSupported(false);
		internalSetResolutionsSupported(true);

		internalCreateStreamWrapper(loadData.streamWrapper.getStream(), loadData.streamWrapper.getFileName());
		if (loadData.annotationsStreamWrapper != null) {
			internalCreateAnnotationsStreamWrapper(loadData.annotationsStreamWrapper.getData(), loadData.annotationsStreamWrapper.getFileName());
		}

		// Pages are added between internalBeginAdd and internalEndAdd; the end call runs even if
		// creating a page throws.
		getPages().internalBeginAdd();
		try {
			int pageNumber = loadData.firstPageNumber;
			for (CodecsImageInfo info : _pageInfos) {
				// The post-increment gives the first info the first page number.
				getPages().add(internalCreatePage(internalGetLoadPageSize(info, pageNumber), info.getXResolution(), pageNumber++, null));
			}
		} finally {
			getPages().internalEndAdd();
		}
		// The infos are only needed to create the pages.
		_pageInfos = null;

		DocumentMemoryCache memoryCache = DocumentFactory.getDocumentMemoryCache();
		if (memoryCache.isStarted()) {
			CodecsOptimizedLoadData data;
			StreamWrapper streamWrapper = (StreamWrapper)internalGetStreamWrapper();
			streamWrapper.lock();
			try (StreamWrapper.Use use = streamWrapper.use()) {
				data = new CodecsOptimizedLoadData(InternalTools.streamToData(use.stream()));
			} finally {
				streamWrapper.unlock();
			}
			// The load duration is passed along with the data.
			CacheItem<CodecsOptimizedLoadData> item = memoryCache.internalTryAdd(getDocumentId(), data, getLoadDuration());
			if (item == null || item.getValue() != null) {
				// Not kept, or kept already
				data.dispose();
			}
			// Records whether the memory cache now holds this document.
			values.setUsingMemoryCache(memoryCache.hasDocument(getDocumentId(), false));
		}
	}

	/**
	 * @hide
	 * @internal
	 * The size in document units of a page read at load: its pixel size at its resolution; a format whose pages have a
	 * size of their own gives that.
	 */
	protected LeadSizeD internalGetLoadPageSize(CodecsImageInfo info, int pageNumber) {
		// X and Y use their own resolutions: 600 pixels at 300 dpi is 2 inches, that is, 2 *
		// UNITS_PER_INCH.
		return new LeadSizeD(info.getWidth() * UNITS_PER_INCH / info.getXResolution(), info.getHeight() * UNITS_PER_INCH / info.getYResolution());
	}

	// A page of the document's data: from the document memory cache when it holds it, else from the document's stream
	private RasterImage loadPage(RasterCodecs codecs, int pageNumber) {
		DocumentMemoryCache memoryCache = DocumentFactory.getDocumentMemoryCache();
		CodecsOptimizedLoadData data = memoryCache.internalGet(getDocumentId());
		if (data != null) {
			try {
				return codecs.load(LeadStreamFactory.create(data.getData()), pageNumber);
			} finally {
				// Each internalGet is matched by a release, even when loading throws.
				memoryCache.internalRelease(getDocumentId());
			}
		}

		StreamWrapper streamWrapper = (StreamWrapper)internalGetStreamWrapper();
		streamWrapper.lock();
		try (StreamWrapper.Use use = streamWrapper.use()) {
			return codecs.load(use.stream(), pageNumber);
		} finally {
			streamWrapper.unlock();
		}
	}

	/**
	 * @hide
	 * @internal
	 * The page's image at a resolution, no larger than the maximum pixel size (0 for none).
	 */
	@Override
	public RasterImage internalGetPageOriginalImage(DocumentPage page, int resolution, int maximumImagePixelSize) {
		internalCheckEncrypted();
		RasterCodecs codecs = internalCreateRasterCodecs(resolution);
		try {
			RasterImage image = loadPage(codecs, page.getOriginalPageNumber());
			LeadSizeD pageSize = page.getSize();
			// The target pixel size comes from the page size at the requested resolution, not from
			// the image as loaded.
			LeadSize size = LeadSize.create(documentToPixels(resolution, pageSize.getWidth()), documentToPixels(resolution, pageSize.getHeight()));
			// A maximumImagePixelSize of 0 means no limit.
			size = DocumentImages.internalScaleImageSize(size, DocumentImages.internalGetImageScale(size, maximumImagePixelSize));
			// The image is resampled only when its loaded size differs from the target.
			if (image.getWidth() != size.getWidth() || image.getHeight() != size.getHeight()) {
				new SizeCommand(size.getWidth(), size.getHeight(), RasterSizeFlags.RESAMPLE.getValue()).run(image);
			}
			image.setXResolution(resolution);
			image.setYResolution(resolution);
			return image;
		} finally {
			// The codecs are disposed here; the returned image belongs to the caller.
			codecs.dispose();
		}
	}

	@Override
	public RasterImage internalGetPageOriginalThumbnailImage(DocumentPage page, LeadSize thumbnailTargetSize) {
		// The page resolution is rounded to the nearest whole number (96.5 gives 97) and the image
		// is loaded without a pixel limit.
		RasterImage image = internalGetPageOriginalImage(page, (int)(page.getResolution() + 0.5), 0);
		try {
			return image.createThumbnail(thumbnailTargetSize.getWidth(), thumbnailTargetSize.getHeight(), 24, RasterViewPerspective.TOP_LEFT,
					RasterSizeFlags.RESAMPLE.getValue());
		} finally {
			// The full image is disposed once the thumbnail is made; the caller owns the
			// thumbnail.
			image.dispose();
		}
	}

	/**
	 * @hide
	 * @internal
	 * The page's container in the annotations file the document was loaded with, else null (no embedded annotations).
	 */
	@Override
	public AnnContainer internalGetPageOriginalAnnotations(DocumentPage page) {
		StreamWrapper streamWrapper = (StreamWrapper)internalGetAnnotationsStreamWrapper();
		if (streamWrapper == null) {
			return null;
		}
		// The annotations file is read again on every call; the first container whose page number
		// matches is returned.
		for (AnnContainer container : DocumentAnnotations.internalLoadAnnotationsFile(streamWrapper)) {
			if (container.getPageNumber() == page.getOriginalPageNumber()) {
				return container;
			}
		}
		return null;
	}

	@Override
	public void internalSaveToFile(String documentFileName, String annotationsFileName, SaveDocumentOptions options) {
		internalSavePagesToFile(documentFileName, annotationsFileName, options);
	}

	@Override
	public boolean internalGetForConversionSvgSupported() {
		return false;
	}

	@Override
	public SvgDocument internalGetPageOriginalSvg(DocumentPage page, CodecsLoadSvgOptions options) {
		return null;
	}

	@Override
	public boolean isPageSvgConversionPreferred(DocumentPage page) {
		return false;
	}

	@Override
	public boolean isPageSvgViewingPreferred(DocumentPage page) {
		return false;
	}

	@Override
	public boolean internalDoesFormatHaveStructureSupported() {
		return false;
	}

	@Override
	public void internalParseStructure() {
	}

	@Override
	public Object getInternalObject() {
		return null;
	}

	@Override
	public long getLoadDuration() {
		return _loadDuration;
	}

	@Override
	public void internalLoadAttachment(InternalAttachmentData attachmentData) {
	}

	@Override
	public void internalLoadFromCache(ObjectCache cache) {
	}

	@Override
	public Set<String> internalGetPossibleCacheKeys() {
		return null;
	}

	@Override
	public void internalLinearize(ILeadStream stream, String password) {
	}

	@Override
	public void internalSaveToCache(ObjectCache cache, CacheItemPolicy policy) {
	}

	@Override
	public void internalClone(String targetDocumentId, ObjectCache targetCache, CacheItemPolicy targetPolicy) {
	}
}
