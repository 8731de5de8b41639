/*
 * Holds the saved state of one document: identity, source and cache locations, download flags,
 * format and encryption flags, rendering defaults and text/link parsing options. Fields are bound
 * by field under Jackson, Gson and JAXB with the same external names, and transient fields are
 * left out of the saved form. Cache timing is kept twice: Date/long working values that the
 * getters and setters use, and saved string/long copies that saveToCache fills before writing and
 * loadFromCache reads back after reading. Call saveToCache before serializing and loadFromCache
 * after deserializing, or the saved copies and the working values fall out of step.
 */
package belvira.document.internal;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.net.URI;
import java.util.Calendar;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.ILeadStream;
import belvira.LeadSize;
import belvira.LeadSizeD;
import belvira.RasterImageFormat;
import belvira.caching.ObjectCache;
import belvira.document.DocumentCacheOptions;
import belvira.document.DocumentFactory;
import belvira.document.DocumentRedactionOptions;
import belvira.document.DocumentTextExtractionMode;
import belvira.document.DocumentTextImagesRecognitionMode;
import belvira.document.DocumentViewOptions;
import belvira.document.LoadDocumentOptions;
import belvira.internal.DateTools;

/**
 * Jackson sees fields only, with getters, setters and creators hidden. The getters that return
 * transient working Dates therefore never reach JSON, and Jackson builds instances through the
 * no-arg constructor. JAXB binds fields too, so only the non-transient fields listed below make up
 * the XML.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY,
    creatorVisibility = Visibility.NONE,
    getterVisibility = Visibility.NONE,
    isGetterVisibility = Visibility.NONE,
    setterVisibility = Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class InternalDocumentValues implements Serializable {

  /**
   * Fixed stream version for Java serialization. Java serialization, like the other three mappers,
   * skips the transient working fields.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Key passed to the memory cache lookup in the constructor and in loadFromCache. It is null
   * until setDocumentId or deserialization fills it.
   */
  @JsonProperty("documentId")
  @SerializedName("documentId")
  @XmlElement(name = "documentId")
  private String _documentId;

  @JsonProperty("userToken")
  @SerializedName("userToken")
  @XmlElement(name = "userToken")
  private String _userToken;

  @JsonProperty("name")
  @SerializedName("name")
  @XmlElement(name = "name")
  private String _name;

  @JsonProperty("fileLength")
  @SerializedName("fileLength")
  @XmlElement(name = "fileLength")
  private long _fileLength;

  /**
   * The three original page values all start at 0 and change only through their setters or
   * deserialization.
   */
  @JsonProperty("originalFirstPageNumber")
  @SerializedName("originalFirstPageNumber")
  @XmlElement(name = "originalFirstPageNumber")
  private int _originalFirstPageNumber = 0;

  @JsonProperty("originalLastPageNumber")
  @SerializedName("originalLastPageNumber")
  @XmlElement(name = "originalLastPageNumber")
  private int _originalLastPageNumber = 0;

  @JsonProperty("originalPageCount")
  @SerializedName("originalPageCount")
  @XmlElement(name = "originalPageCount")
  private int _originalPageCount = 0;

  @JsonProperty("isDownloaded")
  @SerializedName("isDownloaded")
  @XmlElement(name = "isDownloaded")
  private boolean _isDownloaded;

  @JsonProperty("isDownloadedData")
  @SerializedName("isDownloadedData")
  @XmlElement(name = "isDownloadedData")
  private boolean _isDownloadedData;

  @JsonProperty("uri")
  @SerializedName("uri")
  @XmlElement(name = "uri")
  private URI _uri;

  @JsonProperty("fileName")
  @SerializedName("fileName")
  @XmlElement(name = "fileName")
  private String _fileName;

  @JsonProperty("cacheUri")
  @SerializedName("cacheUri")
  @XmlElement(name = "cacheUri")
  private URI _cacheUri;

  /**
   * Live stream, never saved. After deserialization it is null until setStream is called again.
   */
  private transient ILeadStream _stream;

  @JsonProperty("annotationsUri")
  @SerializedName("annotationsUri")
  @XmlElement(name = "annotationsUri")
  private URI _annotationsUri;

  @JsonProperty("isDownloadedAnnotations")
  @SerializedName("isDownloadedAnnotations")
  @XmlElement(name = "isDownloadedAnnotations")
  private boolean _isDownloadedAnnotations;

  @JsonProperty("tempFileName")
  @SerializedName("tempFileName")
  @XmlElement(name = "tempFileName")
  private String _tempFileName;

  @JsonProperty("tempAnnotationsFileName")
  @SerializedName("tempAnnotationsFileName")
  @XmlElement(name = "tempAnnotationsFileName")
  private String _tempAnnotationsFileName;

  @JsonProperty("hasCache")
  @SerializedName("hasCache")
  @XmlElement(name = "hasCache")
  private boolean _hasCache;

  @JsonProperty("cacheName")
  @SerializedName("cacheName")
  @XmlElement(name = "cacheName")
  private String _cacheName;

  /**
   * Saved text form of the last sync time. Only saveToCache writes it, and loadFromCache parses it
   * back into the working Date.
   */
  @JsonProperty("lastCacheSyncTime")
  @SerializedName("lastCacheSyncTime")
  @XmlElement(name = "lastCacheSyncTime")
  private String _lastCacheSyncTime;

  /**
   * Working sync time returned by getLastCacheSyncTime. The new Date() here is replaced in the
   * constructor by a fixed 1971 timestamp.
   */
  private transient Date _lastCacheSyncTimeValue = new Date();

  @JsonProperty("isUsingMemoryCache")
  @SerializedName("isUsingMemoryCache")
  @XmlElement(name = "isUsingMemoryCache")
  private boolean _isUsingMemoryCache;

  /**
   * Saved text form of the absolute expiration, written by saveToCache as universal time or as the
   * unshifted infinite marker.
   */
  @JsonProperty("cacheItemPolicyAbsoluteExpiration")
  @SerializedName("cacheItemPolicyAbsoluteExpiration")
  @XmlElement(name = "cacheItemPolicyAbsoluteExpiration")
  private String _cacheItemPolicyAbsoluteExpiration;

  /**
   * Working absolute expiration. The constructor sets it to the infinite marker, and loadFromCache
   * restores it in local time.
   */
  private transient Date _cacheItemPolicyAbsoluteExpirationValue;

  /**
   * Saved copy of the sliding expiration. saveToCache copies it from the working value, and
   * loadFromCache copies it back.
   */
  @JsonProperty("cacheItemSlidingExpiration")
  @SerializedName("cacheItemSlidingExpiration")
  @XmlElement(name = "cacheItemSlidingExpiration")
  private long _cacheItemSlidingExpiration;

  /**
   * Working sliding expiration, read and written by the public getter and setter.
   */
  private transient long _cacheItemSlidingExpirationValue;

  /**
   * The three cache automation flags below all default to true, so a freshly built instance opts
   * in unless a setter or the saved data says otherwise.
   */
  @JsonProperty("autoDeleteFromCache")
  @SerializedName("autoDeleteFromCache")
  @XmlElement(name = "autoDeleteFromCache")
  private boolean _autoDeleteFromCache = true;

  @JsonProperty("autoDeleteAttachmentsFromCache")
  @SerializedName("autoDeleteAttachmentsFromCache")
  @XmlElement(name = "autoDeleteAttachmentsFromCache")
  private boolean _autoDeleteAttachmentsFromCache = true;

  @JsonProperty("autoSaveToCache")
  @SerializedName("autoSaveToCache")
  @XmlElement(name = "autoSaveToCache")
  private boolean _autoSaveToCache = true;

  @JsonProperty("autoDisposeDocuments")
  @SerializedName("autoDisposeDocuments")
  @XmlElement(name = "autoDisposeDocuments")
  private boolean autoDisposeDocuments;

  @JsonProperty("isReadOnly")
  @SerializedName("isReadOnly")
  @XmlElement(name = "isReadOnly")
  private boolean _isReadOnly;

  /**
   * Caller-owned object, never saved, so it is null after any deserialization.
   */
  private transient Object _userData;

  @JsonProperty("mimeType")
  @SerializedName("mimeType")
  @XmlElement(name = "mimeType")
  private String _mimeType;

  /**
   * Raster format kept as its int code, starting at the code of RasterImageFormat.UNKNOWN. The
   * accessors take and return the raw int, not the enum.
   */
  @JsonProperty("format")
  @SerializedName("format")
  @XmlElement(name = "format")
  private int _format = RasterImageFormat.UNKNOWN.getValue();

  @JsonProperty("isEncrypted")
  @SerializedName("isEncrypted")
  @XmlElement(name = "isEncrypted")
  private boolean _isEncrypted;

  @JsonProperty("isDecrypted")
  @SerializedName("isDecrypted")
  @XmlElement(name = "isDecrypted")
  private boolean _isDecrypted;

  @JsonProperty("password")
  @SerializedName("password")
  @XmlElement(name = "password")
  private String _password;

  /**
   * The page size starts at 0 by 0, and the resolution is set in the constructor from the factory
   * default.
   */
  @JsonProperty("defaultPageSize")
  @SerializedName("defaultPageSize")
  @XmlElement(name = "defaultPageSize")
  private LeadSizeD _defaultPageSize = new LeadSizeD(0.0, 0.0);

  @JsonProperty("defaultResolution")
  @SerializedName("defaultResolution")
  @XmlElement(name = "defaultResolution")
  private double _defaultResolution;

  /**
   * The bits-per-pixel default is 24 and the maximum image pixel size default is 0. The setters
   * take any int without checks.
   */
  @JsonProperty("defaultBitsPerPixel")
  @SerializedName("defaultBitsPerPixel")
  @XmlElement(name = "defaultBitsPerPixel")
  private int _defaultBitsPerPixel = 24;

  @JsonProperty("maximumImagePixelSize")
  @SerializedName("maximumImagePixelSize")
  @XmlElement(name = "maximumImagePixelSize")
  private int _maximumImagePixelSize = 0;

  /**
   * Thumbnail size starts at 128 by 128 pixels.
   */
  @JsonProperty("thumbnailPixelSize")
  @SerializedName("thumbnailPixelSize")
  @XmlElement(name = "thumbnailPixelSize")
  private LeadSize _thumbnailPixelSize = new LeadSize(128, 128);

  @JsonProperty("unembedSvgImages")
  @SerializedName("unembedSvgImages")
  @XmlElement(name = "unembedSvgImages")
  private boolean _unembedSvgImages;

  @JsonProperty("userId")
  @SerializedName("userId")
  @XmlElement(name = "userId")
  private String _userId;

  @JsonProperty("documentType")
  @SerializedName("documentType")
  @XmlElement(name = "documentType")
  private String _documentType;

  @JsonProperty("loadDocumentOptions")
  @SerializedName("loadDocumentOptions")
  @XmlElement(name = "loadDocumentOptions")
  private LoadDocumentOptions _loadDocumentOptions;

  @JsonProperty("renderAnnotations")
  @SerializedName("renderAnnotations")
  @XmlElement(name = "renderAnnotations")
  private boolean _renderAnnotations;

  @JsonProperty("isStructureParsed")
  @SerializedName("isStructureParsed")
  @XmlElement(name = "isStructureParsed")
  private boolean _isStructureParsed;

  @JsonProperty("isStructureSupported")
  @SerializedName("isStructureSupported")
  @XmlElement(name = "isStructureSupported")
  private boolean _isStructureSupported;

  @JsonProperty("isSvgSupported")
  @SerializedName("isSvgSupported")
  @XmlElement(name = "isSvgSupported")
  private boolean _isSvgSupported;

  @JsonProperty("isSvgViewingPreferred")
  @SerializedName("isSvgViewingPreferred")
  @XmlElement(name = "isSvgViewingPreferred")
  private boolean _isSvgViewingPreferred;

  @JsonProperty("isResolutionsSupported")
  @SerializedName("isResolutionsSupported")
  @XmlElement(name = "isResolutionsSupported")
  private boolean _isResolutionsSupported;

  /**
   * Both recognition modes are stored as int codes starting at their AUTO values. The getters map
   * the codes back through forValue, so the saved form carries numbers, not names.
   */
  @JsonProperty("textExtractionMode")
  @SerializedName("textExtractionMode")
  @XmlElement(name = "textExtractionMode")
  private int _textExtractionMode = DocumentTextExtractionMode.AUTO.getValue();

  @JsonProperty("imagesRecognitionMode")
  @SerializedName("imagesRecognitionMode")
  @XmlElement(name = "imagesRecognitionMode")
  private int _imagesRecognitionMode = DocumentTextImagesRecognitionMode.AUTO.getValue();

  /**
   * The link, perspective and OCR flags below default to true except storeOcrPageCharacters and
   * recognizeGlyphs, which start false.
   */
  @JsonProperty("autoParseLinks")
  @SerializedName("autoParseLinks")
  @XmlElement(name = "autoParseLinks")
  private boolean _autoParseLinks = true;

  @JsonProperty("preApplyViewPerspectiveText")
  @SerializedName("preApplyViewPerspectiveText")
  @XmlElement(name = "preApplyViewPerspectiveText")
  private boolean _preApplyViewPerspectiveText = true;

  @JsonProperty("storeOcrPageCharacters")
  @SerializedName("storeOcrPageCharacters")
  @XmlElement(name = "storeOcrPageCharacters")
  private boolean _storeOcrPageCharacters;

  @JsonProperty("removeRubbishOcrZones")
  @SerializedName("removeRubbishOcrZones")
  @XmlElement(name = "removeRubbishOcrZones")
  private boolean _removeRubbishOcrZones = true;

  @JsonProperty("recognizeGlyphs")
  @SerializedName("recognizeGlyphs")
  @XmlElement(name = "recognizeGlyphs")
  private boolean _recognizeGlyphs = false;

  @JsonProperty("parseBookmarks")
  @SerializedName("parseBookmarks")
  @XmlElement(name = "parseBookmarks")
  private boolean _parseBookmarks = true;

  @JsonProperty("parsePageLinks")
  @SerializedName("parsePageLinks")
  @XmlElement(name = "parsePageLinks")
  private boolean _parsePageLinks = true;

  /**
   * Cache options kept as a raw int starting at DocumentCacheOptions.NONE's code. Unlike the
   * recognition modes, the accessors expose the int itself.
   */
  @JsonProperty("cacheOptions")
  @SerializedName("cacheOptions")
  @XmlElement(name = "cacheOptions")
  private int _cacheOptions = DocumentCacheOptions.NONE.getValue();

  @JsonProperty("autoUpdateHistory")
  @SerializedName("autoUpdateHistory")
  @XmlElement(name = "autoUpdateHistory")
  private boolean _autoUpdateHistory;

  /**
   * View options start null. Redaction options start as a fresh default instance, so
   * getRedactionOptions is non-null until a setter replaces it.
   */
  @JsonProperty("viewOptions")
  @SerializedName("viewOptions")
  @XmlElement(name = "viewOptions")
  private DocumentViewOptions _viewOptions = null;

  @JsonProperty("redactionOptions")
  @SerializedName("redactionOptions")
  @XmlElement(name = "redactionOptions")
  private DocumentRedactionOptions _redactionOptions = new DocumentRedactionOptions();

  /**
   * Runs on plain construction and whenever Jackson, Gson or JAXB builds an instance before
   * filling its fields.
   */
  public InternalDocumentValues() {
    _documentId = null;
    // Goes through the setter, so only the transient Date is set. The saved string stays null
    // until saveToCache runs.
    setCacheItemPolicyAbsoluteExpiration(ObjectCache.INFINITE_ABSOLUTE_EXPIRATION);

    // Copies the factory default at construction time. Later changes to the factory default do not
    // reach existing instances.
    _defaultResolution = DocumentFactory.internalGetDefaultResolution();
    _isStructureSupported = false;
    // Calendar.set with six arguments does not clear the millisecond field. The sync time is
    // therefore 1971-01-01 00:00:00 in the default time zone, plus whatever milliseconds
    // getInstance captured.
    Calendar cal = Calendar.getInstance();
    cal.set(1971, 0, 1, 0, 0, 0);
    _lastCacheSyncTimeValue = cal.getTime();
    // _documentId was just set to null, so this asks the memory cache about a null id.
    // loadFromCache asks again once the real id is known.
    _isUsingMemoryCache = DocumentFactory.getDocumentMemoryCache().hasDocument(_documentId, false);
  }

  /**
   * Moves every working cache-timing value into its saved field and stamps the sync time. It must
   * run before the object is serialized, or stale or null strings are written.
   */
  public void saveToCache() {
    // The sliding value is copied unchanged, with no unit or time-zone conversion.
    _cacheItemSlidingExpiration = _cacheItemSlidingExpirationValue;

    // A real expiration is shifted to universal time before formatting. The infinite marker is
    // formatted unshifted, because loadFromCache tests the parsed value with isInfinite before any
    // conversion and a shifted marker would not match.
    if (!ObjectCache.isInfinite(_cacheItemPolicyAbsoluteExpirationValue)) {
      _cacheItemPolicyAbsoluteExpiration =
          ObjectCache.dateToString(DateTools.toUniversalTime(_cacheItemPolicyAbsoluteExpirationValue));
    } else {
      _cacheItemPolicyAbsoluteExpiration = ObjectCache.dateToString(ObjectCache.INFINITE_ABSOLUTE_EXPIRATION);
    }

    // The working sync time is replaced with the current moment in universal time, and its string
    // is formatted from that same Date. Any value given to setLastCacheSyncTime is lost here.
    _lastCacheSyncTimeValue = DateTools.toUniversalTime(new Date());
    _lastCacheSyncTime = ObjectCache.dateToString(_lastCacheSyncTimeValue);
  }

  /**
   * Reverses saveToCache after deserialization, rebuilding the transient working values from the
   * saved strings and long.
   */
  public void loadFromCache() {
    setCacheItemSlidingExpiration(_cacheItemSlidingExpiration);
    Date absoluteExpiration = ObjectCache.dateFromString(_cacheItemPolicyAbsoluteExpiration);

    // Only a finite expiration is shifted back to local time. The infinite case resets to the
    // shared marker constant instead of the parsed Date.
    if (!ObjectCache.isInfinite(absoluteExpiration)) {
      setCacheItemPolicyAbsoluteExpiration(DateTools.toLocalTime(absoluteExpiration));
    } else {
      setCacheItemPolicyAbsoluteExpiration(ObjectCache.INFINITE_ABSOLUTE_EXPIRATION);
    }

    // Parsed as is, with no local-time shift, so getLastCacheSyncTime returns the universal-time
    // value saveToCache stored.
    _lastCacheSyncTimeValue = ObjectCache.dateFromString(_lastCacheSyncTime);
    // Recomputed from the restored document id, replacing whatever isUsingMemoryCache value the
    // saved data carried.
    _isUsingMemoryCache = DocumentFactory.getDocumentMemoryCache().hasDocument(_documentId, false);
  }

  public String getDocumentId() {
    return _documentId;
  }

  public void setDocumentId(String value) {
    _documentId = value;
  }

  public String getUserToken() {
    return _userToken;
  }

  public void setUserToken(String value) {
    _userToken = value;
  }

  public String getName() {
    return _name;
  }

  public void setName(String value) {
    _name = value;
  }

  public long getFileLength() {
    return _fileLength;
  }

  public void setFileLength(long value) {
    _fileLength = value;
  }

  public int getOriginalFirstPageNumber() {
    return _originalFirstPageNumber;
  }

  public void setOriginalFirstPageNumber(int value) {
    _originalFirstPageNumber = value;
  }

  public int getOriginalLastPageNumber() {
    return _originalLastPageNumber;
  }

  public void setOriginalLastPageNumber(int value) {
    _originalLastPageNumber = value;
  }

  public int getOriginalPageCount() {
    return _originalPageCount;
  }

  public void setOriginalPageCount(int value) {
    _originalPageCount = value;
  }

  public boolean isDownloaded() {
    return _isDownloaded;
  }

  public void setDownloaded(boolean value) {
    _isDownloaded = value;
  }

  public boolean isDownloadedData() {
    return _isDownloadedData;
  }

  public void setDownloadedData(boolean value) {
    _isDownloadedData = value;
  }

  public URI getUri() {
    return _uri;
  }

  public void setUri(URI value) {
    _uri = value;
  }

  public String getFileName() {
    return _fileName;
  }

  public void setFileName(String value) {
    _fileName = value;
  }

  public URI getCacheUri() {
    return _cacheUri;
  }

  public void setCacheUri(URI value) {
    _cacheUri = value;
  }

  public ILeadStream getStream() {
    return _stream;
  }

  public void setStream(ILeadStream value) {
    _stream = value;
  }

  public URI getAnnotationsUri() {
    return _annotationsUri;
  }

  public void setAnnotationsUri(URI value) {
    _annotationsUri = value;
  }

  public boolean isDownloadedAnnotations() {
    return _isDownloadedAnnotations;
  }

  public void setDownloadedAnnotations(boolean value) {
    _isDownloadedAnnotations = value;
  }

  public String getTempFileName() {
    return _tempFileName;
  }

  public void setTempFileName(String value) {
    _tempFileName = value;
  }

  public String getTempAnnotationsFileName() {
    return _tempAnnotationsFileName;
  }

  public void setTempAnnotationsFileName(String value) {
    _tempAnnotationsFileName = value;
  }

  public boolean getHasCache() {
    return _hasCache;
  }

  public void setHasCache(boolean value) {
    _hasCache = value;
  }

  public String getCacheName() {
    return _cacheName;
  }

  public void setCacheName(String value) {
    _cacheName = value;
  }

  /**
   * Returns the transient working Date, not the saved string. A fresh instance gives the 1971
   * value until saveToCache or loadFromCache runs.
   */
  public Date getLastCacheSyncTime() {
    return _lastCacheSyncTimeValue;
  }

  /**
   * Changes only the working value. The saved string is rewritten solely by saveToCache, which
   * stamps the current time instead.
   */
  public void setLastCacheSyncTime(Date value) {
    _lastCacheSyncTimeValue = value;
  }

  public boolean isUsingMemoryCache() {
    return _isUsingMemoryCache;
  }

  /**
   * A value set here is kept through saveToCache but replaced by the memory cache lookup on the
   * next loadFromCache.
   */
  public void setUsingMemoryCache(boolean value) {
    _isUsingMemoryCache = value;
  }

  /**
   * Returns the working Date, which is local time after loadFromCache and the infinite marker
   * after construction.
   */
  public Date getCacheItemPolicyAbsoluteExpiration() {
    return _cacheItemPolicyAbsoluteExpirationValue;
  }

  /**
   * Updates only the working Date. The saved string follows on the next saveToCache.
   */
  public void setCacheItemPolicyAbsoluteExpiration(Date value) {
    _cacheItemPolicyAbsoluteExpirationValue = value;
  }

  /**
   * Returns the working value, which matches the saved long only right after saveToCache or
   * loadFromCache.
   */
  public long getCacheItemSlidingExpiration() {
    return _cacheItemSlidingExpirationValue;
  }

  public void setCacheItemSlidingExpiration(long value) {
    _cacheItemSlidingExpirationValue = value;
  }

  public boolean getAutoDeleteFromCache() {
    return _autoDeleteFromCache;
  }

  public void setAutoDeleteFromCache(boolean value) {
    _autoDeleteFromCache = value;
  }

  public boolean getAutoDeleteAttachmentsFromCache() {
    return _autoDeleteAttachmentsFromCache;
  }

  public void setAutoDeleteAttachmentsFromCache(boolean value) {
    _autoDeleteAttachmentsFromCache = value;
  }

  public boolean getAutoSaveToCache() {
    return _autoSaveToCache;
  }

  public void setAutoSaveToCache(boolean value) {
    _autoSaveToCache = value;
  }

  public boolean getAutoDisposeDocuments() {
    return autoDisposeDocuments;
  }

  public void setAutoDisposeDocuments(boolean value) {
    autoDisposeDocuments = value;
  }

  public boolean isReadOnly() {
    return _isReadOnly;
  }

  public void setReadOnly(boolean value) {
    _isReadOnly = value;
  }

  public Object getUserData() {
    return _userData;
  }

  public void setUserData(Object value) {
    _userData = value;
  }

  public String getMimeType() {
    return _mimeType;
  }

  public void setMimeType(String value) {
    _mimeType = value;
  }

  public int getFormat() {
    return _format;
  }

  public void setFormat(int format) {
    _format = format;
  }

  public boolean isEncrypted() {
    return _isEncrypted;
  }

  public void setEncrypted(boolean value) {
    _isEncrypted = value;
  }

  public boolean isDecrypted() {
    return _isDecrypted;
  }

  public void setDecrypted(boolean value) {
    _isDecrypted = value;
  }

  public String getPassword() {
    return _password;
  }

  public void setPassword(String value) {
    _password = value;
  }

  public LeadSizeD getDefaultPageSize() {
    return _defaultPageSize;
  }

  public void setDefaultPageSize(LeadSizeD value) {
    _defaultPageSize = value;
  }

  public double getDefaultResolution() {
    return _defaultResolution;
  }

  public void setDefaultResolution(double value) {
    _defaultResolution = value;
  }

  public int getDefaultBitsPerPixel() {
    return _defaultBitsPerPixel;
  }

  public void setDefaultBitsPerPixel(int value) {
    _defaultBitsPerPixel = value;
  }

  public int getMaximumImagePixelSize() {
    return _maximumImagePixelSize;
  }

  public void setMaximumImagePixelSize(int value) {
    _maximumImagePixelSize = value;
  }

  public LeadSize getThumbnailPixelSize() {
    return _thumbnailPixelSize;
  }

  public void setThumbnailPixelSize(LeadSize value) {
    _thumbnailPixelSize = value;
  }

  public boolean getUnembedSvgImages() {
    return _unembedSvgImages;
  }

  public void setUnembedSvgImages(boolean value) {
    _unembedSvgImages = value;
  }

  public String getUserId() {
    return _userId;
  }

  public void setUserId(String value) {
    _userId = value;
  }

  public String getDocumentType() {
    return _documentType;
  }

  public void setDocumentType(String value) {
    _documentType = value;
  }

  public LoadDocumentOptions getLoadDocumentOptions() {
    return _loadDocumentOptions;
  }

  public void setLoadDocumentOptions(LoadDocumentOptions value) {
    _loadDocumentOptions = value;
  }

  public boolean getRenderAnnotations() {
    return _renderAnnotations;
  }

  public void setRenderAnnotations(boolean value) {
    _renderAnnotations = value;
  }

  public boolean isStructureParsed() {
    return _isStructureParsed;
  }

  public void setStructureParsed(boolean value) {
    _isStructureParsed = value;
  }

  public boolean isStructureSupported() {
    return _isStructureSupported;
  }

  public void setStructureSupported(boolean value) {
    _isStructureSupported = value;
  }

  public boolean isSvgSupported() {
    return _isSvgSupported;
  }

  public void setSvgSupported(boolean value) {
    _isSvgSupported = value;
  }

  public boolean isSvgViewingPreferred() {
    return _isSvgViewingPreferred;
  }

  public void setSvgViewingPreferred(boolean value) {
    _isSvgViewingPreferred = value;
  }

  public boolean isResolutionsSupported() {
    return _isResolutionsSupported;
  }

  public void setResolutionsSupported(boolean value) {
    _isResolutionsSupported = value;
  }

  /**
   * Converts the stored int back to the enum through forValue on each call.
   */
  public DocumentTextExtractionMode getTextExtractionMode() {
    return DocumentTextExtractionMode.forValue(_textExtractionMode);
  }

  /**
   * Stores only the enum's int code. A null argument throws NullPointerException at getValue.
   */
  public void setTextExtractionMode(DocumentTextExtractionMode value) {
    _textExtractionMode = value.getValue();
  }

  public DocumentTextImagesRecognitionMode getImagesRecognitionMode() {
    return DocumentTextImagesRecognitionMode.forValue(_imagesRecognitionMode);
  }

  /**
   * Same conversion as the text extraction mode: the enum's code is stored, and a null argument
   * throws at getValue.
   */
  public void setImagesRecognitionMode(DocumentTextImagesRecognitionMode value) {
    _imagesRecognitionMode = value.getValue();
  }

  public boolean getAutoParseLinks() {
    return _autoParseLinks;
  }

  public void setAutoParseLinks(boolean value) {
    _autoParseLinks = value;
  }

  public boolean getPreApplyViewPerspectiveText() {
    return _preApplyViewPerspectiveText;
  }

  public void setPreApplyViewPerspectiveText(boolean value) {
    _preApplyViewPerspectiveText = value;
  }

  public boolean getStoreOcrPageCharacters() {
    return _storeOcrPageCharacters;
  }

  public void setStoreOcrPageCharacters(boolean value) {
    _storeOcrPageCharacters = value;
  }

  public boolean getRemoveRubbishOcrZones() {
    return _removeRubbishOcrZones;
  }

  public void setRemoveRubbishOcrZones(boolean value) {
    _removeRubbishOcrZones = value;
  }

  public boolean getRecognizeGlyphs() {
    return _recognizeGlyphs;
  }

  public void setRecognizeGlyphs(boolean value) {
    _recognizeGlyphs = value;
  }

  public boolean getParseBookmarks() {
    return _parseBookmarks;
  }

  public void setParseBookmarks(boolean value) {
    _parseBookmarks = value;
  }

  public boolean getParsePageLinks() {
    return _parsePageLinks;
  }

  public void setParsePageLinks(boolean value) {
    _parsePageLinks = value;
  }

  public int getCacheOptions() {
    return _cacheOptions;
  }

  public void setCacheOptions(int value) {
    _cacheOptions = value;
  }

  public boolean getAutoUpdateHistory() {
    return _autoUpdateHistory;
  }

  public void setAutoUpdateHistory(boolean value) {
    _autoUpdateHistory = value;
  }

  public DocumentViewOptions getViewOptions() {
    return _viewOptions;
  }

  public void setViewOptions(DocumentViewOptions value) {
    _viewOptions = value;
  }

  public DocumentRedactionOptions getRedactionOptions() {
    return _redactionOptions;
  }

  /**
   * Accepts null, which replaces the default instance set at the field.
   */
  public void setRedactionOptions(DocumentRedactionOptions options) {
    _redactionOptions = options;
  }
}
