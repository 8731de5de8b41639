/*
 * Creates, loads, uploads, downloads, clones and deletes documents, all keyed by a document ID
 * inside an ObjectCache. Loads from a URI, file or stream go through doLoadObject, which stages
 * the bytes in cache items or temp files. It then sniffs up to 4096 header bytes for a MIME type
 * and builds the matching document class by reflection from the type name. An upload follows
 * beginUpload, then uploadDocument and uploadAnnotations chunks, then endUpload. With streaming
 * enabled, the chunks collect in _uploadStreamingMap until endUpload commits them. A
 * "document_info" cache item holds each upload's metadata and the user token that gates later
 * loads, downloads and deletes.
 */
package belvira.document;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.BiFunction;

import belvira.ArgumentNullException;
import belvira.ArgumentOutOfRangeException;
import belvira.GlobalMemoryThresholds;
import belvira.ILeadStream;
import belvira.InvalidOperationException;
import belvira.LeadDynamicStream;
import belvira.LeadFileStream;
import belvira.LeadSeekOrigin;
import belvira.LeadSize;
import belvira.LeadStreamFactory;
import belvira.RasterDefaults;
import belvira.RasterException;
import belvira.RasterExceptionCode;
import belvira.annotations.engine.AnnCodecs;
import belvira.annotations.engine.AnnContainer;
import belvira.annotations.engine.AnnFormat;
import belvira.caching.CacheItem;
import belvira.caching.CacheItemPolicy;
import belvira.caching.DefaultCacheCapabilities;
import belvira.caching.ItemExpiredException;
import belvira.caching.ObjectCache;
import belvira.caching.Tools;
import belvira.codecs.RasterCodecs;
import belvira.document.internal.InternalDocumentValues;
import belvira.document.internal.InternalTools;
import belvira.document.internal.StreamWrapper;
import belvira.internal.InternalKernelTools;

public final class DocumentFactory {
	/**
	 * Lock for _loadDocumentFromCache; adding, removing and the dispatch in
	 * tryLoadDocumentFromCache all hold it, so the list is never changed while listeners run.
	 */
	private static Object _eventsLockObject = new Object();

	/**
	 * Process-wide fallback cache: any method given a null cache goes through
	 * getCache(ObjectCache, boolean), which returns this field instead.
	 */
	private static ObjectCache _cache;

	private final static String _leadCacheScheme = "leadcache";

	/**
	 * Message of the IllegalStateException thrown by getTheCache(true) when no global cache has
	 * been set.
	 */
	static final String _cacheRequiredMessage = "This operation is only supported when caching is used";
	static final String _cacheExternalResourceCapabilityRequiredMessage = "Cache does not support external resources";
	/**
	 * Used whenever a cache reports external-resource storage but the item's resource URI cannot
	 * be turned into a local file path.
	 */
	static final String _cacheExternalResourceUnreachableMessage = "Cache external resource is not a reachable URL";

	/**
	 * A caller ID is lowercased so that cache keys match whatever case was passed, for example
	 * "DocA" and "doca" name the same items; a null or empty ID gets a fresh random ID instead.
	 */
	public static String internalNewCacheId(String id) {
		if (!Tools.stringIsNullOrEmpty(id)) {
			return id.toLowerCase();
		}
		else {
			return newCacheId();
		}
	}

	public static String newCacheId() {
		// A random UUID with its dashes removed, giving 32 lowercase hex characters, the same form
		// internalNewCacheId produces for caller IDs.
		return UUID.randomUUID().toString().replace("-", "").toLowerCase();
	}

	private DocumentFactory() {
	}

	public static ObjectCache getCache() {
		return _cache;
	}

	public static void setCache(ObjectCache value) {
		_cache = value;
	}

	/**
	 * The scheme must equal "leadcache" ignoring case; a null URI or a relative URI with no scheme
	 * counts as not being an upload URI.
	 */
	public static boolean isUploadDocumentUri(URI uri) {
		if(uri == null)
			return false;

		String scheme = uri.getScheme();
		return scheme != null && scheme.compareToIgnoreCase(_leadCacheScheme) == 0;
	}

	public static String getLeadCacheData(URI uri) {
		// Returns the host part of the URI; java.net.URI gives null when the authority cannot be
		// parsed as a host, and callers treat a null or empty result as an invalid URI.
		return uri != null ? uri.getHost() : null;
	}

	public static URI makeLeadCacheUri(String documentId) {
		try {
			String url = _leadCacheScheme + "://" + documentId;
			if (!url.endsWith("/") && !url.endsWith("\\")) {
				if (url.contains("\\")) {
					url += "\\";
				} else if (url.contains("/")) {
					url += "/";
				}
			}
			return new URI(url);
		}
		catch(Throwable t) {
			// Syntax errors from the URI constructor surface as RasterException, not as the
			// checked URISyntaxException.
			throw RasterException.fromThrowable(t);
		}
	}

	public static boolean isLeadCacheScheme(String value){
		// Case-sensitive prefix test on a raw string, used to decide whether a document ID string
		// must first be parsed as a URI to get at its host.
		return value != null && value.startsWith(_leadCacheScheme + "://");
	}

	/**
	 * An explicit cache always wins; otherwise the global cache is used, and throwException
	 * decides whether its absence is an error or a null result.
	 */
	static ObjectCache getCache(ObjectCache cache, boolean throwException) {
		if (cache != null) {
			return cache;
		}
		return getTheCache(throwException);
	}

	static ObjectCache getTheCache() {
		return getTheCache(true);
	}

	/**
	 * With throwException false a null return means "no caching", which doCreate, doLoadObject and
	 * abortUploadDocument accept.
	 */
	static ObjectCache getTheCache(boolean throwException) {
		if (throwException) {
			if (_cache == null) {
				throw new IllegalStateException(_cacheRequiredMessage);
			}
		}
		return _cache;
	}

	public static RasterCodecs getRasterCodecsTemplate() {
		return _rasterCodecsTemplate;
	}

	public static void setRasterCodecsTemplate(RasterCodecs value) {
		// A null template is refused because the resolution setters, internalGetDefaultResolution
		// and every download read options from it.
		if (value == null)
			throw new ArgumentNullException("RasterCodecsTemplate");

		_rasterCodecsTemplate = value;
	}

	/**
	 * Shared codec settings for all loads; the static initializer below presets its options and
	 * the resolution setters write through to it.
	 */
	private static RasterCodecs _rasterCodecsTemplate = new RasterCodecs();

	/**
	 * Startup defaults, also restored whenever a resolution setter receives 0.
	 */
	private static final int DEFAULT_DOCUMENT_RESOLUTION = 300;
	private static final int DEFAULT_RASTER_RESOLUTION = 96;
	private static final int DEFAULT_VECTOR_RESOLUTION = 96;

	private static int _defaultDocumentResolution;
	private static int _defaultRasterResolution;
	private static int _defaultVectorResolution;
	/**
	 * Resolve listeners consulted by tryLoadDocumentFromCache, kept free of duplicates by
	 * addLoadDocumentFromCacheListener.
	 */
	private static ArrayList<ResolveDocumentEventListener> _loadDocumentFromCache;
	/**
	 * When non-null, a failed user token check throws this, wrapped in RasterException, instead of
	 * making the caller get null, false or 0.
	 */
	private static Throwable _invalidUserTokenException;

	/**
	 * Class token passed to ObjectCache get, add and update calls for "document_info" items.
	 */
	static final Class<?> DocumentCacheInfo_class;

	/**
	 * Document ID to pending streaming upload; an entry lives from uploadStreamingBegin until
	 * uploadStreamingFinish removes it, and ConcurrentHashMap lets threads working on different
	 * IDs share it without extra locking.
	 */
	private static ConcurrentMap<String, UploadStreamData> _uploadStreamingMap;

	/**
	 * One streaming upload: chunks append to stream, and on commit the whole buffer is written
	 * under key with cachePolicy.
	 */
	static class UploadStreamData {
		public LeadDynamicStream stream;
		public String key;
		public CacheItemPolicy cachePolicy;

		public UploadStreamData() {
		}
	}

	static {
		// Rasterized documents load at 300 and raster images at 96, the same values copied into
		// the resolution fields further down, so the getters and the template agree at startup.
		_rasterCodecsTemplate.getOptions().getRasterizeDocument().getLoad().setResolution(DEFAULT_DOCUMENT_RESOLUTION);
		_rasterCodecsTemplate.getOptions().getLoad().setResolution(DEFAULT_RASTER_RESOLUTION);
		_rasterCodecsTemplate.getOptions().getLoad().setLoadCorrupted(true);

		_rasterCodecsTemplate.getOptions().getPdf().getLoad().setDisplayDepth(0);
		_rasterCodecsTemplate.getOptions().getVector().getLoad().setViewWidth(1000);
		_rasterCodecsTemplate.getOptions().getVector().getLoad().setViewHeight(1000);
		_rasterCodecsTemplate.getOptions().getPdf().getLoad().setHideAnnotations(true);
		_rasterCodecsTemplate.getOptions().getLoad().setAutoFixImageResolution(true);

		// The thresholds object is read, changed and handed back through the setter, with -1 as
		// the conventional memory maximum.
		GlobalMemoryThresholds thresholds = RasterDefaults.getGlobalMemoryThresholds();
		thresholds.setMaximumConventionalMemory(-1L);
		RasterDefaults.setGlobalMemoryThresholds(thresholds);

		_rasterCodecsTemplate.getOptions().getJpeg().getSave().setQualityFactor(40);

		DocumentText.resetLinkPatterns();
		_defaultDocumentResolution = DEFAULT_DOCUMENT_RESOLUTION;
		_defaultRasterResolution = DEFAULT_RASTER_RESOLUTION;
		_defaultVectorResolution = DEFAULT_VECTOR_RESOLUTION;
		_loadDocumentFromCache = new ArrayList<ResolveDocumentEventListener>();

		// Assigned here because the field is static final with no initializer.
		DocumentCacheInfo_class = DocumentCacheInfo.class;
		// Creating the upload map, MIME type rules and memory cache here lets every static method
		// use them without null checks.
		_uploadStreamingMap = new ConcurrentHashMap<String, UploadStreamData>();
		_mimeTypes = new DocumentMimeTypes();
		_documentMemoryCache = new DocumentMemoryCache();
	}

	public static int getDefaultDocumentResolution() {
		return _defaultDocumentResolution;
	}

	/**
	 * Negative values throw; 0 resets to 300. The value is also pushed into the template's
	 * rasterize-document load options, so later loads use it, for example set(0) leaves both the
	 * field and the template at 300.
	 */
	public static void setDefaultDocumentResolution(int value) {
		if (value < 0)
			throw new ArgumentOutOfRangeException("defaultDocumentResolution", value, "Must be a value greater than or equal to 0");

		if (value == 0) value = DEFAULT_DOCUMENT_RESOLUTION;

		_defaultDocumentResolution = value;
		_rasterCodecsTemplate.getOptions().getRasterizeDocument().getLoad().setResolution(_defaultDocumentResolution);
	}

	public static int getDefaultRasterResolution() {
		return _defaultRasterResolution;
	}

	/**
	 * Same rule as the document setter with 96 as the fallback; the value goes into the template's
	 * general load resolution.
	 */
	public static void setDefaultRasterResolution(int value) {
		if (value < 0)
			throw new ArgumentOutOfRangeException("DefaultRasterResolution", value, "Must be a value greater than or equal to 0");

		if (value == 0) value = DEFAULT_RASTER_RESOLUTION;

		_defaultRasterResolution = value;
		_rasterCodecsTemplate.getOptions().getLoad().setResolution(_defaultRasterResolution);
	}

	public static int getDefaultVectorResolution() {
		return _defaultVectorResolution;
	}

	/**
	 * Negative values throw and 0 maps to 96, but unlike the other two setters the value is only
	 * stored in the field and not pushed into the template.
	 */
	public static void setDefaultVectorResolution(int value) {
		if (value < 0)
			throw new ArgumentOutOfRangeException("DefaultVectorResolution", value, "Must be a value greater than or equal to 0");

		if (value == 0) value = DEFAULT_VECTOR_RESOLUTION;

		_defaultVectorResolution = value;
	}

	/**
	 * Read from the template rather than from _defaultDocumentResolution, so direct template
	 * changes show up; the larger axis wins, for example X 300 and Y 150 give 300.
	 */
	public static int internalGetDefaultResolution() {
		return Math.max(_rasterCodecsTemplate.getOptions().getRasterizeDocument().getLoad().getXResolution(), _rasterCodecsTemplate.getOptions().getRasterizeDocument().getLoad().getYResolution());
	}

	/**
	 * Outcome of doLoadFromCache: document for full loads, cachedFileStream for stream-only loads,
	 * and invalidUserToken when a stored token rejected the caller, which tells callers why
	 * document is null.
	 */
	static class LoadFromCacheResult {
		public LEADDocument document;
		public boolean invalidUserToken;
		public ILeadStream cachedFileStream;
	}

	public static LEADDocument create(String documentType, CreateDocumentOptions options) {
		return doCreate(documentType, options);
	}

	public static LEADDocument create(CreateDocumentOptions options) {
		// Options-only overload; "Virtual" makes createDocumentFromAssembly build a
		// VirtualDocument directly.
		return doCreate("Virtual", options);
	}

