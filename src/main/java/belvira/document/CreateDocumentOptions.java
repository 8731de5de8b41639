/*
 * Gathers the options for creating a document: whether and which cache to use with its item
 * policy, the MIME type, document id, user token, descriptor, user id and whether history updates
 * automatically. Fields carry matching names for Jackson, Gson and JAXB, while the cache and its
 * policy are transient and live only in memory.
 */
package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.caching.CacheItemPolicy;
import belvira.caching.ObjectCache;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, creatorVisibility = Visibility.NONE)
public class CreateDocumentOptions implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Caching is on by default; the cache object itself is set separately.
	 */
	@JsonProperty("useCache")
	@SerializedName("useCache")
	@XmlElement(name="useCache")
	private boolean _useCache = true;
	public boolean getUseCache() { return _useCache; }
	public void setUseCache(boolean value) {_useCache = value;}
	
	/**
	 * transient keeps the cache out of Java serialization, and Gson and JAXB field access also
	 * skip transient fields, so it is null after deserialization.
	 */
	private transient ObjectCache _cache;
	public ObjectCache getCache() {return _cache; }
	public void setCache(ObjectCache value) {_cache = value;}

	/**
	 * Also transient; a new instance gets a fresh CacheItemPolicy, but one restored by Java
	 * serialization has this field null.
	 */
	private transient CacheItemPolicy _cachePolicy = new CacheItemPolicy();
	public CacheItemPolicy getCachePolicy() { return _cachePolicy; }
	public void setCachePolicy(CacheItemPolicy value){ _cachePolicy = value; }

	/**
	 * Left null unless set; no default MIME type is chosen here.
	 */
	@JsonProperty("mimeType")
	@SerializedName("mimeType")
	@XmlElement(name = "mimeType")
	private String _mimeType;
	public String getMimeType() { return _mimeType; }
	public void setMimeType(String value) { _mimeType = value; }
	
	@JsonProperty("documentId")
	@SerializedName("documentId")
	@XmlElement(name = "documentId")
	private String _documentId;
	public String getDocumentId() { return _documentId; }
	public void setDocumentId(String value) { _documentId = value; }
	
	@JsonProperty("userToken")
	@SerializedName("userToken")
	@XmlElement(name = "userToken")
	private String _userToken;
	public String getUserToken() { return _userToken; }
	public void setUserToken(String value) { _userToken = value; }
		
	@JsonProperty("descriptor")
	@SerializedName("descriptor")
	@XmlElement(name = "descriptor")
	private DocumentDescriptor _descriptor;
	public DocumentDescriptor getDescriptor() { return _descriptor; }
	public void setDescriptor(DocumentDescriptor value) { _descriptor = value; }
	
	@JsonProperty("userId")
	@SerializedName("userId")
	@XmlElement(name = "userId")
	private String _userId;
	public String getUserId() { return _userId; }
	public void setUserId(String value) { _userId = value; }
	
	/**
	 * Defaults to false, so automatic history updates must be asked for.
	 */
	@JsonProperty("autoUpdateHistory")
	@SerializedName("autoUpdateHistory")
	@XmlElement(name = "autoUpdateHistory")
	private boolean _autoUpdateHistory;
	public boolean getAutoUpdateHistory() { return _autoUpdateHistory; }
	public void setAutoUpdateHistory(boolean value) { _autoUpdateHistory = value; }
	
}
