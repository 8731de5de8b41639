/*
 * Carries a cache plus a document id and user token, where only the two strings are serialized.
 * The serializers bind fields, as in the other option classes. clone builds a new instance and
 * copy fills it field by field.
 */
package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.caching.ObjectCache;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, creatorVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class LoadFromCacheOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so Java serialization drops it and it must be set again after deserializing.
	 */
	private transient ObjectCache _cache;

	public ObjectCache getCache() {
		return _cache;
	}

	public void setCache(ObjectCache value) {
		_cache = value;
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

	/**
	 * Builds through the no-arg constructor plus copy rather than super.clone.
	 */
	@Override
	public LoadFromCacheOptions clone() {
		LoadFromCacheOptions options = new LoadFromCacheOptions();
		copy(options);
		return options;
	}

	/**
	 * Copies all three fields. The cache ends up as the same object in both instances, not a
	 * duplicate.
	 */
	void copy(LoadFromCacheOptions options) {
		options._cache = _cache;
		options._documentId = _documentId;
		options._userToken = _userToken;
	}
}