	/**
	 * Without a descriptor, builds a new empty document of documentType from fresh values; with a
	 * descriptor, the descriptor's own type is instantiated and fills itself. Either way a failure
	 * disposes the partly built document before rethrowing as RasterException.
	 */
	private static LEADDocument doCreate(String documentType, CreateDocumentOptions options) {
		LEADDocument document = null;
		if (options == null) {
			throw new ArgumentNullException("options");
		}

		ObjectCache cache = null;
		if (options.getUseCache()) {
			// Passing false means that asking for a cache when none exists yields an uncached
			// document rather than an exception.
			cache = getCache(options.getCache(), false);
		}
		DocumentDescriptor descriptor = options.getDescriptor();
		try {
			// A missing policy becomes a default CacheItemPolicy, whose absolute and sliding
			// expirations are copied into the values.
			CacheItemPolicy cachePolicy = options.getCachePolicy() != null ? options.getCachePolicy() : new CacheItemPolicy();
			if (descriptor == null) {
				document = createDocumentFromAssembly(documentType);

				InternalDocumentValues values = document.internalCreateValues();
				values.setDocumentId(internalNewCacheId(options.getDocumentId()));
				values.setHasCache(cache != null);
				values.setCacheName(cache != null ? cache.getName() : null);
				values.setMimeType(options.getMimeType());
				values.setCacheItemPolicyAbsoluteExpiration(cachePolicy.getAbsoluteExpiration());
				values.setCacheItemSlidingExpiration(cachePolicy.getSlidingExpiration());
				values.setUserToken(options.getUserToken());

				// The values must be complete before create, which receives them together with the
				// cache.
				document.create(values, cache);

				// The data type is VIRTUAL whatever documentType was passed.
				document.setDataType(DocumentDataType.VIRTUAL);
				document.internalSetSvgSupported(true);
				document.internalSetSvgViewingPreferred(true);
				document.internalSetResolutionsSupported(true);

				// One timestamp string serves all three metadata dates and the CREATED history
				// entry, so they match exactly.
				Date date = new Date();
				String dateString = InternalTools.formatDate(date);
				Map<String, String> metadata = document.getMetadata();
				metadata.put("Created", dateString);
				metadata.put("Accessed", dateString);
				metadata.put("Modified", dateString);

				document.setUserId(options.getUserId());

				document.getHistory().setAutoUpdate(options.getAutoUpdateHistory());
				document.addHistoryItem(DocumentHistoryModifyType.CREATED, false, 0, dateString);
			} else {
				document = createDocumentFromAssembly(descriptor.getDocumentType());
				document.loadFromDocumentDescriptor(descriptor, cache, cachePolicy, options, true);
			}

			return document;
		} catch (Throwable t) {
			if (document != null) {
				document.dispose();
			}
			throw RasterException.fromThrowable(t);
		}
	}

	public static void addLoadDocumentFromCacheListener(ResolveDocumentEventListener listener) {
		synchronized (_eventsLockObject) {
			// contains uses equals, so registering the same listener twice leaves a single entry
			// and one notification per event.
			if (!_loadDocumentFromCache.contains(listener)) {
				_loadDocumentFromCache.add(listener);
			}
		}
	}

	public static void removeLoadDocumentFromCacheListener(ResolveDocumentEventListener listener) {
		synchronized (_eventsLockObject) {
			// Removing a listener that was never added does nothing.
			if (_loadDocumentFromCache.contains(listener)) {
				_loadDocumentFromCache.remove(listener);
			}
		}
	}

	/**
	 * Every listener runs in registration order on a single event built with document in both
	 * slots; whatever args.getDocument() returns after all listeners ran is the result, so a later
	 * listener can replace an earlier one's choice.
	 */
	static LEADDocument tryLoadDocumentFromCache(LEADDocument document, LoadFromCacheOptions loadFromCacheOptions) {
		LEADDocument resolved = null;
		synchronized (_eventsLockObject) {
			ResolveDocumentEvent args = new ResolveDocumentEvent(document, document, loadFromCacheOptions);
			for (ResolveDocumentEventListener listener : _loadDocumentFromCache) {
				listener.onEvent(args);
			}
			resolved = args.getDocument();
		}
		return resolved;
	}

	public static LEADDocument loadFromCache(String documentId) {
		// No global cache means IllegalStateException from getTheCache.
		ObjectCache cache = getTheCache();
		return loadFromCache(cache, documentId);
	}

	public static LEADDocument loadFromCache(ObjectCache cache, String documentId) {
		LoadFromCacheOptions options = new LoadFromCacheOptions();
		options.setDocumentId(documentId);
		options.setCache(cache);
		// No token is supplied, so a document stored with a token is rejected: the result is null,
		// or the configured invalid-token exception is thrown.
		options.setUserToken(null);

		LoadFromCacheResult result = doLoadFromCache(options, true);

		return result.document;
	}

	public static ILeadStream loadStreamFromCache(LoadFromCacheOptions options) {
		if (options == null)
			throw new ArgumentNullException("options");

		// With loadStream set, a stream comes back only for an upload that has no saved values;
		// for a document already saved with values cachedFileStream stays null.
		LoadFromCacheResult result = doLoadFromCache(options, true, true);
		return result.cachedFileStream;
	}

	public static LEADDocument loadFromCache(LoadFromCacheOptions options) {
		if (options == null) {
			throw new ArgumentNullException("options");
		}

		LoadFromCacheResult result = doLoadFromCache(options, true);
		return result.document;
	}

	private static boolean validateUserToken(String documentUserToken, String userToken) {
		// A document with no stored token accepts any caller, including one with a null token.
		if (InternalTools.stringIsNullOrEmpty(documentUserToken)) {
			return true;
		}

		// On mismatch the configured exception wins over the false return, for example stored "t1"
		// against caller null returns false unless an exception was set.
		if (!InternalTools.stringCompare(documentUserToken, userToken)) {
			if (getInvalidUserTokenException() != null) {
				throw RasterException.fromThrowable(getInvalidUserTokenException());
			}

			return false;
		}
		return true;

	}

	public static Throwable getInvalidUserTokenException() {
		return _invalidUserTokenException;
	}

	public static void setInvalidUserTokenException(Throwable value) {
		_invalidUserTokenException = value;
	}

	private static LoadFromCacheResult doLoadFromCache(LoadFromCacheOptions options, boolean tryLoadFromUri) {
		return doLoadFromCache(options, tryLoadFromUri, false);
	}

	private static LoadFromCacheResult doLoadFromCache(LoadFromCacheOptions options, boolean tryLoadFromUri, boolean loadStream) {
		if (options == null) {
			throw new ArgumentNullException("options");
		}

		if (options.getDocumentId() == null) {
			throw new ArgumentNullException("documentId");
		}

		// Loading from cache needs a cache, so a missing one throws here.
		ObjectCache cache = getCache(options.getCache(), true);
		String documentId = options.getDocumentId();

		if(isLeadCacheScheme(documentId)) {
			try {
				documentId = getLeadCacheData(new URI(documentId));
			} catch (URISyntaxException e) {
				throw RasterException.fromThrowable(e);
			}
		}
		// An upload that never got endUpload is finished now, so loading acts as an implicit
		// endUpload, including any PDF linearization and the commit of streamed bytes.
		DocumentCacheInfo documentCacheInfo = (DocumentCacheInfo)cache.get("document_info", DocumentCacheInfo_class, documentId);
		if (documentCacheInfo != null && !documentCacheInfo.isEndUploadCalled()) {
			endUpload(cache, makeLeadCacheUri(documentId));
		}

		// Values exist only for documents saved to the cache; null means the ID is at most a raw
		// upload or nothing at all.
		InternalDocumentValues values = LEADDocument.loadValuesFromCache(cache, documentId);
		LoadFromCacheResult result = new LoadFromCacheResult();

		// Only saved values are checked here; an upload's token in document_info is checked later
		// by doLoadObject on the loadFromUri path.
		if (values != null && !InternalTools.stringIsNullOrEmpty(values.getUserToken())) {
			if (!validateUserToken(values.getUserToken(), options.getUserToken())) {
				result.document = null;
				result.invalidUserToken = true;
				return result;
			}
		}

		if (values == null) {
			// Upload-only path: the raw bytes are loaded through a leadcache URI with the
			// downloaded_file item's own policy, or a default policy when none is stored. If
			// neither values nor the item exist the result stays empty with invalidUserToken
			// false.
			if (tryLoadFromUri) {
				if (cache.contains("downloaded_file", documentId)) {
					CacheItemPolicy policy = cache.getPolicy("downloaded_file", documentId);
					if (policy == null) {
						policy = new CacheItemPolicy();
					}

					LoadDocumentOptions loadDocumentOptions = new LoadDocumentOptions();
					loadDocumentOptions.setUseCache(true);
					loadDocumentOptions.setCache(cache);
					loadDocumentOptions.setDocumentId(documentId);
					loadDocumentOptions.setCachePolicy(policy);
					loadDocumentOptions.setUserToken(options.getUserToken());
					URI uri = makeLeadCacheUri(documentId);
					if (loadStream) {
						result.cachedFileStream = loadStreamFromUri(uri, loadDocumentOptions);
					} else {
						result.document = loadFromUri(uri, loadDocumentOptions);
						if (result.document != null) {
							// The returned document has auto-save and auto-delete turned off.
							result.document.setAutoSaveToCache(false);
							result.document.setAutoDeleteFromCache(false);
						}
					}
					result.invalidUserToken = false;
					return result;
				}
			}
		} else {
			if(!loadStream) {
				// The stored type name picks the class; loadFromCache fills it from the cached
				// values, and a failure disposes it before rethrowing. logUse runs only after a
				// successful fill.
				LEADDocument document = createDocumentFromAssembly(values.getDocumentType());
				if (document != null) {
					try {
						document.loadFromCache(cache, values);
						logUse(document);
					} catch (Throwable t) {
						document.dispose();
						throw RasterException.fromThrowable(t);
					}
				}
				result.document = document;
				result.invalidUserToken = false;
			}
		}
		return result;
	}

	/**
	 * Reports usage with a callback that sets the page count, then checks each page's pixel size
	 * and returns the first code other than SUCCESS, or SUCCESS when every page passes; the
	 * document is the callback's user data and is cast back inside it.
	 */
	private static void logUse(LEADDocument document) {
		if(document == null)
			return;

		BiFunction<InternalKernelTools.UseLimitCallbackChecker, Object, Integer> limitCallback = new BiFunction<InternalKernelTools.UseLimitCallbackChecker, Object, Integer>() {
			@Override
			public Integer apply(InternalKernelTools.UseLimitCallbackChecker checker, Object userData) {
				LEADDocument leadDoc = (LEADDocument)userData;
				checker.setPageCount(leadDoc.getPages().size());
				for(DocumentPage page : leadDoc.getPages())
				{
					LeadSize pageSize = page.sizeToPixels(page.getSize());
					int ret = checker.checkPixelSize(pageSize.getWidth(), pageSize.getHeight());
					if(ret != RasterExceptionCode.SUCCESS.getValue())
						return ret;
				}
				return RasterExceptionCode.SUCCESS.getValue();
			}
		};
		InternalKernelTools.logUse("Document.DocumentFactory", 0, limitCallback, document);
	}

	public static boolean deleteFromCache(String documentId) {
		// Deleting with only an ID requires the global cache.
		ObjectCache cache = getTheCache();
		return deleteFromCache(cache, documentId);
	}

	public static boolean deleteFromCache(ObjectCache cache, String documentId) {
		LoadFromCacheOptions options = new LoadFromCacheOptions();
		options.setCache(cache);
		options.setDocumentId(documentId);
		options.setUserToken(null);
		return deleteFromCache(options);
	}

	/**
	 * Loading first checks the token and gives a document object that can remove itself: a loaded
	 * document is flagged for auto-delete, returns true and is disposed in finally. A token
	 * failure returns false. Otherwise a bare ID is treated as a raw upload and
	 * abortUploadDocument removes its items, still returning false. The memory-cache entry is
	 * removed in every case. cancelLoad passes tryLoadFromCache false so this call cannot start
	 * another load through loadFromUri.
	 */
	private static boolean deleteFromCacheInternal(LoadFromCacheOptions options, boolean tryLoadFromCache) {
		if (options == null) {
			throw new ArgumentNullException("options");
		}

		if (options.getDocumentId() == null) {
			throw new ArgumentNullException("documentId");
		}

		ObjectCache cache = getCache(options.getCache(), true);
		LoadFromCacheResult result = doLoadFromCache(options, tryLoadFromCache);
		LEADDocument document = result.document;

		try {
			String documentId = options.getDocumentId();
			if (document == null) {
				if (result.invalidUserToken) {
					return false;
				}
				else {
					if (!isLeadCacheScheme(documentId)) {
						URI uri = makeLeadCacheUri(documentId);
						abortUploadDocument(cache, uri);
					}
					return false;
				}
			} else {
				document.internalSetAutoDeleteFromCache(true, false);
				return true;
			}
		} finally {
			if (document != null) {
				document.dispose();
			}
			getDocumentMemoryCache().internalRemove(options.getDocumentId());
		}
	}

