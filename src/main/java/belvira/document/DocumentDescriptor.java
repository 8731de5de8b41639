package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.LeadSizeD;

/** Contains general information for a document
**/
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, creatorVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentDescriptor implements Serializable {
	/**
	 * Changing this value makes descriptors written with Java serialization under the old value
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

    /** Document ID        
    * @return Document ID
    **/
	@JsonProperty("documentId")
	@SerializedName("documentId")
	@XmlElement(name="documentId")
	private String _documentId;
	public String getDocumentId() {
		return _documentId;
	}
    /** Document ID        
    * @param value Document ID
    **/
	public void setDocumentId(String value) {
		_documentId = value;
	}

    /** Document name        
    * @return Document name
    **/
	@JsonProperty("name")
	@SerializedName("name")
	@XmlElement(name="name")
	private String _name;
	public String getName() {
		return _name;
	}
    /** Document name        
    * @param value Document name
    **/
	public void setName(String value) {
		_name = value;
	}

    /** Document user ID        
    * @return Document user ID
    **/
	@JsonProperty("userId")
	@SerializedName("userId")
	@XmlElement(name="userId")
	private String _userId;
	public String getUserId() {
		return _userId;
	}
    /** Document user ID        
    * @param value Document user ID
    **/
	public void setUserId(String value) {
		_userId = value;
	}


	/** Indicates whether Dispose will delete the document from the cache or not.        
	* @return Indicates whether Dispose will delete the document from the cache or not.
	**/
	@JsonProperty("autoDeleteFromCache")
	@SerializedName("autoDeleteFromCache")
	@XmlElement(name="autoDeleteFromCache")
	private boolean _autoDeleteFromCache = true;
	public boolean getAutoDeleteFromCache() {
		return _autoDeleteFromCache;
	}
	/** Indicates whether Dispose will delete the document from the cache or not.        
	* @param value Indicates whether Dispose will delete the document from the cache or not.
	**/
	public void setAutoDeleteFromCache(boolean value) {
		_autoDeleteFromCache = value;
	}

	/** Indicates whether Dispose will save the document to the cache.        
	* @return Indicates whether Dispose will save the document to the cache.
	**/
	@JsonProperty("autoSaveToCache")
	@SerializedName("autoSaveToCache")
	@XmlElement(name="autoSaveToCache")
	private boolean _autoSaveToCache = true;
	public boolean getAutoSaveToCache() {
		return _autoSaveToCache;
	}
	/** Indicates whether Dispose will save the document to the cache.        
	* @param value Indicates whether Dispose will save the document to the cache.
	**/
	public void setAutoSaveToCache(boolean value) {
		_autoSaveToCache = value;
	}

	/** Indicates whether the document will automatically be disposed after being written out.        
	* @return Indicates whether the document will automatically be disposed after being written out.
	**/
	@JsonProperty("autoDisposeDocuments")
	@SerializedName("autoDisposeDocuments")
	@XmlElement(name="autoDisposeDocuments")
	private boolean _autoDisposeDocuments = false;
	public boolean getAutoDisposeDocuments() {
		return _autoDisposeDocuments;
	}
	/** Indicates whether the document will automatically be disposed after being written out.        
	* @param value Indicates whether the document will automatically be disposed after being written out.
	**/
	public void setAutoDisposeDocuments(boolean value) {
		_autoDisposeDocuments = value;
	}

	/** Indicates whether Dispose will delete the attachments from the cache or not.        
	* @return Indicates whether Dispose will delete the attachments from the cache or not.
	**/
	@JsonProperty("autoDeleteAttachmentsFromCache")
	@SerializedName("autoDeleteAttachmentsFromCache")
	@XmlElement(name="autoDeleteAttachmentsFromCache")
	private boolean _autoDeleteAttachmentsFromCache = true;
	public boolean getAutoDeleteAttachmentsFromCache() {
		return _autoDeleteAttachmentsFromCache;
	}
	/** Indicates whether Dispose will delete the attachments from the cache or not.        
	* @param value Indicates whether Dispose will delete the attachments from the cache or not.
	**/
	public void setAutoDeleteAttachmentsFromCache(boolean value) {
		_autoDeleteAttachmentsFromCache = value;
	}

    /** Indicates whether the document is opened as ReadOnly or not.        
    * @return Indicates whether the document is opened as ReadOnly or not.        
    * The default is <code>false</code>.
    **/
	@JsonProperty("isReadOnly")
	@SerializedName("isReadOnly")
	@XmlElement(name="isReadOnly")
	private boolean _isReadOnly = false;
	public boolean isReadOnly() {
		return _isReadOnly;
	}
    /** Indicates whether the document is opened as ReadOnly or not.        
    * @param value Indicates whether the document is opened as ReadOnly or not.        
    * The default is <code>false</code>.
    **/
	public void setReadOnly(boolean value) {
		_isReadOnly = value;
	}

    /** Mime type
    * @return Mime type
    **/
	@JsonProperty("mimeType")
	@SerializedName("mimeType")
	@XmlElement(name="mimeType")
	private String _mimeType;
	public String getMimeType() {
		return _mimeType;
	}
    /** Mime type
    * @param value Mime type
    **/
	public void setMimeType(String value) {
		_mimeType = value;
	}

    /** Default page size in logical page units.        
    * @return Default page size in logical page units.        
    * Used when new pages are created and a page size is not available.
    **/
	@JsonProperty("defaultPageSize")
	@SerializedName("defaultPageSize")
	@XmlElement(name="defaultPageSize")
	private LeadSizeD _defaultPageSize = LeadSizeD.getEmpty();
	public LeadSizeD getDefaultPageSize() {
		// The getter and setter both pass through clone() instead of exposing the stored LeadSizeD
		// or adopting the caller's.
		return _defaultPageSize.clone();
	}
    /** Default page size in logical page units.        
    * @param value Default page size in logical page units.        
    * Used when new pages are created and a page size is not available.
    **/
	public void setDefaultPageSize(LeadSizeD value) {
		// value must not be null, since clone() is called on it. This differs from
		// DocumentCharacter.setBounds, which substitutes an empty value.
		_defaultPageSize = value.clone();
	}

    /** Default resolution per logical page units (DPI).        
    * @return Default resolution per logical page units (DPI).        
    * Used when new pages with a valid page size are created and a resolution is not available.
    **/
	@JsonProperty("defaultResolution")
	@SerializedName("defaultResolution")
	@XmlElement(name="defaultResolution")
	private double _defaultResolution = 0.0;
	/**
	 * Defaults to 0.0, and any value is stored without a range check.
	 */
	public double getDefaultResolution() {
		return _defaultResolution;
	}
    /** Default resolution per logical page units (DPI).        
    * @param value Default resolution per logical page units (DPI).        
    * Used when new pages with a valid page size are created and a resolution is not available.
    **/
	public void setDefaultResolution(double value) {
		_defaultResolution = value;
	}

    /** Default bits per pixel count.        
    * @return Default bits per pixel count.
    **/
	@JsonProperty("defaultBitsPerPixel")
	@SerializedName("defaultBitsPerPixel")
	@XmlElement(name="defaultBitsPerPixel")
	private int _defaultBitsPerPixel = 24;
	/**
	 * Defaults to 24, and any int is stored without checking that it is a valid depth.
	 */
	public int getDefaultBitsPerPixel() {
		return _defaultBitsPerPixel;
	}
    /** Default bits per pixel count.        
    * @param value Default bits per pixel count.
    **/
	public void setDefaultBitsPerPixel(int value) {
		_defaultBitsPerPixel = value;
	}

    /** Maximum pixel size of a page image.        
    * @return Maximum pixel size of a page image.
    **/
	@JsonProperty("maximumImagePixelSize")
	@SerializedName("maximumImagePixelSize")
	@XmlElement(name="maximumImagePixelSize")
	private int _maximumImagePixelSize = 0;
	public int getMaximumImagePixelSize() {
		return _maximumImagePixelSize;
	}
    /** Maximum pixel size of a page image.        
    * @param value Maximum pixel size of a page image.
    **/
	public void setMaximumImagePixelSize(int value) {
		_maximumImagePixelSize = value;
	}

    /** Thumbnail maximum pixel size in device pixel units.        
    * @return Thumbnail maximum pixel size in device pixel units.        
    * Used to calculate the resolution for thumbnails.        
    * The default is <code>128x128</code> pixels.
    **/
	@JsonProperty("thumbnailPixelSize")
	@SerializedName("thumbnailPixelSize")
	@XmlElement(name="thumbnailPixelSize")
	private LeadSizeD _thumbnailPixelSize = LeadSizeD.create(128, 128);
	/**
	 * Follows the same clone-in, clone-out pattern as the default page size. The default is
	 * LeadSizeD.create(128, 128), that is 128 by 128 pixels.
	 */
	public LeadSizeD getThumbnailPixelSize() {
		return _thumbnailPixelSize.clone();
	}
    /** Thumbnail maximum pixel size in device pixel units.        
    * @param value Thumbnail maximum pixel size in device pixel units.        
    * Used to calculate the resolution for thumbnails.        
    * The default is <code>128x128</code> pixels.
    **/
	public void setThumbnailPixelSize(LeadSizeD value) {
		// value must not be null, since clone() is called on it.
		_thumbnailPixelSize = value.clone();
	}

	/** Indicates whether the embedded SVG images are to be unembedded when the document is viewed or not.        
	* @return Indicates whether the embedded SVG images are to be unembedded when the document is viewed or not. Default is <code>false</code> (meaning that the SVG images remain embedded)
	**/
	@JsonProperty("unembedSvgImages")
	@SerializedName("unembedSvgImages")
	@XmlElement(name="unembedSvgImages")
	private boolean _unembedSvgImages = false;
	public boolean getUnembedSvgImages() {
		return _unembedSvgImages;
	}
	/** Indicates whether the embedded SVG images are to be unembedded when the document is viewed or not.        
	* @param value Indicates whether the embedded SVG images are to be unembedded when the document is viewed or not. Default is <code>false</code> (meaning that the SVG images remain embedded)
	**/
	public void setUnembedSvgImages(boolean value) {
		_unembedSvgImages = value;
	}

    /** Type of the document.        
    * @return Type of the document.
    **/
	@JsonProperty("documentType")
	@SerializedName("documentType")
	@XmlElement(name="documentType")
	private String _documentType;
	public String getDocumentType() {
		return _documentType;
	}
    /** Type of the document.        
    * @param value Type of the document.
    **/
	public void setDocumentType(String value) {
		_documentType = value;
	}

    /** Load options for the document.        
    * @return Load options for the document.
    **/
	@JsonProperty("loadDocumentOptions")
	@SerializedName("loadDocumentOptions")
	@XmlElement(name="loadDocumentOptions")
	private LoadDocumentOptions _loadDocumentOptions;
	public LoadDocumentOptions getLoadDocumentOptions() {
		// Stored and returned by reference, so changes made through the returned options affect
		// this descriptor.
		return _loadDocumentOptions;
	}
    /** Load options for the document.        
    * @param value Load options for the document.
    **/
	public void setLoadDocumentOptions(LoadDocumentOptions value) {
		_loadDocumentOptions = value;
	}

    /** Indicates whether the underlying document structure was parsed or not.        
    * @return Indicates whether the underlying document structure was parsed or not.        
    * The default value is <code>false</code>.
    **/
	@JsonProperty("isStructureParsed")
	@SerializedName("isStructureParsed")
	@XmlElement(name="isStructureParsed")
	private boolean _isStructureParsed = false;
	public boolean isStructureParsed() {
		return _isStructureParsed;
	}
    /** Indicates whether the underlying document structure was parsed or not.        
    * @param value Indicates whether the underlying document structure was parsed or not.        
    * The default value is <code>false</code>.
    **/
	public void setStructureParsed(boolean value) {
		_isStructureParsed = value;
	}

    /** Indicates whether the document type can support document structure or not.        
    * @return Indicates whether the document type can support document structure or not.
    **/
	@JsonProperty("isStructureSupported")
	@SerializedName("isStructureSupported")
	@XmlElement(name="isStructureSupported")
	private boolean _isStructureSupported = false;
	public boolean isStructureSupported() {
		return _isStructureSupported;
	}
    /** Indicates whether the document type can support document structure or not.        
    * @param value Indicates whether the document type can support document structure or not.
    **/
	public void setStructureSupported(boolean value) {
		_isStructureSupported = value;
	}

	/** Indicates whether document SVG viewing is supported or not.        
	* @return Indicates whether document SVG viewing is supported or not.        
	**/
	@JsonProperty("isSvgSupported")
	@SerializedName("isSvgSupported")
	@XmlElement(name="isSvgSupported")
	private boolean _isSvgSupported = false;
	public boolean isSvgSupported() {
		return _isSvgSupported;
	}
	/** Indicates whether document SVG viewing is supported or not.        
	* @param value Indicates whether document SVG viewing is supported or not.        
	**/
	public void setSvgSupported(boolean value) {
		_isSvgSupported = value;
	}

	/** Indicates whether the document SVG viewing is preferred or not.        
	* @return Indicates whether the document SVG viewing is preferred or not.        
	**/
	@JsonProperty("isSvgViewingPreferred")
	@SerializedName("isSvgViewingPreferred")
	@XmlElement(name="isSvgViewingPreferred")
	private boolean _isSvgViewingPreferred = false;
	public boolean isSvgViewingPreferred() {
		return _isSvgViewingPreferred;
	}
	/** Indicates whether the document SVG viewing is preferred or not.        
	* @param value Indicates whether the document SVG viewing is preferred or not.        
	**/
	public void setSvgViewingPreferred(boolean value) {
		_isSvgViewingPreferred = value;
	}

	/** Indicates whether document changeable horizontal and vertical page resolutions are supported or not.        
	* @return Indicates whether document changeable horizontal and vertical page resolutions are supported or not.        
	**/
	@JsonProperty("isResolutionsSupported")
	@SerializedName("isResolutionsSupported")
	@XmlElement(name="isResolutionsSupported")
	private boolean _isResolutionsSupported = false;
	public boolean isResolutionsSupported() {
		return _isResolutionsSupported;
	}
	/** Indicates whether document changeable horizontal and vertical page resolutions are supported or not.        
	* @param value Indicates whether document changeable horizontal and vertical page resolutions are supported or not.        
	**/
	public void setResolutionsSupported(boolean value) {
		_isResolutionsSupported = value;
	}

	/** Indicates how the text should be extracted from the document pages.        
	* @return Indicates how the text should be extracted from the document pages.        
	* Default is set to {@link belvira.document.DocumentTextExtractionMode#AUTO Auto}
	**/
	@JsonProperty("textExtractionMode")
	@SerializedName("textExtractionMode")
	@XmlElement(name="textExtractionMode")
	private int _textExtractionMode = DocumentTextExtractionMode.AUTO.getValue();
	/**
	 * The mode is kept as its int value, so JSON and XML carry the number rather than the constant
	 * name. The getter maps it back through forValue.
	 */
	public DocumentTextExtractionMode getTextExtractionMode() {
		return DocumentTextExtractionMode.forValue(_textExtractionMode);
	}
	/** Indicates how the text should be extracted from the document pages.        
	* @param value Indicates how the text should be extracted from the document pages.        
	* Default is set to {@link belvira.document.DocumentTextExtractionMode#AUTO Auto}
	**/
	public void setTextExtractionMode(DocumentTextExtractionMode value) {
		// value must not be null, since getValue() is called on it.
		_textExtractionMode = value.getValue();
	}

	/** Indicates how the text should be extracted from the images on the document pages.        
	* @return Indicates how the text should be extracted from the images on the document pages.        
	* Default is set to {@link belvira.document.DocumentTextImagesRecognitionMode#AUTO Auto}
	**/
	@JsonProperty("imagesRecognitionMode")
	@SerializedName("imagesRecognitionMode")
	@XmlElement(name="imagesRecognitionMode")
	private int _imagesRecognitionMode = DocumentTextImagesRecognitionMode.AUTO.getValue();
	/**
	 * Stored as an int, like the text extraction mode, and mapped back through forValue.
	 */
	public DocumentTextImagesRecognitionMode getImagesRecognitionMode() {
		return DocumentTextImagesRecognitionMode.forValue(_imagesRecognitionMode);
	}
	/** Indicates how the text should be extracted from the images on the document pages.        
	* @param value Indicates how the text should be extracted from the images on the document pages.        
	* Default is set to {@link belvira.document.DocumentTextImagesRecognitionMode#AUTO Auto}
	**/
	public void setImagesRecognitionMode(DocumentTextImagesRecognitionMode value) {
		// value must not be null, since getValue() is called on it.
		_imagesRecognitionMode = value.getValue();
	}

	/** Indicates if links should be automatically parsed when the document is loaded or not.        
	**/
	@JsonProperty("autoParseLinks")
	@SerializedName("autoParseLinks")
	@XmlElement(name="autoParseLinks")
	private boolean _autoParseLinks = true;
	public boolean getAutoParseLinks() {
		return _autoParseLinks;
	}
	/** Indicates if links should be automatically parsed when the document is loaded or not.        
	**/
	public void setAutoParseLinks(boolean value) {
		_autoParseLinks = value;
	}

	/** Indicates if bookmarks links are to be parsed when the document is loaded or not.        
	**/
	@JsonProperty("parseBookmarks")
	@SerializedName("parseBookmarks")
	@XmlElement(name="parseBookmarks")
	private boolean _parseBookmarks = true;
	public boolean getParseBookmarks() {
		return _parseBookmarks;
	}
	/** Indicates if bookmarks links are to be parsed when the document is loaded or not.        
	**/
	public void setParseBookmarks(boolean value) {
		_parseBookmarks = value;
	}

	/** Indicates if page links are to be parsed when the document is loaded or not.        
	**/
	@JsonProperty("parsePageLinks")
	@SerializedName("parsePageLinks")
	@XmlElement(name="parsePageLinks")
	private boolean _parsePageLinks = true;
	public boolean getParsePageLinks() {
		return _parsePageLinks;
	}
	/** Indicates if page links are to be parsed when the document is loaded or not.        
	**/
	public void setParsePageLinks(boolean value) {
		_parsePageLinks = value;
	}

	/** Indicates what elements of the document to store in the cache when the document is disposed.        
	* @return Indicates what elements of the document to store in the cache when the document is disposed.        
	* The default value is {@link belvira.document.DocumentCacheOptions#NONE None}        
	* You can specify any combination of {@link belvira.document.DocumentCacheOptions DocumentCacheOptions} flags.
	**/
	@JsonProperty("cacheOptions")
	@SerializedName("cacheOptions")
	@XmlElement(name="cacheOptions")
	private int _cacheOptions = DocumentCacheOptions.NONE.getValue();
	/**
	 * A bitwise combination of DocumentCacheOptions values; NONE is the default, and any int is
	 * stored unchecked.
	 */
	public int getCacheOptions() {
		return _cacheOptions;
	}
	/** Indicates what elements of the document to store in the cache when the document is disposed.        
	* @param value Indicates what elements of the document to store in the cache when the document is disposed.        
	* The default value is {@link belvira.document.DocumentCacheOptions#NONE None}        
	* You can specify any combination of {@link belvira.document.DocumentCacheOptions DocumentCacheOptions} flags.
	**/
	public void setCacheOptions(int value) {
		_cacheOptions = value;
	}


    /** The serialized document metadata.
    * @return The serialized document metadata.
    **/
	@JsonProperty("metadata")
	@SerializedName("metadata")
	@XmlElement(name="metadata")
	private String _metadata;
	public String getMetadata() {
		return _metadata;
	}
    /** The serialized document metadata.
    * @param value The serialized document metadata.
    **/
	public void setMetadata(String value) {
		_metadata = value;
	}


    /** Document attachments.
    **/
	@JsonProperty("attachments")
	@SerializedName("attachments")
	@XmlElement(name="attachments")
	private DocumentAttachment[] _attachments;
	/**
	 * The array is returned and stored as is, with no copy, so element changes made through it
	 * show up in this descriptor. It stays null until set.
	 */
	public DocumentAttachment[] getAttachments() {
		return _attachments;
	}
    /** Document attachments.
    **/
	public void setAttachments(DocumentAttachment[] value) {
		_attachments = value;
	}

    /** Document pages.
    **/
	@JsonProperty("pages")
	@SerializedName("pages")
	@XmlElement(name="pages")
	private DocumentPageDescriptor[] _pages;
	/**
	 * The array is passed through by reference, as with attachments, and stays null until set.
	 */
	public DocumentPageDescriptor[] getPages() {
		return _pages;
	}
    /** Document pages.
    **/
	public void setPages(DocumentPageDescriptor[] value) {
		_pages = value;
	}

    /** Document image viewer options
    **/
	@JsonProperty("viewOptions")
	@SerializedName("viewOptions")
	@XmlElement(name="viewOptions")
	private DocumentViewOptions _viewOptions;
	/**
	 * Stored and returned by reference; null until set.
	 */
	public DocumentViewOptions getViewOptions() {
		return _viewOptions;
	}
    /** Document image viewer options
    **/
	public void setViewOptions(DocumentViewOptions value) {
		_viewOptions = value;
	}


	/**
	 * The wire name comes from these annotation strings, as for every other field here, even
	 * though the field comes before its doc comment and accessors.
	 */
	@JsonProperty("redactionOptions")
	@SerializedName("redactionOptions")
	@XmlElement(name="redactionOptions")
	private DocumentRedactionOptions _redactionOptions;

	/** Gets or sets the document redaction options.
	* @return the document redaction options.
	**/
	public DocumentRedactionOptions getRedactionOptions() {
		return _redactionOptions;
	}

	/** Gets or sets the document redaction options.
	* @param options the document redaction options.
	**/
	public void setRedactionOptions(DocumentRedactionOptions options) {
		_redactionOptions = options;
	}

	/**
	 * Field initializers run on construction. A new descriptor therefore starts with
	 * autoDeleteFromCache, autoSaveToCache and autoDeleteAttachmentsFromCache true and
	 * autoDisposeDocuments false. Link, bookmark and page-link parsing are on, with 24 bits per
	 * pixel and a 128 by 128 thumbnail size. The string, array and option fields stay null. When a
	 * binder constructs through this constructor, a property missing from its input keeps that
	 * default.
	 */
	public DocumentDescriptor() {
		super();
	}
}
