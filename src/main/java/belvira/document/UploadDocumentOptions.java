/*
 * Holds upload settings: identity strings, a data length and page count, a streaming flag, a
 * password, and a string-to-string map of post-upload operations. As in the sibling option
 * classes, the serializers bind fields directly. The transient cache and cache policy stay out of
 * Java serialization. clone creates a fresh instance and copy overwrites it, cloning the cache
 * policy and copying the map entries so the clone owns its own map.
 */
package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.caching.CacheItemPolicy;
import belvira.caching.ObjectCache;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, creatorVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class UploadDocumentOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public UploadDocumentOptions clone() {
		UploadDocumentOptions options = new UploadDocumentOptions();
		copy(options);
		return options;
	}

	/**
	 * Assigns every field of the target. Called on an existing instance, it replaces that
	 * instance's state rather than merging into it. Only the cache is shared between the two.
	 */
	void copy(UploadDocumentOptions options) {
		options._cache = _cache;
		options._cachePolicy = _cachePolicy != null ? _cachePolicy.clone() : null;
		options._documentId = _documentId;
		options._userToken = _userToken;
		options._name = _name;
		options._mimeType = _mimeType;
		options._documentDataLength = _documentDataLength;
		options._pageCount = _pageCount;
		options._enableStreaming = _enableStreaming;
		options._password = _password;

		// Clearing first makes the target map hold exactly this instance's entries; without it,
		// keys present only in the target would survive. The target's map object itself is kept,
		// so anyone holding it from getPostUploadOperations sees the new contents.
		options._postUploadOperations.clear();
		// Keys and values are immutable Strings, so copying the entries leaves the two maps fully
		// independent.
		for (Map.Entry<String, String> iter : this._postUploadOperations.entrySet()) {
			options._postUploadOperations.put(iter.getKey(), iter.getValue());
		}
	}

	private transient ObjectCache _cache;

	public ObjectCache getCache() {
		return _cache;
	}

	public void setCache(ObjectCache value) {
		_cache = value;
	}

	/**
	 * Starts as a new policy. Because it is transient, it is null after Java deserialization,
	 * since the initializers are not rerun.
	 */
	private transient CacheItemPolicy _cachePolicy = new CacheItemPolicy();

	public CacheItemPolicy getCachePolicy() {
		return _cachePolicy;
	}

	public void setCachePolicy(CacheItemPolicy value) {
		_cachePolicy = value;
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

	@JsonProperty("documentDataLength")
	@SerializedName("documentDataLength")
	@XmlElement(name = "documentDataLength")
	private long _documentDataLength;

	public long getDocumentDataLength() {
		return _documentDataLength;
	}

	public void setDocumentDataLength(long value) {
		_documentDataLength = value;
	}

	@JsonProperty("pageCount")
	@SerializedName("pageCount")
	@XmlElement(name = "pageCount")
	private int _pageCount;

	public int getPageCount() {
		return _pageCount;
	}

	public void setPageCount(int value) {
		_pageCount = value;
	}

	@JsonProperty("enableStreaming")
	@SerializedName("enableStreaming")
	@XmlElement(name = "enableStreaming")
	private boolean _enableStreaming;

	public boolean getEnableStreaming() {
		return _enableStreaming;
	}

	public void setEnableStreaming(boolean value) {
		_enableStreaming = value;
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

	@JsonProperty("postUploadOperations")
	@SerializedName("postUploadOperations")
	@XmlElement(name = "postUploadOperations")
	private Map<String, String> _postUploadOperations = new HashMap<String, String>();

	/**
	 * Returns the internal map itself, not a copy, so puts and removes through it change this
	 * instance.
	 */
	public Map<String, String> getPostUploadOperations() {
		return _postUploadOperations;
	}
}