	public static boolean deleteFromCache(LoadFromCacheOptions options) {
		return deleteFromCacheInternal(options, true);
	}

	public static LEADDocument loadFromFile(String fileName, LoadDocumentOptions options) {
		if (fileName == null)
			throw new ArgumentNullException("fileName");

		// The MIME rules may refuse the file up front by name and caller MIME type, in which case
		// null is returned without opening the file.
		if (_mimeTypes.internalGetDocumentStatus(new File(fileName).toURI(), options, DocumentMimeTypeSource.USER, options.getMimeType()) == DocumentMimeTypeStatus.DENIED) {
			return null;
		}

		return doLoad(null, fileName, null, options, false);
	}

	public static LEADDocument loadFromStream(ILeadStream stream, LoadDocumentOptions options) {
		if (stream == null)
			throw new ArgumentNullException("stream");

		// A stream has no URI, so only the caller's MIME type and options feed the check.
		if (_mimeTypes.internalGetDocumentStatus(null, options, DocumentMimeTypeSource.USER, options.getMimeType()) == DocumentMimeTypeStatus.DENIED) {
			return null;
		}

		return doLoad(null, null, stream, options, false);
	}

	public static LEADDocument loadFromUri(URI uri, LoadDocumentOptions options) {
		if (uri == null)
			throw new ArgumentNullException("uri");

		if (_mimeTypes.internalGetDocumentStatus(uri, options, DocumentMimeTypeSource.USER, options.getMimeType()) == DocumentMimeTypeStatus.DENIED) {
			return null;
		}

		return doLoad(uri, null, null, options, false);
	}

	/**
	 * Used only by the upload fallback in doLoadFromCache; the same MIME rules apply before the
	 * raw bytes are returned as a stream.
	 */
	private static ILeadStream loadStreamFromUri(URI uri, LoadDocumentOptions options) {
		if (uri == null)
			throw new ArgumentNullException("uri");

		if (_mimeTypes.internalGetDocumentStatus(uri, options, DocumentMimeTypeSource.USER, options.getMimeType()) == DocumentMimeTypeStatus.DENIED) {
			return null;
		}

		return doLoadStream(uri, options);
	}

	/**
	 * Mutable state passed between doLoadObject, doLoad, tryLoad, cancelLoad and the document's
	 * internalBeginLoad and internalEndLoad. doLoad reads isEncrypted, isDecrypted,
	 * isMimeTypeDenied, isTimedout and mimeType after internalBeginLoad, and none of these is set
	 * in this class; error is set here only by tryLoad.
	 */
	static public class InternalLoadData {
		public ObjectCache cache;
		public String documentId;
		public String userToken;
		public String documentFileName;
		public int firstPageNumber;
		public int lastPageNumber;
		public boolean isDownloadedData;
		public boolean isDocumentTempFile;
		public String annotationsFileName;
		public boolean isDownloadedAnnotations;
		public boolean isAnnotationsTempFile;
		public LEADDocument document;
		public LoadDocumentOptions options;
		public String documentType;
		public URI uri;
		public String fileName;
		public StreamWrapper streamWrapper;
		public StreamWrapper annotationsStreamWrapper;
		public String contentType;
		public boolean isMimeTypeDenied;
		public boolean isTimedout;
		public String mimeType;
		public Exception error;
		public Object tag;
		public boolean isEncrypted;
		public boolean isDecrypted;
		public String password;
	}

	private static LEADDocument doLoad(URI uri, String fileName, ILeadStream stream, LoadDocumentOptions options, boolean loadAsync) {
		// Document requests pass loadDocument true; the result is cast back to LEADDocument.
		Object obj = doLoadObject(uri, fileName, stream, options, loadAsync, true);
		if (obj == null) return null;
		return (LEADDocument)obj;
	}

	private static ILeadStream doLoadStream(URI uri, LoadDocumentOptions options) {
		// Stream requests have no file or stream source and no async mode; the result is the raw
		// upload stream or null.
		Object obj = doLoadObject(uri, null, null, options, false, false);
		if (obj == null) return null;
		return (ILeadStream)obj;
	}

	private static Object doLoadObject(URI uri, String fileName, ILeadStream stream, LoadDocumentOptions options, boolean loadAsync, boolean loadDocument) {
		if (options == null) {
			throw new ArgumentNullException("options");
		}

		// Page range normalisation: a first page of 0 or -1 becomes 1 and a last page of 0 or -1
		// becomes -1, meaning "to the end". For example (0, 0) becomes (1, -1), while (3, 2)
		// throws.
		int firstPageNumber = options.getFirstPageNumber();
		int lastPageNumber = options.getLastPageNumber();
		if (firstPageNumber == 0 || firstPageNumber == -1) {
			firstPageNumber = 1;
		}
		if (lastPageNumber == 0 || lastPageNumber == -1) {
			lastPageNumber = -1;
		}
		if (lastPageNumber != -1 && lastPageNumber < firstPageNumber) {
			throw new IllegalArgumentException("Last page number should be a value greater than or equal to first page number");
		}

		ObjectCache cache = null;
		if (options.getUseCache()) {
			// The cache is optional here; with useCache off, or no cache available, the load falls
			// back to temp files.
			cache = getCache(options.getCache(), false);
		}

		// With a local document file, the annotations URI must also resolve to a local file;
		// opening and closing it at once makes a missing or unreadable file fail as
		// RasterException before any other work.
		if (options.getAnnotationsUri() != null && fileName != null) {
			String annotationsFileName = InternalTools.getFileUri(options.getAnnotationsUri());
			if (annotationsFileName == null) {
				throw new IllegalArgumentException("Both document file and its annotation must be saved using the same destination URI schema");
			}

			try  ( FileInputStream fis = new FileInputStream(new File(annotationsFileName)); )
			{
			}
			catch (Throwable t) {
				throw RasterException.fromThrowable(t);
			}
		}

		InternalLoadData loadData = new InternalLoadData();
		loadData.cache = cache;
		loadData.documentId = null;
		// An upload URI brings its own ID and an empty host is rejected; any other source gets the
		// caller's ID lowercased, or a new random one.
		boolean isUploadedDocument = uri != null && isUploadDocumentUri(uri);
		if (isUploadedDocument) {
			loadData.documentId = getLeadCacheData(uri);
			if (InternalTools.stringIsNullOrEmpty(loadData.documentId)) {
				throw new IllegalArgumentException("Invalid URI");
			}
		} else {
			loadData.documentId = internalNewCacheId(options.getDocumentId());
		}
		loadData.userToken = options.getUserToken();
		loadData.documentFileName = null;
		// The page range is stored only for document loads; stream loads leave both page numbers
		// at 0.
		if (loadDocument) {
			loadData.firstPageNumber = firstPageNumber;
			loadData.lastPageNumber = lastPageNumber;
		}
		loadData.isDownloadedData = false;
		loadData.annotationsFileName = null;
		loadData.isDownloadedAnnotations = false;
		loadData.document = null;
		loadData.error = null;
		loadData.tag = null;
		loadData.options = options;
		loadData.contentType = options.getMimeType();
		loadData.documentType = null;
		loadData.uri = uri;
		loadData.fileName = fileName;
		loadData.streamWrapper = null;
		loadData.annotationsStreamWrapper = null;
		byte[] documentData = null;
		byte[] annotationsData = null;
		// The cache as a whole may store items as files, or just this upload item may, since
		// capabilities can vary per item; later branches test both flags.
		boolean cacheHasExternalResources = cache != null && cache.getDefaultCacheCapabilities().contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES);
		EnumSet<DefaultCacheCapabilities> downloadFileCacheCaps = EnumSet.of(DefaultCacheCapabilities.NONE);
		if(cache != null && isUploadedDocument)
			downloadFileCacheCaps = cache.getItemCapabilities("downloaded_file", loadData.documentId);

