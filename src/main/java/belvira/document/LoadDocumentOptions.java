/*
 * Holds the settings for loading a document as a mutable set of fields with plain getters and
 * setters. Jackson, Gson and JAXB are all pointed at the fields rather than the accessors, so each
 * annotated name is the wire name and the getters and setters play no part in serialization. The
 * transient fields hold live objects: a cache, a cache policy and a URI connecter. Java
 * serialization drops them, so they must be set again on the receiving side. clone builds a fresh
 * instance and copy overwrites every field on it, cloning the cache policy and redaction options
 * while sharing the other references.
 */
package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.net.URI;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.caching.CacheItemPolicy;
import belvira.caching.ObjectCache;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, creatorVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class LoadDocumentOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Does not call super.clone, so it works without Cloneable. The new instance starts with the
	 * field defaults and copy then replaces them, so a null cache policy here turns the copy's
	 * default policy into null as well.
	 */
	@Override
	public LoadDocumentOptions clone() {
		LoadDocumentOptions options = new LoadDocumentOptions();
		copy(options);
		return options;
	}

	/**
	 * Callable within the package to fill an existing target. It assigns all 21 instance fields,
	 * so the target keeps none of its prior state. The cache policy and redaction options are
	 * cloned, so later edits to the copy's versions don't reach this instance. The cache, URI
	 * connecter and annotations URI are shared references.
	 */
	void copy(LoadDocumentOptions options) {
		options._useCache = this._useCache;
		options._cache = this._cache;
		options._cachePolicy = this._cachePolicy != null ? this._cachePolicy.clone() : null;
		options._name = this._name;
		options._mimeType = this._mimeType;
		options._password = this._password;
		options._uriConnecter = this._uriConnecter;
		options._annotationsUri = this._annotationsUri;
		options._loadEmbeddedAnnotations = this._loadEmbeddedAnnotations;
		options._renderAnnotations = this._renderAnnotations;
		options._loadAttachmentsMode = this._loadAttachmentsMode;
		options._loadFormFieldsMode = this._loadFormFieldsMode;
		options._mayHaveDifferentPageSizes = this._mayHaveDifferentPageSizes;
		options._maximumImagePixelSize = this._maximumImagePixelSize;
		options._cacheOptions = this._cacheOptions;
		options._documentId = this._documentId;
		options._userToken = this._userToken;
		options._firstPageNumber = this._firstPageNumber;
		options._lastPageNumber = this._lastPageNumber;
		options._redactionOptions = this._redactionOptions != null ? this._redactionOptions.clone() : null;
		options._timeoutMilliseconds = this._timeoutMilliseconds;
	}

	@JsonProperty("useCache")
	@SerializedName("useCache")
	@XmlElement(name = "useCache")
	private boolean _useCache = true;

	public boolean getUseCache() {
		return _useCache;
	}

	public void setUseCache(boolean value) {
		_useCache = value;
	}

	/**
	 * Transient, so Java serialization skips it and a deserialized instance has a null cache until
	 * one is set.
	 */
	private transient ObjectCache _cache;

	public ObjectCache getCache() {
		return _cache;
	}

	public void setCache(ObjectCache value) {
		_cache = value;
	}

	/**
	 * Starts as a new policy rather than null. Java deserialization does not rerun the
	 * initializers of a Serializable class, so after deserializing this field is null.
	 */
	private transient CacheItemPolicy _cachePolicy = new CacheItemPolicy();

	public CacheItemPolicy getCachePolicy() {
		return _cachePolicy;
	}

	public void setCachePolicy(CacheItemPolicy value) {
		_cachePolicy = value;
	}

	@JsonProperty("name")
	@SerializedName("name")
	@XmlElement(name = "name")
	private String _name;

	public String getName() {
		return _name;
	}

	public void setName(String value) {
		_name = value;
	}

	@JsonProperty("mimeType")
	@SerializedName("mimeType")
	@XmlElement(name = "mimeType")
	private String _mimeType;

	public String getMimeType() {
		return _mimeType;
	}

	public void setMimeType(String value) {
		_mimeType = value;
	}

	@JsonProperty("password")
	@SerializedName("password")
	@XmlElement(name = "password")
	private String _password;

	public String getPassword() {
		return _password;
	}

	public void setPassword(String value) {
		_password = value;
	}

	/**
	 * Transient like the cache, and copy shares the same connecter object instead of duplicating
	 * it.
	 */
	private transient IURIConnecter _uriConnecter;

	public IURIConnecter getURIConnecter() {
		return _uriConnecter;
	}

	public void setURIConnecter(IURIConnecter value) {
		_uriConnecter = value;
	}

	@JsonProperty("annotationsUri")
	@SerializedName("annotationsUri")
	@XmlElement(name = "annotationsUri")
	private URI _annotationsUri;

	public URI getAnnotationsUri() {
		return _annotationsUri;
	}

	public void setAnnotationsUri(URI value) {
		_annotationsUri = value;
	}

	@JsonProperty("loadEmbeddedAnnotations")
	@SerializedName("loadEmbeddedAnnotations")
	@XmlElement(name = "loadEmbeddedAnnotations")
	private boolean _loadEmbeddedAnnotations = true;

	public boolean getLoadEmbeddedAnnotations() {
		return _loadEmbeddedAnnotations;
	}

	public void setLoadEmbeddedAnnotations(boolean value) {
		_loadEmbeddedAnnotations = value;
	}

	@JsonProperty("renderAnnotations")
	@SerializedName("renderAnnotations")
	@XmlElement(name = "renderAnnotations")
	private boolean _renderAnnotations = false;

	public boolean getRenderAnnotations() {
		return _renderAnnotations;
	}

	public void setRenderAnnotations(boolean value) {
		_renderAnnotations = value;
	}

	@JsonProperty("loadAttachmentsMode")
	@SerializedName("loadAttachmentsMode")
	@XmlElement(name = "loadAttachmentsMode")
	private int _loadAttachmentsMode;

	public DocumentLoadAttachmentsMode getLoadAttachmentsMode() {
		return DocumentLoadAttachmentsMode.forValue(_loadAttachmentsMode);
	}

	/**
	 * value.getValue() is called directly, so passing null throws NullPointerException.
	 */
	public void setLoadAttachmentsMode(DocumentLoadAttachmentsMode value) {
		_loadAttachmentsMode = value.getValue();
	}

	@JsonProperty("loadFormFieldsMode")
	@SerializedName("loadFormFieldsMode")
	@XmlElement(name = "loadFormFieldsMode")
	private int _loadFormFieldsMode = DocumentLoadFormFieldsMode.VIEW.getValue();

	/**
	 * Converts the stored int back to the enum on every call.
	 */
	public DocumentLoadFormFieldsMode getLoadFormFieldsMode() {
		return DocumentLoadFormFieldsMode.forValue(_loadFormFieldsMode);
	}

	public void setLoadFormFieldsMode(DocumentLoadFormFieldsMode value) {
		_loadFormFieldsMode = value.getValue();
	}

	@JsonProperty("mayHaveDifferentPageSizes")
	@SerializedName("mayHaveDifferentPageSizes")
	@XmlElement(name = "mayHaveDifferentPageSizes")
	private boolean _mayHaveDifferentPageSizes;

	public boolean getMayHaveDifferentPageSizes() {
		return _mayHaveDifferentPageSizes;
	}

	public void setMayHaveDifferentPageSizes(boolean value) {
		_mayHaveDifferentPageSizes = value;
	}

	@JsonProperty("maximumImagePixelSize")
	@SerializedName("maximumImagePixelSize")
	@XmlElement(name = "maximumImagePixelSize")
	private int _maximumImagePixelSize;

	public int getMaximumImagePixelSize() {
		return _maximumImagePixelSize;
	}

	public void setMaximumImagePixelSize(int value) {
		_maximumImagePixelSize = value;
	}

	@JsonProperty("cacheOptions")
	@SerializedName("cacheOptions")
	@XmlElement(name = "cacheOptions")
	private int _cacheOptions = DocumentCacheOptions.NONE.getValue();

	public int getCacheOptions() {
		return _cacheOptions;
	}

	public void setCacheOptions(int value) {
		_cacheOptions = value;
	}

	@JsonProperty("documentId")
	@SerializedName("documentId")
	@XmlElement(name = "documentId")
	private String _documentId;

	public String getDocumentId() {
		return _documentId;
	}

	public void setDocumentId(String value) {
		_documentId = value;
	}

	@JsonProperty("userToken")
	@SerializedName("userToken")
	@XmlElement(name = "userToken")
	private String _userToken;

	public String getUserToken() {
		return _userToken;
	}

	public void setUserToken(String value) {
		_userToken = value;
	}

	@JsonProperty("firstPageNumber")
	@SerializedName("firstPageNumber")
	@XmlElement(name = "firstPageNumber")
	private int _firstPageNumber;

	public int getFirstPageNumber() {
		return _firstPageNumber;
	}

	/**
	 * Accepts any int. Nothing here checks it against the last page number.
	 */
	public void setFirstPageNumber(int value) {
		_firstPageNumber = value;
	}

	@JsonProperty("lastPageNumber")
	@SerializedName("lastPageNumber")
	@XmlElement(name = "lastPageNumber")
	private int _lastPageNumber;

	public int getLastPageNumber() {
		return _lastPageNumber;
	}

	public void setLastPageNumber(int value) {
		_lastPageNumber = value;
	}

	@JsonProperty("redactionOptions")
	@SerializedName("redactionOptions")
	@XmlElement(name = "redactionOptions")
	private DocumentRedactionOptions _redactionOptions;

	public DocumentRedactionOptions getRedactionOptions() {
		return _redactionOptions;
	}

	public void setRedactionOptions(DocumentRedactionOptions options) {
		_redactionOptions = options;
	}

	@JsonProperty("timeoutMilliseconds")
	@SerializedName("timeoutMilliseconds")
	@XmlElement(name = "timeoutMilliseconds")
	private int _timeoutMilliseconds;

	public int getTimeoutMilliseconds() {
		return _timeoutMilliseconds;
	}

	public void setTimeoutMilliseconds(int value) {
		_timeoutMilliseconds = value;
	}
}