		boolean isUploadAnnotations = false;
		DocumentCacheInfo documentCacheInfo = null;
		try {
			if (uri != null) {
				URI cacheUri = null;
				if (cache != null) {
					if (isUploadedDocument) {
						// Uploads already saved with values are served by doLoadFromCache. The
						// two-argument call never fills cachedFileStream, so a stream request
						// continues below unless the token was rejected, and a rejected token
						// returns null.
						InternalDocumentValues values = LEADDocument.loadValuesFromCache(cache, loadData.documentId);
						if (values != null) {
							LoadFromCacheOptions loadFromCacheOptions = new LoadFromCacheOptions();
							loadFromCacheOptions.setCache(cache);
							loadFromCacheOptions.setDocumentId(loadData.documentId);
							loadFromCacheOptions.setUserToken(loadData.userToken);
							LoadFromCacheResult result = doLoadFromCache(loadFromCacheOptions, true);
							Object loaded = loadDocument ? result.document : result.cachedFileStream;
							if (loaded != null || result.invalidUserToken) {
								return loaded;
							}
						}
						// Without raw bytes, document_info must exist and accept the token,
						// otherwise null. An unfinished upload is ended here, which can create
						// downloaded_file, so its capabilities are read again.
						if(!cache.contains("downloaded_file", loadData.documentId)) {
							if(cache.contains("document_info", loadData.documentId)) {
								documentCacheInfo = (DocumentCacheInfo)cache.get("document_info", DocumentCacheInfo_class, loadData.documentId);
								if (documentCacheInfo != null && !validateUserToken(documentCacheInfo.getUserToken(), loadData.userToken)) {
									return null;
								}
							}
							if(documentCacheInfo == null) {
								return null;
							}
							if(!documentCacheInfo.isEndUploadCalled()) {
								endUpload(cache, makeLeadCacheUri(loadData.documentId));
								documentCacheInfo.setEndUploadCalled(true);
								if(cache != null) {
									downloadFileCacheCaps = cache.getItemCapabilities("downloaded_file", loadData.documentId);
								}
							}
						}
						// A finite caller policy is pushed onto the upload items so they live as
						// long as the document loaded from them.
						if (!options.getCachePolicy().isInfinite()) {
							cache.updatePolicy("downloaded_file", options.getCachePolicy(), loadData.documentId);
						}
						isUploadAnnotations = cache.contains("annotations_file", loadData.documentId);
						if (isUploadAnnotations) {
							if (!options.getCachePolicy().isInfinite()) {
								cache.updatePolicy("annotations_file", options.getCachePolicy(), loadData.documentId);
							}
						}

						if(documentCacheInfo == null && cache.contains("document_info", loadData.documentId)){
							documentCacheInfo = (DocumentCacheInfo)cache.get("document_info", DocumentCacheInfo_class, loadData.documentId);
						}

						// document_info fills gaps the caller left: the stored password and MIME
						// type are used only when the caller gave none, and the caller's options
						// object is changed in place with the stored MIME type and name.
						if(documentCacheInfo != null){
							if (!validateUserToken(documentCacheInfo.getUserToken(), loadData.userToken)) {
								return null;
							}
							if (!options.getCachePolicy().isInfinite()) {
								cache.updatePolicy("document_info", options.getCachePolicy(), loadData.documentId);
							}
							if(!documentCacheInfo.isEndUploadCalled()) {
								endUpload(cache, makeLeadCacheUri(loadData.documentId));
								documentCacheInfo.setEndUploadCalled(true);
								if(cache != null && isUploadedDocument)
									downloadFileCacheCaps = cache.getItemCapabilities("downloaded_file", loadData.documentId);
							}

							if (InternalTools.stringIsNullOrEmpty(options.getPassword()) && !InternalTools.stringIsNullOrEmpty(documentCacheInfo.getPassword())) {
								loadData.password = documentCacheInfo.getPassword();
							}

							if (InternalTools.stringIsNullOrEmpty(options.getMimeType())) {
								options.setMimeType(documentCacheInfo.getMimeType());
								loadData.contentType = options.getMimeType();
								// A MIME type that comes from the cache is checked again under the
								// CACHE source and can still refuse the load.
								if (_mimeTypes.internalGetDocumentStatus(uri, options, DocumentMimeTypeSource.CACHE, options.getMimeType()) == DocumentMimeTypeStatus.DENIED) {
									return null;
								}
							}
							if (InternalTools.stringIsNullOrEmpty(options.getName())) {
								options.setName(documentCacheInfo.getName());
							}
						}
					}
					// External storage: a non-upload first gets an empty downloaded_file
					// placeholder, then the item's file path is requested, with creation asked
					// only for that new item. The download then writes straight into that file,
					// and a path that cannot be reached throws.
					if (cacheHasExternalResources || downloadFileCacheCaps.contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
						if (!isUploadedDocument) {
							CacheItem<byte[]> cacheItem = new CacheItem<byte[]>("downloaded_file", new byte[] {}, loadData.documentId);
							cache.add(cacheItem, byte[].class, options.getCachePolicy());
						}

						cacheUri = cache.getItemExternalResource("downloaded_file", loadData.documentId, !isUploadedDocument);
						if (cacheUri != null) {
							loadData.documentFileName = InternalTools.getFileUri(cacheUri);
						}
						if (loadData.documentFileName == null) {
							throw new IllegalStateException(_cacheExternalResourceUnreachableMessage);
						}
					}
					// Annotations get the same external-file treatment, but only when the whole
					// cache supports external resources.
					if ((options.getAnnotationsUri() != null || isUploadAnnotations) && cacheHasExternalResources) {
						if (!isUploadAnnotations) {
							CacheItem<byte[]> cacheItem = new CacheItem<byte[]>("annotations_file", new byte[] {}, loadData.documentId);
							cache.add(cacheItem, byte[].class, options.getCachePolicy());
						}

						cacheUri = cache.getItemExternalResource("annotations_file", loadData.documentId, !isUploadAnnotations);
						if (cacheUri != null) {
							loadData.annotationsFileName = InternalTools.getFileUri(cacheUri);
						}
						if (loadData.annotationsFileName == null) {
							throw new IllegalStateException(_cacheExternalResourceUnreachableMessage);
						}
					}
				} else {
					// No cache: the download and any annotations go to temp files, flagged so
					// cancelLoad deletes them, while files belonging to the caller are never
					// flagged.
					loadData.documentFileName = RasterDefaults.getTemporaryFileName();
					loadData.isDocumentTempFile = true;
					if (options.getAnnotationsUri() != null) {
						loadData.annotationsFileName = RasterDefaults.getTemporaryFileName();
						loadData.isAnnotationsTempFile = true;
					}
				}

				// Stream requests end here: an upload's bytes come from its external file or from
				// the cached byte array, and a non-upload URI gives null.
				if (!loadDocument) {
					if (isUploadedDocument) {
						if (cacheHasExternalResources || downloadFileCacheCaps.contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
							return LeadStreamFactory.create(loadData.documentFileName);
						} else {
							documentData = (byte[])cache.get("downloaded_file", byte[].class, loadData.documentId);
							return LeadStreamFactory.create(documentData);
						}
					} else {
						return null;
					}
				}

				// Every caller passes loadAsync false, so this block always runs, and for uploads
				// it only reads the bytes already in the cache.
				if (!loadAsync || isUploadedDocument) {
					if (!isUploadedDocument) {
						// A cache without external storage gets the bytes in memory first, then
						// asks capabilities for that size. If the item must become a file, the
						// bytes are written to the item's file and the array is dropped, so the
						// document reads from the file; otherwise the array is stored as
						// downloaded_file.
						if (!cacheHasExternalResources && cache != null) {
							DownloadHelper dh = new DownloadHelper(options.getURIConnecter());
							documentData = dh.downloadData(uri);
							String contentType = dh.getContentType();
							if (InternalTools.stringIsNullOrEmpty(loadData.contentType)) {
								loadData.contentType = contentType;
							}

							EnumSet<DefaultCacheCapabilities> itemCaps = cache.getItemCapabilities(documentData != null ? documentData.length : 0);
							if (itemCaps.contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
								downloadFileCacheCaps = itemCaps;
								if (!isUploadedDocument) {
									CacheItem<byte[]> cacheItem = new CacheItem<byte[]>("downloaded_file", new byte[] {}, loadData.documentId);
									cache.add(cacheItem, byte[].class, options.getCachePolicy());
								}

								cacheUri = cache.getItemExternalResource("downloaded_file", loadData.documentId, !isUploadedDocument);
								if (cacheUri != null) {
									loadData.documentFileName = InternalTools.getFileUri(cacheUri);
								}
								if (loadData.documentFileName == null) {
									throw new IllegalStateException(_cacheExternalResourceUnreachableMessage);
								}

								try (ILeadStream ms = LeadStreamFactory.create(documentData);) {
									InternalTools.streamToFile(ms, loadData.documentFileName);
								}

								documentData = null;

								if (!options.getCachePolicy().isInfinite()) {
									cache.updatePolicy("downloaded_file", options.getCachePolicy(), loadData.documentId);
								}
							} else {
								CacheItem<byte[]> cacheItem = new CacheItem<byte[]>("downloaded_file", documentData, loadData.documentId);
								cache.add(cacheItem, byte[].class, options.getCachePolicy());
							}
						} else {
							// A cache with external storage, or no cache at all, downloads
							// straight into documentFileName, which is the item's file or a temp
							// file.
							DownloadHelper dh = new DownloadHelper(options.getURIConnecter());
							dh.downloadFile(uri, loadData.documentFileName);
							String contentType = dh.getContentType();
							if (InternalTools.stringIsNullOrEmpty(loadData.contentType)) {
								loadData.contentType = contentType;
							}
						}

						// The server's content type is used only when the caller gave no MIME
						// type; if the rules refuse it, cancelLoad removes cached items or temp
						// files and null is returned.
						if (_mimeTypes.internalGetDocumentStatus(uri, options, DocumentMimeTypeSource.URL, loadData.contentType) == DocumentMimeTypeStatus.DENIED) {
							cancelLoad(loadData, null);
							return null;
						}
					} else if (!cacheHasExternalResources && !downloadFileCacheCaps.contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
						documentData = (byte[])cache.get("downloaded_file", byte[].class, loadData.documentId);
					}

					// When documentFileName is set, annotations are written to that file and null
					// comes back; otherwise their bytes are cached as annotations_file. Uploaded
					// annotations are read from the cache unless they live in files.
					if (!isUploadAnnotations) {
						annotationsData = doLoadAnnotations(loadData.annotationsFileName, options);
						if (!cacheHasExternalResources && annotationsData != null) {
							CacheItem<byte[]> cacheItem = new CacheItem<byte[]>("annotations_file", annotationsData, loadData.documentId);
							cache.add(cacheItem, byte[].class, options.getCachePolicy());
							loadData.isDownloadedAnnotations = true;
						}
					} else {
						if (!cacheHasExternalResources) {
							annotationsData = (byte[])cache.get("annotations_file", byte[].class, loadData.documentId);
							loadData.isDownloadedAnnotations = true;
						}
					}
				}
			} else if (fileName != null) {
				// File loads use the caller's path directly, and the annotations URI must map to a
				// local file as well.
				loadData.documentFileName = fileName;
				loadData.annotationsFileName = options.getAnnotationsUri() != null ? InternalTools.getFileUri(options.getAnnotationsUri()) : null;
			} else if (stream != null) {
				loadData.documentFileName = null;
				loadData.annotationsFileName = options.getAnnotationsUri() != null ? InternalTools.getFileUri(options.getAnnotationsUri()) : null;
			}

			// Downloaded or cached bytes become the document stream, marked so the values record
			// the data as downloaded.
			if (documentData != null) {
				stream = LeadStreamFactory.create(documentData);
				loadData.isDownloadedData = true;
			}

			// The wrapper holds either the stream or the file name, since stream is null for file
			// and URI-to-file loads; doLoad reads the header and source details through it.
			loadData.streamWrapper = new StreamWrapper(stream, null, loadData.documentFileName, true);

			// Annotation bytes in memory take priority over an annotations file.
			if (annotationsData != null) {
				loadData.isDownloadedAnnotations = true;
				loadData.annotationsStreamWrapper = new StreamWrapper(null, annotationsData, null, true);
				loadData.annotationsStreamWrapper.disposeStream(true);
			} else if (loadData.annotationsFileName != null) {
				loadData.annotationsStreamWrapper = new StreamWrapper(null, null, loadData.annotationsFileName, true);
			}

			try {
				// A refused load (MIME denial or timeout) is cancelled, deleting cached items and
				// temp files, except when the annotations came from an upload, in which case the
				// cache is left as it is.
				if(!doLoad(loadData)) {
					if (!isUploadAnnotations) {
						cancelLoad(loadData, null);
					}
				}
			} finally {
				// The wrapper is always closed; a stream built here from cached bytes is handed to
				// the document when one exists, and closed otherwise.
				loadData.streamWrapper.close();

				if (documentData != null && stream != null) {
					if (loadData.document != null) {
						loadData.document.internalSetStream(stream);
					} else {
						stream.close();
					}
				}
			}

			if (loadData.document != null) {
				// The caller's token is copied into the values after the load, so the document
				// carries it for later cache operations.
				if (!InternalTools.stringIsNullOrEmpty(loadData.userToken)) {
					loadData.document.internalGetValues().setUserToken(loadData.userToken);
				}
			}

			logUse(loadData.document);
			return loadData.document;
		} catch (Throwable t) {
			// Any failure deletes what this load put in the cache or temp files, then cancelLoad
			// rethrows it as RasterException.
			cancelLoad(loadData, RasterException.fromThrowable(t));
			return null;
		}
	}

	private static byte[] doLoadAnnotations(String fileName, LoadDocumentOptions options) {
		// No annotations URI means no annotations. With a target file the data is written there
		// and null is returned; otherwise the bytes themselves are returned.
		if (options.getAnnotationsUri() == null)
			return null;

		byte[] data = null;
		DownloadHelper dh = new DownloadHelper(options.getURIConnecter());
		if (fileName != null) {
			dh.downloadFile(options.getAnnotationsUri(), fileName);
		} else {
			data = dh.downloadData(options.getAnnotationsUri());
		}
		return data;
	}

	private static void cancelLoad(InternalLoadData loadData, Exception error) {
		// Cached loads are undone through deleteFromCacheInternal under the load's token; for an
		// upload this also deletes the uploaded items, because with no saved values
		// abortUploadDocument runs.
		if (loadData.cache != null && loadData.documentId != null) {
			LoadFromCacheOptions options = new LoadFromCacheOptions();
			options.setCache(loadData.cache);
			options.setDocumentId(loadData.documentId);
			options.setUserToken(loadData.userToken);
			deleteFromCacheInternal(options, false);
		}

		// Temp files are deleted only when there is no cache, and only those this load created.
		if (loadData.cache == null) {
			if (loadData.isDocumentTempFile) {
				RasterDefaults.deleteTemporaryFile(loadData.documentFileName);
			}
			if (loadData.isAnnotationsTempFile) {
				RasterDefaults.deleteTemporaryFile(loadData.annotationsFileName);
			}
		}

		if (error != null) {
			throw RasterException.fromThrowable(error);
		}
	}

	private static boolean doLoad(InternalLoadData loadData) {
		// Only the first 4096 bytes are needed to sniff the format. A file-backed stream is read
		// through its own FileInputStream, any other stream through the wrapper, and a wrapper
		// without a stream through documentFileName, all under the wrapper's lock.
		byte[] header = new byte[4096];
		int chunkRead;
		StreamWrapper streamWrapper = loadData.streamWrapper;
		streamWrapper.lock();
		try {
			if (streamWrapper.getStream() != null) {
				try ( StreamWrapper.Use stream = streamWrapper.use(); ) {
					ILeadStream leadStream = stream.stream();
					if(leadStream instanceof LeadFileStream) {
						try(FileInputStream f = new FileInputStream(((LeadFileStream)leadStream).getFileName())) {
							chunkRead = f.read(header, 0, header.length);
						}
					} else {
						chunkRead = stream.stream().read(header, header.length);
					}
					// Important!!: close this stream right away
				}
			} else {
				try(FileInputStream f = new FileInputStream(loadData.documentFileName)) {
					chunkRead = f.read(header, 0, header.length);
				}
			}
		} catch(Throwable t) {
			throw RasterException.fromThrowable(t);
		} finally {
			streamWrapper.unlock();
		}

		// An empty source cannot be identified and fails with FILE_FORMAT.
		if (chunkRead <= 0) {
			throw new RasterException(RasterExceptionCode.FILE_FORMAT);
		}

		String mimeType = InternalTools.getFormatMimeType(header, chunkRead);

		// The sniffed type is checked against the MIME rules only when it differs from both the
		// declared content type and the current loadData.mimeType; a refusal returns false with no
		// document.
		if (mimeType != null && !mimeType.equals(loadData.contentType) && !mimeType.equals(loadData.mimeType)) {
			if (_mimeTypes.internalGetDocumentStatus(loadData.uri, loadData.options, DocumentMimeTypeSource.DATA, mimeType) == DocumentMimeTypeStatus.DENIED) {
				return false;
			}
		}

		// The MIME type maps to a type name that createDocumentFromAssembly turns into a class. If
		// there is no mapping, or the typed load fails without error, denial or timeout, "Raster"
		// is tried as a fallback.
		loadData.documentType = InternalTools.getDocumentType(mimeType);

		if (loadData.documentType != null) {
			tryLoad(loadData);
		}

		// An error from the typed attempt is thrown at once; a denial or timeout returns false and
		// skips the fallback.
		if (loadData.document == null) {
			if (loadData.error != null) {
				throw RasterException.fromThrowable(loadData.error);
			}
			if (loadData.isMimeTypeDenied || loadData.isTimedout) {
				return false;
			}
		}

		if (loadData.document == null) {
			loadData.documentType = "Raster";
			tryLoad(loadData);
		}

		// After the fallback, a missing document with no error, denial or timeout means an unknown
		// format.
		if (loadData.document == null) {
			if (loadData.error != null) {
				throw RasterException.fromThrowable(loadData.error);
			}
			else if (!loadData.isMimeTypeDenied && !loadData.isTimedout) {
				throw new RasterException(RasterExceptionCode.FILE_FORMAT);
			}

			return false;
		}

		// Values are built as read-only. The source fields depend on the origin: a URI
		// (downloaded, with temp names recorded only when there is no cache), a local file, or a
		// caller stream.
		try {
			ObjectCache cache = loadData.cache;
			InternalDocumentValues values = loadData.document.internalCreateValues();
			values.setDocumentId(loadData.documentId);
			values.setHasCache(cache != null);
			values.setCacheName(cache != null ? cache.getName() : null);
			values.setMimeType(loadData.mimeType);
			CacheItemPolicy policy = loadData.options != null && loadData.options.getCachePolicy() != null ? loadData.options.getCachePolicy() : new CacheItemPolicy();
			values.setCacheItemPolicyAbsoluteExpiration(policy.getAbsoluteExpiration());
			values.setCacheItemSlidingExpiration(policy.getSlidingExpiration());
			values.setReadOnly(true);
			if (loadData.uri != null) {
				values.setUri(loadData.uri);
				values.setAnnotationsUri(loadData.options.getAnnotationsUri());
				values.setFileName(null);
				values.setStream(null);
				values.setDownloaded(true);
				values.setDownloadedData(loadData.isDownloadedData);
				values.setDownloadedAnnotations(loadData.isDownloadedAnnotations);
				values.setTempFileName(null);
				values.setTempAnnotationsFileName(null);
				if (cache == null) {
					values.setTempFileName(loadData.documentFileName);
					values.setTempAnnotationsFileName(loadData.annotationsFileName);
				}
			} else if (streamWrapper.getFileName() != null) {
				values.setUri(new File(streamWrapper.getFileName()).toURI());
				values.setAnnotationsUri(loadData.options.getAnnotationsUri());
				values.setFileName(streamWrapper.getFileName());
				values.setStream(null);
				values.setDownloaded(false);
				values.setDownloadedData(false);
				values.setDownloadedAnnotations(loadData.isDownloadedAnnotations);
				values.setTempFileName(null);
			} else if (streamWrapper.getStream() != null) {
				values.setUri(null);
				values.setAnnotationsUri(null);
				values.setFileName(null);
				values.setStream(streamWrapper.getStream());
				values.setDownloaded(false);
				values.setDownloadedData(false);
				values.setDownloadedAnnotations(loadData.isDownloadedAnnotations);
				values.setTempFileName(null);
			}

			loadData.document.create(values, cache);

			loadData.document.setName(loadData.options.getName());
			loadData.document.setEncrypted(loadData.isEncrypted);
			loadData.document.setDecrypted(loadData.isDecrypted);
			if (loadData.options != null) {
				loadData.document.getAnnotations().setRedactionOptions(loadData.options.getRedactionOptions());
			}
			loadData.document.setFileLength(streamWrapper.getLength());

			if (InternalTools.stringIsNullOrEmpty(loadData.document.getName())) {
				if (loadData.uri != null) {
					String uriString = loadData.uri.toString();
					int index = uriString.lastIndexOf('\\');
					if (index == -1) {
						index = uriString.lastIndexOf('/');
					}
					if (index != -1 && index + 1 < uriString.length()) {
						String name = uriString.substring(index + 1);
						if (!name.contains("?") && !name.contains("&")) {
							loadData.document.setName(name);
						}
					}
				} else if (streamWrapper.getFileName() != null) {
					String documentFileName = loadData.document.getDocumentFileName();
					loadData.document.setName(Paths.get(documentFileName).getFileName().toString());
				} else if (streamWrapper.getStream() != null) {
					loadData.document.setName("");
				}
			}

			// An encrypted document that could not be opened keeps its options, stream and
			// annotation data for a later decrypt, and returns early below without
			// internalEndLoad.
			if (loadData.isEncrypted && !loadData.isDecrypted) {
				loadData.document.internalGetValues().setLoadDocumentOptions(loadData.options);
				loadData.document.internalSetStream(streamWrapper.getStream());
				if (loadData.annotationsStreamWrapper != null) {
					loadData.document.internalCreateAnnotationsStreamWrapper(loadData.annotationsStreamWrapper.getData(), loadData.annotationsStreamWrapper.getFileName());
				}
			}

			loadData.document.setPassword(loadData.password);
			loadData.document.getImages().setMaximumImagePixelSize(loadData.options.getMaximumImagePixelSize());
			loadData.document.setCacheOptions(loadData.options.getCacheOptions());

			// Only file-backed loads get Created, Accessed and Modified from the file system; for
			// URI loads this is the local downloaded or temp copy, not the remote resource.
			if (streamWrapper.getStream() == null) {
				DocumentMetadata metadata = loadData.document.getMetadata();
				String metadataFileName = loadData.uri != null ? loadData.documentFileName : streamWrapper.getFileName();
				Path file = Paths.get(metadataFileName);
				BasicFileAttributes attr = Files.readAttributes(file, BasicFileAttributes.class);
				metadata.put("Created", InternalTools.formatDate(new Date(attr.creationTime().toMillis())));
				metadata.put("Accessed", InternalTools.formatDate(new Date(attr.lastAccessTime().toMillis())));
				metadata.put("Modified", InternalTools.formatDate(new Date(attr.lastModifiedTime().toMillis())));
			}

			if(loadData.isEncrypted && !loadData.isDecrypted) {
			    loadData.document.internalCreateStreamWrapper(streamWrapper.getStream(), streamWrapper.getFileName());
			    return true;
            }

			loadData.document.internalEndLoad(loadData);
			loadData.document.updateCacheUri();
			return true;
		} catch(Throwable t) {
			// The half-built document is disposed and cleared before rethrowing, so the finally
			// block in doLoadObject closes the stream instead of handing it over.
			loadData.document.dispose();
			loadData.document = null;
			throw RasterException.fromThrowable(t);
		}
	}

	private static void tryLoad(InternalLoadData loadData) {
		loadData.document = null;
		try {
			// A failure to create the class is stored in loadData.error rather than thrown, so
			// doLoad decides between raising it and trying the "Raster" fallback.
			loadData.document = createDocumentFromAssembly(loadData.documentType);
		} catch (Throwable t) {
			loadData.error = RasterException.fromThrowable(t);
		}
		if(loadData.document != null) {
            // A refused begin-load disposes the document, except an encrypted one, which is kept
            // so doLoad can return it awaiting a password.
            if (!loadData.document.internalBeginLoad(loadData)) {
                if(!loadData.isEncrypted) {
                    loadData.document.dispose();
                    loadData.document = null;
                }
            }
		}
	}

	private static LEADDocument createDocumentFromAssembly(String documentType) {
		try {
			// "Virtual" is built directly; any other name becomes "<this package>.<name
			// lowercased>.<name>Document", for example "Raster" gives
			// belvira.document.raster.RasterDocument, created with its no-argument constructor. A
			// null or unknown name fails as RasterException.
			if("Virtual".compareTo(documentType) == 0) {
				return new VirtualDocument();
			}

			String thisPackageName =  DocumentFactory.class.getPackage().getName();
			final String fullName = thisPackageName + "." + documentType.toLowerCase() + "." + documentType + "Document";

			ClassLoader loader = LEADDocument.class.getClassLoader();
			Class<?> theClass = loader.loadClass(fullName);
			Object instance = theClass.newInstance();

			return (LEADDocument)instance;
		} catch(Throwable t) {
			throw RasterException.fromThrowable(t);
		}
	}

	private static boolean uploadStreamingBegin(String key, ObjectCache cache, URI uri, UploadDocumentOptions options) {
		String documentId = DocumentFactory.getLeadCacheData(uri);
		// Streaming applies only to document bytes when the options enable it; annotations never
		// start a stream because their begin call passes null options. A second begin for an ID
		// still pending throws.
		if ((documentId != null) && (cache != null) && (options != null) && (options.getEnableStreaming()) && (key == "downloaded_file") ) {
			if (_uploadStreamingMap.containsKey(documentId)) {
				throw new InvalidOperationException("Invalid document ID for streaming upload begin");
			}
			UploadStreamData streamData = new UploadStreamData();
			streamData.stream = new LeadDynamicStream();
			streamData.key = key;
			streamData.cachePolicy = options.getCachePolicy();
			_uploadStreamingMap.put(documentId, streamData);

			return true;
		}
		return false;
	}

	private static boolean uploadStreaming(String key, ObjectCache cache, URI uri, byte[] data, int offset, int length, boolean overwrite) {
		String documentId = DocumentFactory.getLeadCacheData(uri);
		// Returns false when the ID has no pending stream, so doUploadData writes to the cache
		// directly; overwrite is not consulted here and chunks always append.
		if ((documentId != null) && (cache != null) && (key == "downloaded_file") ) {
			if (_uploadStreamingMap.containsKey(documentId)) {
				UploadStreamData streamData = _uploadStreamingMap.get(documentId);
				if ( (streamData != null) && (streamData.stream != null) ) {
					if ( (data != null) && (length > 0) ) {
						// A chunk at a non-zero offset is copied into its own array first, because
						// the stream write takes an array and a length from its start; for example
						// offset 100 and length 50 copies bytes 100 to 149.
						if (offset == 0) {
							streamData.stream.write(data, length);
						}
						else {
							byte[] temp = new byte[length];
							System.arraycopy(data, offset, temp, 0, length);
							streamData.stream.write(temp, length);
						}
					}
					return true;
				}
				else {
					throw new InvalidOperationException("Invalid document ID for streaming upload");
				}
			}
		}
		return false;
	}

	private static LeadDynamicStream uploadStreamingGetStream(ObjectCache cache, URI uri) {
		// Returns the pending in-memory stream for the upload, or null when the ID is not
		// streaming.
		String documentId = DocumentFactory.getLeadCacheData(uri);
		if ((documentId != null) && (cache != null)) {
			if (_uploadStreamingMap.containsKey(documentId)) {
				UploadStreamData streamData = _uploadStreamingMap.get(documentId);
				if ( (streamData != null) && (streamData.stream != null) ) {
					return streamData.stream;
				}
				else {
					throw new InvalidOperationException("Invalid document ID for streaming upload");
				}
			}
		}
		return null;
	}

	private static void uploadStreamingFinish(ObjectCache cache, URI uri, boolean commit) {
		if (cache == null) {
			return;
		}
		
		// The entry is removed before committing, so the ID is free for a new upload even if the
		// commit throws; the stream is disposed either way. Commit writes the whole buffer in one
		// uploadData call with the policy stored at begin.
		String documentId = DocumentFactory.getLeadCacheData(uri);
		if ( (documentId != null) && (_uploadStreamingMap.containsKey(documentId)) ) {
			UploadStreamData streamData = _uploadStreamingMap.remove(documentId);
			try {
				if ( (streamData != null) && (streamData.stream != null) ) {
					if (commit) {
						cache = getCache(cache, true);
						byte[] data = streamData.stream.toByteArray();
						uploadData(streamData.key, cache, streamData.cachePolicy, uri, documentId, data, 0, data.length, false);
					}
				}
				else {
					throw new InvalidOperationException("Invalid document ID for streaming upload finish");
				}
			}
			finally {
				if ( (streamData != null) && (streamData.stream != null) ) {
					streamData.stream.dispose();
					streamData.stream = null;
				}
			}
		}
	}

	private static void checkPostUpload(ObjectCache cache, URI uri) {
		DocumentCacheInfo documentCacheInfo = null;
		String documentId = DocumentFactory.getLeadCacheData(uri);
		if (documentId != null) {
			documentCacheInfo = doGetDocumentCacheInfo(cache, documentId, false);
		}
		
		// Check if there is a linearize upload option
		long linearizePdfMinimumLengthValue = 0;		
		// The threshold comes from the post-upload operations stored at beginUpload; a missing or
		// unparsable value stays 0, which disables linearization.
		if (documentCacheInfo != null && documentCacheInfo.getPostUploadOperations().containsKey("PostUpload_LinearizePdfMinimumLength")) {
			String valueAsString = documentCacheInfo.getPostUploadOperations().get("PostUpload_LinearizePdfMinimumLength");
			try { linearizePdfMinimumLengthValue = Long.parseLong(valueAsString); }
			catch (NumberFormatException e) { }
		}
		
		// Check if we need to do linearize optimization
		if ( (documentCacheInfo != null)
		  && ("application/pdf".equals(documentCacheInfo.getMimeType()))
		  && (linearizePdfMinimumLengthValue != 0) ) {
			
			// Length comes from the pending stream when streaming, found by seeking to the end and
			// then rewinding, or else from the recorded upload length. For example a threshold of
			// 1048576 with a 2 MB PDF linearizes, while a negative threshold never does.
			long documentDataLength = 0;
			LeadDynamicStream documentStream = uploadStreamingGetStream(cache, uri);
			if (documentStream != null) {
				documentDataLength = documentStream.seek(LeadSeekOrigin.END, 0);
				documentStream.seek(LeadSeekOrigin.BEGIN, 0);
			}
			else {
				documentDataLength = documentCacheInfo.getDocumentDataLength();
			}
			
			// Linearize only if the file size is equal to or greater than linearizePdfMinimumLengthValue
			
			if ( (linearizePdfMinimumLengthValue > 0) && ( (documentDataLength >= linearizePdfMinimumLengthValue) ) ) {
				doLinearize(cache, uri, documentCacheInfo);
			}
		}
	}
	
	private static void doLinearize(ObjectCache cache, URI uri, DocumentCacheInfo documentCacheInfo) {
		boolean disposeStream = false;
		LEADDocument tempDocument = null;
		// When streaming, the in-memory stream is linearized before uploadStreamingFinish commits
		// it. Otherwise the whole upload is downloaded (length -1) into a temporary stream,
		// linearized, and written back over downloaded_file.
		LeadDynamicStream documentStream = uploadStreamingGetStream(cache, uri);

		try {
			if (documentStream == null) {
				disposeStream = true;
				documentStream = new LeadDynamicStream();
				
				// Create the download options
				DownloadDocumentOptions downloadDocumentOptions = new DownloadDocumentOptions();
				downloadDocumentOptions.setCache(cache);
				downloadDocumentOptions.setStream(documentStream);
				downloadDocumentOptions.setLength(-1);
				downloadDocumentOptions.setDocumentId(DocumentFactory.getLeadCacheData(uri));
				downloadDocumentOptions.setUserToken(documentCacheInfo.getUserToken());
				
				long length = DocumentFactory.downloadDocument(downloadDocumentOptions);
				
				// An empty upload has nothing to linearize.
				if (length == 0) {
					return;
				}
			}
			
			documentStream.seek(LeadSeekOrigin.BEGIN, 0);

			// Create a document of the cached MIME type to linearize the PDF
			tempDocument = DocumentFactory.createDocumentFromAssembly(InternalTools.getDocumentType(documentCacheInfo.getMimeType()));
			// The linearized result is read back from the same stream, so it is rewound afterwards
			// before any upload.
			tempDocument.internalLinearize(documentStream, documentCacheInfo.getPassword());

			// Make sure we go back to the beginning of the document stream
			documentStream.seek(LeadSeekOrigin.BEGIN, 0);
			
			// Only the temporary copy needs writing back; a pending streaming buffer is committed
			// by endUpload after this returns.
			if (disposeStream) {
				byte[] data = documentStream.toByteArray();
				doUploadData("downloaded_file", cache, uri, data, 0, data.length, true);
			}
		}
		finally {
			if (tempDocument != null) {
				tempDocument.dispose();
			}
			if (disposeStream && documentStream != null) {
				documentStream.dispose();
			}
		}
	}
	
	public static URI beginUpload(UploadDocumentOptions options) {
		if (options == null) {
			throw new ArgumentNullException("options");
		}

		// Uploads always need a cache, so a missing one throws.
		ObjectCache cache = getCache(options.getCache(), true);
		String documentId = internalNewCacheId(options.getDocumentId());
		// The empty downloaded_file placeholder is created first, and the streaming entry too when
		// enabled, before document_info records the upload's metadata under the same policy.
		URI uri = doBeginUploadData("downloaded_file", cache, options.getCachePolicy(), documentId, options);

		DocumentCacheInfo documentCacheInfo = new DocumentCacheInfo();
		documentCacheInfo.setCacheName(cache.getName());
		documentCacheInfo.setDocumentId(documentId);
		documentCacheInfo.setUserToken(options.getUserToken());
		documentCacheInfo.setHasUserToken(!InternalTools.stringIsNullOrEmpty(documentCacheInfo.getUserToken()));
		documentCacheInfo.setVirtual(false);
		documentCacheInfo.setLoaded(false);
		documentCacheInfo.setHasAnnotations(false);
		documentCacheInfo.setName(options.getName());
		documentCacheInfo.setMimeType(options.getMimeType());
		documentCacheInfo.setMimeTypeStatus(getMimeTypes().getStatus(documentCacheInfo.getMimeType()));
		documentCacheInfo.setDocumentDataLength(0);
		documentCacheInfo.setPageCount(options.getPageCount());
		documentCacheInfo.setPassword(options.getPassword());
		documentCacheInfo.getPostUploadOperations().clear();
		// Records whether the document memory cache already holds this ID at the time of upload.
		documentCacheInfo.setUsingMemoryCache(getDocumentMemoryCache().hasDocument(documentId, false));

		// Copies the caller's post-upload operations, such as the linearize threshold
		// checkPostUpload reads, into the cached info.
		for (Map.Entry<String, String> item: options.getPostUploadOperations().entrySet()) {
			documentCacheInfo.getPostUploadOperations().put(item.getKey(), item.getValue());
		}
		
		CacheItem<DocumentCacheInfo> cacheItem = new CacheItem<DocumentCacheInfo>("document_info", documentCacheInfo, documentId);
		cache.add(cacheItem, DocumentCacheInfo_class, options.getCachePolicy());

		return uri;
	}

	public static void endUpload(ObjectCache cache, URI uri) {
		// Order matters: checkPostUpload must run while the streaming buffer still exists, the
		// finish then commits it, and only afterwards is endUploadCalled stored, with length 0 so
		// no byte count changes.
		checkPostUpload(cache, uri);
		uploadStreamingFinish(cache, uri, true);
		
		String documentId = DocumentFactory.getLeadCacheData(uri);
		if (documentId != null) {
			updateDocumentInfoCacheItem(cache, documentId, 0, "downloaded_file", true, false);
		}
	}

	private static URI doBeginUploadData(String key, ObjectCache cache, CacheItemPolicy policy, String documentId, UploadDocumentOptions options) {
		URI uri = makeLeadCacheUri(documentId);

		// An empty array placeholder creates the item, so later appends in uploadData find it.
		CacheItem<byte[]> cacheItem = new CacheItem<byte[]>(key, new byte[] {}, documentId);
		cache.add(cacheItem, byte[].class, policy);

		EnumSet<DefaultCacheCapabilities> itemCaps;
		// Document capabilities are asked for size 0 and other keys use the cache defaults; for
		// external storage any existing file at the item's path is deleted, because uploadData
		// opens it in append mode.
		if (key == "downloaded_file") {
			itemCaps = cache.getItemCapabilities(0);
		}
		else {
			itemCaps = cache.getDefaultCacheCapabilities();
		}
		if (itemCaps.contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
			URI cacheUri = cache.getItemExternalResource(key, documentId, true);
			if (cacheUri != null) {
				InternalTools.safeDeleteFile(InternalTools.getFileUri(cacheUri));
			}
		}
		
		// Use a streaming cache by keeping the data in memory until we need the final data
		uploadStreamingBegin(key, cache, uri, options);

		return uri;
	}

	public static void uploadDocument(URI uri, byte[] data, int offset, int length) {
		uploadDocument(null, uri, data, offset, length);
	}

	public static void uploadDocument(ObjectCache cache, URI uri, byte[] data, int offset, int length) {
		// With a null cache the bytes go to the global cache through uploadData.
		doUploadData("downloaded_file", cache, uri, data, offset, length, false);
	}

	public static void uploadAnnotations(ObjectCache cache, URI uri, byte[] data, int offset, int length) {
		if (uri == null)
			throw new ArgumentNullException("uri");

		if (!isUploadDocumentUri(uri)) {
			throw new IllegalArgumentException("Invalid URI");
		}

		String documentId = getLeadCacheData(uri);
		if (documentId == null || documentId == "") {
			throw new IllegalArgumentException("Invalid URI");
		}

		cache = getCache(cache, true);

		// The annotations item is created on the first chunk, with the downloaded_file item's
		// policy so both expire together.
		if (!cache.contains("annotations_file", documentId) ) {
			CacheItemPolicy policy = cache.getPolicy("downloaded_file", documentId);
			doBeginUploadData("annotations_file", cache, policy, documentId, null);
		}

		doUploadData("annotations_file", cache, uri, data, offset, length, false);
	}

	/**
	 * Checks that the URI is an upload URI with a non-empty ID, then appends to the streaming
	 * buffer when one is pending, or writes to the cache otherwise.
	 */
	private static void doUploadData(String key, ObjectCache cache, URI uri, byte[] data, int offset, int length, boolean overwrite) {
		if (uri == null)
			throw new ArgumentNullException("uri");

		// Check that this is an upload document URI
		if (!isUploadDocumentUri(uri))
			throw new IllegalArgumentException("Invalid URI");

		String documentId = getLeadCacheData(uri);
		if (InternalTools.stringIsNullOrEmpty(documentId))
			throw new IllegalArgumentException("Invalid URI");

		// If streaming upload for this document ID, append the data to the in-memory stream
		if (uploadStreaming(key, cache, uri, data, offset, length, overwrite))
			return;

		uploadData(key, cache, null, uri, documentId, data, offset ,length, overwrite);
	}
	
	private static void uploadData(String key, ObjectCache cache, CacheItemPolicy cachePolicy, URI uri, String documentId, byte[] data, int offset, int length, boolean overwrite){
		cache = getCache(cache, true);
		int thisLength = 0;
		EnumSet<DefaultCacheCapabilities> itemCaps;
		// Document chunks pick their capabilities by chunk length, other keys by the cache
		// defaults.
		if (key == "downloaded_file") {
			itemCaps = cache.getItemCapabilities(length);
		}
		else {
			itemCaps = cache.getDefaultCacheCapabilities();
		}
		if (itemCaps.contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
			String filePath = null;
			URI cacheUri = cache.getItemExternalResource(key, documentId, true);
			if (cacheUri != null) {
				filePath = InternalTools.getFileUri(cacheUri);
			}

			if (filePath == null) {
				throw new InvalidOperationException(DocumentFactory._cacheExternalResourceUnreachableMessage);
			}

			// External storage appends the chunk to the item's file, or truncates and rewrites it
			// when overwrite is set; a non-null policy is applied, as passed on a streaming
			// commit.
			if (data != null && length > 0) {
				File file = new File(filePath);
				try (FileOutputStream fos = new FileOutputStream(file, !overwrite)) {
					fos.write(data, offset, length);
					thisLength = length;
				}
				catch(Throwable t) {
					throw RasterException.fromThrowable(t);
				}
			}
			if (cachePolicy != null) {
				cache.updatePolicy(key, cachePolicy, documentId);
			}
		}
		else if (data != null && length > 0) {
			// In-memory append copies the old array and the chunk into a new one; for example 1000
			// stored bytes plus a 500-byte chunk give a 1500-byte array. A vanished item throws
			// ItemExpiredException.
			if (!overwrite) {
				CacheItem<byte[]> cacheItem = cache.getCacheItem(key, byte[].class, documentId);
				if (cacheItem == null) throw new ItemExpiredException(key, documentId);
				
				byte[] oldData = cacheItem.getValue();
				int oldLength = oldData != null ? oldData.length : 0;
				byte[] newData = new byte[length + oldLength];
				if (oldLength > 0) {
					System.arraycopy(oldData, 0, newData, 0, oldLength);
				}
				System.arraycopy(data, offset, newData, oldLength, length);
				cacheItem = new CacheItem<byte[]>(key, newData, documentId);
				cache.updateCacheItem(cacheItem, byte[].class);
				thisLength = length;
			} else {
				// Overwrite stores the data array as given, without slicing by offset; the only
				// overwrite caller, doLinearize, passes offset 0 and the full length.
				CacheItem<byte[]> cacheItem = new CacheItem<byte[]>(key, data, documentId);				
				cache.updateCacheItem(cacheItem, byte[].class);
				thisLength = length;
			}
		}
		// Always update the document info cache item
		updateDocumentInfoCacheItem(cache, documentId, thisLength, key, false, overwrite);
	}

	/**
	 * Does nothing without document_info. Document bytes add to the recorded length, or replace it
	 * on overwrite: 1000 then 500 gives 1500, and an 800-byte overwrite gives 800. Annotations set
	 * hasAnnotations and add to their own length. The item is written back only when something
	 * changed.
	 */
	private static void updateDocumentInfoCacheItem(ObjectCache cache, String documentId, int length, String dataKey, boolean isEndUploadCalled, boolean overwrite) {
		if (cache.contains("document_info", documentId)) {
			DocumentCacheInfo documentCacheInfo = (DocumentCacheInfo)cache.get("document_info", DocumentCacheInfo_class, documentId);
			boolean update = false;
			if (dataKey.equals("downloaded_file")) {
				if (length > 0) {
					documentCacheInfo.setDocumentDataLength((overwrite ? 0 : documentCacheInfo.getDocumentDataLength()) + length);
					update = true;
				}
				if(isEndUploadCalled) {
					documentCacheInfo.setEndUploadCalled(true);
					update = true;
				}

			} else if (dataKey.equals("annotations_file")) {
				if (!documentCacheInfo.hasAnnotations()) {
					documentCacheInfo.setHasAnnotations(true);
					update = true;
				}
				if (length > 0) {
					documentCacheInfo.setAnnotationsDataLength(documentCacheInfo.getAnnotationsDataLength() + length);
					update = true;
				}
			}
			if (update) {
				cache.update("document_info", documentCacheInfo, DocumentCacheInfo_class, documentId);
			}
		}
	}

	public static void abortUploadDocument(ObjectCache cache, URI uri) {
		// A null URI is a no-op, while a non-upload URI or empty ID throws.
		if (uri == null) return;

		if (!isUploadDocumentUri(uri)) {
			throw new IllegalArgumentException("Invalid URI");
		}

		String documentId = getLeadCacheData(uri);
		if (InternalTools.stringIsNullOrEmpty(documentId)) {
			throw new IllegalArgumentException("Invalid URI");
		}

		// Without any cache there is nothing to abort.
		cache = getCache(cache, false);
		if(cache == null) {
			return;
		}

		try {
			// External files are deleted through deleteItem first; then the whole region goes, or
			// the three upload keys when the cache has no regions. Errors are swallowed, and the
			// streaming buffer is always discarded without commit.
			EnumSet<DefaultCacheCapabilities> itemCaps = cache.getItemCapabilities("downloaded_file", documentId);
			if (itemCaps.contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
				cache.deleteItem("downloaded_file", documentId);
			}
			if (cache.getDefaultCacheCapabilities().contains(DefaultCacheCapabilities.CACHE_REGIONS)) {
				cache.deleteRegion(documentId);
			} else {
				Set<String> keys = new HashSet<String>();
				keys.add("downloaded_file");
				keys.add("annotations_file");
				keys.add("document_info");
				cache.deleteAll(documentId, keys);
			}
		} catch(Throwable ignored) {
			//TODO: Consider handling the failure. For now, we'll allow operations such as this to fail without alerting the user.
		}
		finally {
			uploadStreamingFinish(cache, uri, false);
		}
	}

	public static void abortUploadDocument(URI uri) {
		abortUploadDocument(null, uri);
	}

	public static long downloadDocument(DownloadDocumentOptions options) {
		if (options == null) {
			throw new ArgumentNullException("options");
		}

		String documentId = options.getDocumentId();
		if(isLeadCacheScheme(documentId)) {
			URI uri = UriFromDocumentId(documentId);
			documentId = getLeadCacheData(uri);
		}

		if (InternalTools.stringIsNullOrEmpty(documentId)) {
			throw new ArgumentNullException("documentId");
		}

		ObjectCache cache = getCache(options.getCache(), true);

		if (options.getStream() == null && options.getData() == null) {
			throw new IllegalArgumentException("Either stream or data must not be null");
		}

		// Stream mode: length -1 means the whole item from offset 0, and any other negative length
		// is rejected. The return value is the number of bytes reported by doDownloadItem.
		if (options.getStream() != null) {
			if (options.getLength() < 0 && options.getLength() != -1) {
				throw new ArgumentOutOfRangeException("length", (int)options.getLength(), "Must be -1 or greater than or equal to 0");
			}
			if (options.getLength() == -1 && options.getOffset() != 0) {
				throw new IllegalArgumentException("Offset must be 0 when length is -1");
			}

			return doDownloadItem(cache, documentId, options.getUserToken(), "downloaded_file", options.getOffset(), options.getLength(), options.getStream());
		} else {
			// Array mode wraps data in a stream positioned at dataOffset, so the copy starts
			// there; a length of 0 returns 0 before touching the cache.
			if (options.getLength() == 0) {
				return 0;
			}

			ILeadStream stream = null;
			try {
				stream = LeadStreamFactory.create(options.getData());
				stream.seek(LeadSeekOrigin.BEGIN, options.getDataOffset());
				return doDownloadItem(cache, documentId, options.getUserToken(), "downloaded_file", options.getOffset(), options.getLength(), stream);
			} finally {
				if (stream != null) {
					stream.dispose();
				}
			}
		}
	}

	public static long downloadAnnotations(DownloadDocumentOptions options) {
		if (options == null) {
			throw new ArgumentNullException("options");
		}

		String documentId = options.getDocumentId();
		if(isLeadCacheScheme(documentId)) {
			URI uri = UriFromDocumentId(documentId);
			documentId = getLeadCacheData(uri);
		}

		if (InternalTools.stringIsNullOrEmpty(documentId)) {
			throw new ArgumentNullException("documentId");
		}

		ObjectCache cache = getCache(options.getCache(), true);

		if (options.getStream() == null && options.getData() == null) {
			throw new IllegalArgumentException("Either stream or data must not be null");
		}

		if (options.getStream() != null) {
			if (options.getLength() < 0 && options.getLength() != -1) {
				throw new ArgumentOutOfRangeException("length", (int)options.getLength(), "Must be -1 or greater than or equal to 0");
			}
			if (options.getLength() == -1 && options.getOffset() != 0) {
				throw new IllegalArgumentException("Offset must be 0 when length is -1");
			}

			// Documents saved with values have their annotations taken from the loaded document's
			// current containers; a raw upload, or a document that fails to load, falls back to
			// the annotations_file item.
			DocumentCacheInfo cacheInfo = getDocumentCacheInfo(cache, documentId);
			if (cacheInfo != null && cacheInfo.isLoaded()) {
				LoadFromCacheOptions loadFromCacheOptions = new LoadFromCacheOptions();
				loadFromCacheOptions.setCache(cache);
				loadFromCacheOptions.setDocumentId(documentId);
				loadFromCacheOptions.setUserToken(options.getUserToken());
				LEADDocument document = loadFromCache(loadFromCacheOptions);
				try {
					if (document != null) {
						return doDownloadAnnotations(document, options.getOffset(), options.getLength(), options.getStream());
					}
				}
				finally {
					if (document != null) {
						document.dispose();
					}
				}
			}
			return doDownloadItem(cache, documentId, options.getUserToken(), "annotations_file", options.getOffset(), options.getLength(), options.getStream());
		} else {
			if (options.getLength() == 0) {
				return 0;
			}

			ILeadStream stream = null;
			try {
				stream = LeadStreamFactory.create(options.getData());
				stream.seek(LeadSeekOrigin.BEGIN, options.getDataOffset());
				DocumentCacheInfo cacheInfo = getDocumentCacheInfo(cache, documentId);
				if (cacheInfo != null && cacheInfo.isLoaded()) {
					LoadFromCacheOptions loadFromCacheOptions = new LoadFromCacheOptions();
					loadFromCacheOptions.setCache(cache);
					loadFromCacheOptions.setDocumentId(documentId);
					loadFromCacheOptions.setUserToken(options.getUserToken());
					LEADDocument document = loadFromCache(loadFromCacheOptions);
					try {
						if (document != null) {
							return doDownloadAnnotations(document, options.getOffset(), options.getLength(), stream);
						}
					}
					finally {
						if (document != null) {
							document.dispose();
						}
					}
				}
				return doDownloadItem(cache, documentId, options.getUserToken(), "annotations_file", options.getOffset(), options.getLength(), stream);
			} finally {
				if (stream != null) {
					stream.dispose();
				}
			}
		}
	}

	public static int downloadDocument(ObjectCache cache, String documentId, long offset, int bytes, ILeadStream stream) {
		DownloadDocumentOptions options = new DownloadDocumentOptions();
		options.setCache(cache);
		options.setDocumentId(documentId);
		options.setOffset(offset);
		options.setLength(bytes);
		options.setStream(stream);
		// Convenience overloads build the options and narrow the long result to int; the URI
		// overloads pass the URI string, so a leadcache URI goes through the same host parsing and
		// a null URI fails as a missing document ID.
		return (int)downloadDocument(options);
	}

	private static URI UriFromDocumentId(String documentId) {
		try {
			return new URI(documentId);
		}
		catch(Throwable t) {
			throw RasterException.fromThrowable(t);
		}
	}

	public static int downloadDocument(ObjectCache cache, String documentId, long offset, byte[] data, int dataOffset, int dataLength) {
		DownloadDocumentOptions options = new DownloadDocumentOptions();
		options.setCache(cache);
		options.setDocumentId(documentId);
		options.setOffset(offset);
		options.setDataOffset(dataOffset);
		options.setLength(dataLength);
		options.setData(data);
		return (int)downloadDocument(options);
	}

	public static int downloadDocument(ObjectCache cache, URI uri, long offset, int bytes, ILeadStream stream) {
		DownloadDocumentOptions options = new DownloadDocumentOptions();
		options.setCache(cache);
		options.setDocumentId(uri != null ? uri.toString() : null);
		options.setOffset(offset);
		options.setLength(bytes);
		options.setStream(stream);
		return (int)downloadDocument(options);
	}

	public static int downloadDocument(ObjectCache cache, URI uri, long offset, byte[] data, int dataOffset, int dataLength) {
		DownloadDocumentOptions options = new DownloadDocumentOptions();
		options.setCache(cache);
		options.setDocumentId(uri != null ? uri.toString() : null);
		options.setOffset(offset);
		options.setDataOffset(dataOffset);
		options.setLength(dataLength);
		options.setData(data);
		return (int)downloadDocument(options);
	}

	public static int downloadAnnotations(ObjectCache cache, String documentId, long offset, int bytes, ILeadStream stream) {
		DownloadDocumentOptions options = new DownloadDocumentOptions();
		options.setCache(cache);
		options.setDocumentId(documentId);
		options.setOffset(offset);
		options.setLength(bytes);
		options.setStream(stream);
		return (int)downloadAnnotations(options);
	}

	public static int downloadAnnotations(ObjectCache cache, String documentId, long offset, byte[] data, int dataOffset, int dataLength) {
		DownloadDocumentOptions options = new DownloadDocumentOptions();
		options.setCache(cache);
		options.setDocumentId(documentId);
		options.setOffset(offset);
		options.setLength(dataLength);
		options.setData(data);
		options.setDataOffset(dataOffset);
		return (int)downloadAnnotations(options);
	}

	public static int downloadAnnotations(ObjectCache cache, URI uri, long offset, int bytes, ILeadStream stream) {
		DownloadDocumentOptions options = new DownloadDocumentOptions();
		options.setCache(cache);
		options.setDocumentId(uri != null ? uri.toString() : null);
		options.setOffset(offset);
		options.setLength(bytes);
		options.setStream(stream);
		return (int)downloadAnnotations(options);
	}

	public static int downloadAnnotations(ObjectCache cache, URI uri, long offset, byte[] data, int dataOffset, int dataLength) {
		DownloadDocumentOptions options = new DownloadDocumentOptions();
		options.setCache(cache);
		options.setDocumentId(uri != null ? uri.toString() : null);
		options.setOffset(offset);
		options.setLength(dataLength);
		options.setData(data);
		options.setDataOffset(dataOffset);
		return (int)downloadAnnotations(options);
	}

	private static long doDownloadItem(ObjectCache cache, String documentId, String userToken, String key, long offset, long bytes, ILeadStream stream) {
		if (documentId == null) {
			throw new ArgumentNullException("documentId");
		}

		cache = getCache(cache, true);

		// Zero bytes requested, or a missing item, both return 0 without reading anything.
		if (bytes == 0) {
			return 0;
		}

		if (!cache.contains(key, documentId)) {
			return 0;
		}

		// The token is checked against the uncleared info; a mismatch returns 0 unless the
		// configured exception is thrown.
		DocumentCacheInfo documentCacheInfo = doGetDocumentCacheInfo(cache, documentId, false);
		if (documentCacheInfo != null) {
			if (!validateUserToken(documentCacheInfo.getUserToken(), userToken)) {
				return 0;
			}
		}

		// External items are read from their file through RandomAccessFile, and an empty file
		// gives 0. Offset, requested bytes, total length and the template's URI buffer size all go
		// to InternalTools.readStream.
		EnumSet<DefaultCacheCapabilities> itemCaps = cache.getItemCapabilities(key, documentId);
		if (itemCaps.contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
			String filePath = null;
			URI cacheUri = cache.getItemExternalResource(key, documentId, true);
			if (cacheUri != null) {
				filePath = InternalTools.getFileUri(cacheUri);
			}

			if (filePath == null) {
				throw new InvalidOperationException(DocumentFactory._cacheExternalResourceUnreachableMessage);
			}

			RandomAccessFile raf = null;
			ILeadStream input = null;
			try {
				raf = new RandomAccessFile(filePath, "r");
				long length = raf.length();

				if (raf.length() == 0)
					return 0;

				input = LeadStreamFactory.create(raf, true);
				return InternalTools.readStream(input, offset, bytes, length, stream, getRasterCodecsTemplate().getUriOperationBufferSize());
			}
			catch(Throwable t) {
				throw RasterException.fromThrowable(t);
			}
			finally {
				if (input != null) {
					input.dispose();
				}

				if (raf != null) {
					try {
						raf.close();
					} catch (Throwable ignored) {
						//TODO: Consider handling the failure. For now, we'll allow operations such as this to fail without alerting the user.
					}
				}
			}
		}
		CacheItem<byte[]> cacheItem = cache.getCacheItem(key, byte[].class, documentId);
		// The item can expire between contains and this read, which throws ItemExpiredException; a
		// null or empty array returns 0.
		if (cacheItem == null)	throw new ItemExpiredException(key, documentId);
		
		byte[] value = cacheItem.getValue();
		if ((value == null) || (value.length == 0)) {
			return 0;
		}

		ILeadStream input = null;
		try {
			input = LeadStreamFactory.create(value);
			return InternalTools.readStream(input, offset, bytes, value.length, stream, getRasterCodecsTemplate().getUriOperationBufferSize());
		}
		finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (Throwable ignored) {
				//TODO: Consider handling the failure. For now, we'll allow operations such as this to fail without alerting the user.
			}
		}
	}

	private static long doDownloadAnnotations(LEADDocument document, long offset, long bytes, ILeadStream stream) {
		if (document == null) {
			return 0;
		}

		if (bytes == 0) {
			return 0;
		}

		byte[] containersData = null;
		// Current annotation containers are serialized with AnnCodecs in ANNOTATIONS format as
		// UTF-8, and the requested range is copied from those bytes; no containers, or empty text,
		// returns 0.
		AnnContainer[] containers = document.getAnnotations().getAnnotations(false);
		if (!DocumentAnnotations.isEmptyContainerArray(containers)) {
			String containersAsString = new AnnCodecs().saveAll(containers, AnnFormat.ANNOTATIONS);
			if (!Tools.stringIsNullOrEmpty(containersAsString)) {
				try {
					containersData = containersAsString.getBytes("UTF-8");
				}
				catch(Throwable t) {
					throw RasterException.fromThrowable(t);
				}
			}
		}

		if ((containersData == null) || (containersData.length == 0)) {
			return 0;
		}

		int length = containersData.length;
		ILeadStream input = null;
		try {
			input = LeadStreamFactory.create(containersData);
			return InternalTools.readStream(input, offset, bytes, length, stream, getRasterCodecsTemplate().getUriOperationBufferSize());
		}
		finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (Throwable ignored) {
				//TODO: Consider handling the failure. For now, we'll allow operations such as this to fail without alerting the user.
			}
		}
	}

	public static LEADDocument cloneDocument(ObjectCache cache, String documentId, CloneDocumentOptions options) {
		if (documentId == null) {
			throw new ArgumentNullException("documentId");
		}

		cache = getCache(cache, true);

		if (options == null) {
			throw new ArgumentNullException("options");
		}

		LoadFromCacheOptions loadFromCacheOptions = new LoadFromCacheOptions();
		loadFromCacheOptions.setCache(cache);
		loadFromCacheOptions.setDocumentId(documentId);
		loadFromCacheOptions.setUserToken(options.getUserToken());
		// Errors from loading the source propagate unchanged, while any error from clone is
		// replaced by a RasterException with a fixed message. The source is always disposed
		// afterwards, and null comes back when it cannot be loaded.
		LoadFromCacheResult result = doLoadFromCache(loadFromCacheOptions, true);

		LEADDocument sourceDocument = result.document;

		try {
			if (sourceDocument == null) {
				return null;
			}
			return sourceDocument.clone(cache, options);
		}
		catch (Throwable t) {
			throw new RasterException("Error loading document");
		}
		finally {
			if (sourceDocument != null) {
				try {
					sourceDocument.dispose();
				} catch(Throwable ignored) {
					//TODO: Consider handling the failure. For now, we'll allow operations such as this to fail without alerting the user.
				}
			}
		}
	}

	public static String cloneDocument(ObjectCache sourceCache, ObjectCache targetCache, String sourceDocumentId, CloneDocumentOptions options) {
		if (InternalTools.stringIsNullOrEmpty(sourceDocumentId)) {
			throw new IllegalArgumentException("sourceDocumentId cannot be null or empty");
		}

		if (sourceCache == null) {
			throw new ArgumentNullException("sourceCache");
		}

		if (targetCache == null) {
			throw new ArgumentNullException("targetCache");
		}

		if (options == null) {
			throw new ArgumentNullException("options");
		}
		
		if(isLeadCacheScheme(sourceDocumentId)) {
			URI uri = UriFromDocumentId(sourceDocumentId);
			sourceDocumentId = getLeadCacheData(uri);
		}

		// Sources saved with values are cloned through document objects and the new ID is
		// returned; if clone returns null, execution falls through to the byte-copy path below.
		if (sourceCache.contains("values", sourceDocumentId)) {
			LoadFromCacheOptions loadFromCacheOptions = new LoadFromCacheOptions();
			loadFromCacheOptions.setCache(sourceCache);
			loadFromCacheOptions.setDocumentId(sourceDocumentId);
			loadFromCacheOptions.setUserToken(options.getUserToken());
			LoadFromCacheResult result = doLoadFromCache(loadFromCacheOptions, true);

			LEADDocument sourceDocument = result.document;

			try {
				if (sourceDocument == null) {
					return null;
				}
				else {
					LEADDocument targetDocument = sourceDocument.clone(targetCache, options);
					try {
						if (targetDocument != null) {
							return targetDocument.getDocumentId();
						}
					}
					finally {
						if (targetDocument != null) {
							targetDocument.dispose();
						}
					}
				}
			}
			finally {
				if (sourceDocument != null) {
					sourceDocument.dispose();
				}
			}
		}

		// The byte copy reads fixed buffer-size chunks from the source and appends them to a new
		// upload until a read returns 0. For example a 4096 buffer and a 10000-byte document give
		// 4096, 4096, 1808, then 0. Annotations are copied the same way, then endUpload runs.
		String targetDocumentId = internalNewCacheId(options.getDocumentId());
		URI targetUri = makeLeadCacheUri(targetDocumentId);
		try {
			long offset = 0;
			int dataLength = getRasterCodecsTemplate().getUriOperationBufferSize();
			byte[] data = new byte[dataLength];

			// Create the upload options
			UploadDocumentOptions uploadDocumentOptions = new UploadDocumentOptions();
			uploadDocumentOptions.setCache(targetCache);
			uploadDocumentOptions.setCachePolicy(options.getCachePolicy());
			uploadDocumentOptions.setDocumentId(targetDocumentId);
			uploadDocumentOptions.setUserToken(options.getUserToken());
			beginUpload(uploadDocumentOptions);

			// Create the download options
			DownloadDocumentOptions downloadDocumentOptions = new DownloadDocumentOptions();
			downloadDocumentOptions.setCache(sourceCache);
			downloadDocumentOptions.setDocumentId(sourceDocumentId);
			downloadDocumentOptions.setUserToken(options.getUserToken());

			// Copy the document
			int len;
			do {
				downloadDocumentOptions.setOffset(offset);
				downloadDocumentOptions.setLength(dataLength);
				downloadDocumentOptions.setDataOffset(0);
				downloadDocumentOptions.setData(data);
				len = (int)downloadDocument(downloadDocumentOptions);

				if (len > 0) {
					uploadDocument(targetCache, targetUri, data, 0, len);
					offset += len;
				}
			}
			while (len > 0);

			// Copy the annotations
			offset = 0;
			len = 0;
			do {
				downloadDocumentOptions.setOffset(offset);
				downloadDocumentOptions.setLength(dataLength);
				downloadDocumentOptions.setDataOffset(0);
				downloadDocumentOptions.setData(data);
				len = (int)downloadAnnotations(downloadDocumentOptions);

				if (len > 0) {
					uploadAnnotations(targetCache, targetUri, data, 0, len);
					offset += len;
				}
			}
			while (len > 0);

			endUpload(targetCache, targetUri);

			return targetDocumentId;
		}
		catch (Throwable t) {
			try {
				// Any failure removes the partial target upload before rethrowing; errors from the
				// abort itself are ignored.
				abortUploadDocument(targetCache, targetUri);
			} catch(Throwable ignored) {
				//TODO: Consider handling the failure. For now, we'll allow operations such as this to fail without alerting the user.
			}

			throw RasterException.fromThrowable(t);
		}
	}

	public static URI cloneDocument(ObjectCache sourceCache, ObjectCache targetCache, URI sourceDocumentUri, CloneDocumentOptions options) {
		if (sourceDocumentUri == null) {
			throw new ArgumentNullException("sourceDocumentUri");
		}

		if (sourceCache == null) {
			throw new ArgumentNullException("sourceCache");
		}

		if (targetCache == null) {
			throw new ArgumentNullException("targetCache");
		}

		if (options == null) {
			throw new ArgumentNullException("options");
		}

		String sourceDocumentId = null;
		// Only leadcache URIs are accepted; the string overload does the work and its ID is
		// wrapped back into a leadcache URI.
		boolean isUploadedDocument = sourceDocumentUri != null && isUploadDocumentUri(sourceDocumentUri);
		if (isUploadedDocument) {
			sourceDocumentId = getLeadCacheData(sourceDocumentUri);
		}

		if (InternalTools.stringIsNullOrEmpty(sourceDocumentId)) {
			throw new IllegalArgumentException("sourceDocumentId is an invalid URI");
		}

		String targetDocumentId = cloneDocument(sourceCache, targetCache, sourceDocumentId, options);

		return makeLeadCacheUri(targetDocumentId);
	}

	public static DocumentCacheInfo getDocumentCacheInfo(ObjectCache cache, String documentId) {
		if(isLeadCacheScheme(documentId)) {
			return getDocumentCacheInfo(cache, UriFromDocumentId(documentId));
		}
		if (documentId == null) {
			throw new ArgumentNullException("documentId");
		}
		return doGetDocumentCacheInfo(cache, documentId, true);
	}

	public static DocumentCacheInfo getDocumentCacheInfo(ObjectCache cache, URI uri) {
		if (uri == null)
			throw new ArgumentNullException("uri");

		String documentId = null;
		boolean isUploadedDocument = uri != null && isUploadDocumentUri(uri);
		if (isUploadedDocument) {
			documentId = getLeadCacheData(uri);
		}

		if (InternalTools.stringIsNullOrEmpty(documentId))
			throw new IllegalArgumentException("Invalid URI");

		return doGetDocumentCacheInfo(cache, documentId, true);
	}

	private static DocumentCacheInfo doGetDocumentCacheInfo(ObjectCache cache, String documentId, boolean clearInternalValues) {
		// Returns null without document_info. With clearInternalValues set, token, password and
		// the endUpload flag are cleared on the returned object; internal callers pass false so
		// they still see them. The MIME status is worked out again from the current rules on every
		// call.
		cache = getCache(cache, true);

		DocumentCacheInfo documentCacheInfo = null;
		if (cache.contains("document_info", documentId)) {
			documentCacheInfo = (DocumentCacheInfo)cache.get("document_info", DocumentCacheInfo_class, documentId);
			if (documentCacheInfo != null) {
				if (clearInternalValues) {
					documentCacheInfo.setUserToken(null);
					documentCacheInfo.setPassword(null);
					documentCacheInfo.setEndUploadCalled(false);
				}
				documentCacheInfo.setMimeTypeStatus(getMimeTypes().getStatus(documentCacheInfo.getMimeType()));
			}
		}

		return documentCacheInfo;
	}

	/**
	 * Declared without an initializer, so the assignment in the static block above is not
	 * overwritten when class initialization reaches this line.
	 */
	private static DocumentMimeTypes _mimeTypes;
	private static DocumentMemoryCache _documentMemoryCache;

	public static DocumentMimeTypes getMimeTypes() {
		return _mimeTypes;
	}

	public static DocumentMemoryCache getDocumentMemoryCache() {
		return _documentMemoryCache;
	}

	public static boolean isDocumentInCache(ObjectCache cache, String documentId) {
		// A null ID returns false before any cache lookup, so it cannot throw even with no cache
		// set.
		if (documentId == null) {
			return false;
		}

		cache = getCache(cache, true);

		if(isLeadCacheScheme(documentId)) {
			documentId = getLeadCacheData(UriFromDocumentId(documentId));
		}

		// Any of saved values, raw upload bytes or upload info counts as present.
		boolean isInCache = cache.contains("values", documentId) ||
			cache.contains("downloaded_file", documentId) ||
			cache.contains("document_info", documentId);

		return isInCache;
	}

	/**
	 * Loads the owner document from the cache and saves one of its attachments to the cache.
	 * @param loadOptions The {@link LoadFromCacheOptions} object used to load the owner document from the cache
	 * @param saveOptions The {@link SaveAttachmentToCacheOptions} object that contains attachment details to be saved to cache
	 * @return The ID of the saved attachment document, or null if the owner document could not be loaded
	 */
	public static String saveAttachmentToCache(LoadFromCacheOptions loadOptions, SaveAttachmentToCacheOptions saveOptions)
	{
		if (loadOptions == null)
			throw new ArgumentNullException("loadOptions");

		if (saveOptions == null)
			throw new ArgumentNullException("saveOptions");

		// The owner is loaded under loadOptions' token and disposed once the attachment has been
		// saved, even on failure.
		LEADDocument ownerDocument = loadFromCache(loadOptions);
		if (ownerDocument == null)
			return null;

		try
		{
			return ownerDocument.saveAttachmentToCache(saveOptions);
		}
		finally
		{
			ownerDocument.dispose();
		}
	}

	/**
	 * Loads the owner document from the cache and loads one of its attachments as a document.
	 * @param loadOptions The {@link LoadFromCacheOptions} object used to load the owner document from the cache
	 * @param attachmentsOptions The {@link LoadAttachmentOptions} object that contains attachment details to be loaded
	 * @return The attachment document, or null if the owner document could not be loaded
	 */
	public static LEADDocument loadDocumentAttachment(LoadFromCacheOptions loadOptions, LoadAttachmentOptions attachmentsOptions)
	{
		if (loadOptions == null)
			throw new ArgumentNullException("loadOptions");

		if (attachmentsOptions == null)
			throw new ArgumentNullException("attachmentsOptions");

		// The attachment's nested load options are required, because the owner document loads the
		// attachment with them.
		if (attachmentsOptions.getLoadDocumentOptions() == null)
			throw new ArgumentNullException("attachmentsOptions.loadDocumentOptions");

		// A null owner, for example after a token mismatch, returns null; otherwise the owner is
		// disposed after the attachment document is created.
		LEADDocument ownerDocument = loadFromCache(loadOptions);
		if (ownerDocument == null)
			return null;

		try
		{
			return ownerDocument.loadDocumentAttachment(attachmentsOptions);
		}
		finally
		{
			ownerDocument.dispose();
		}
	}
}
