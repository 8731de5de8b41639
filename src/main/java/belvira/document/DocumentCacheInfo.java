/*
 * Describes a document held in a cache: cache name, id, user token, state flags, name, MIME type
 * and its status, data lengths and page count. Every field is mapped to an underscore-free name
 * for Jackson, Gson and JAXB, and Jackson reads fields directly. The password, the end-upload flag
 * and the post-upload operations have package-private accessors, which limits Java access only.
 * Their fields carry the same annotations, so they are serialized like the rest.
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

// Information about a document stored in the cache.
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, creatorVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentCacheInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@JsonProperty("cacheName")
	@SerializedName("cacheName")
	@XmlElement(name = "cacheName")
	private String _cacheName;
	public String getCacheName() { return _cacheName; }
	public void setCacheName(String value) { _cacheName = value; }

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

	/**
	 * This flag is kept separately from the token. setUserToken does not change it, so callers set
	 * both.
	 */
	@JsonProperty("hasUserToken")
	@SerializedName("hasUserToken")
	@XmlElement(name = "hasUserToken")
	private boolean _hasUserToken;
	public boolean hasUserToken() { return _hasUserToken; }
	public void setHasUserToken(boolean value) { _hasUserToken = value; }

	/**
	 * Like the other boolean flags, this defaults to false when not set.
	 */
	@JsonProperty("isVirtual")
	@SerializedName("isVirtual")
	@XmlElement(name = "isVirtual")
	private boolean _isVirtual;
	public boolean isVirtual() { return _isVirtual; }
	public void setVirtual(boolean value) { _isVirtual = value; }

	@JsonProperty("isLoaded")
	@SerializedName("isLoaded")
	@XmlElement(name = "isLoaded")
	private boolean _isLoaded;
	public boolean isLoaded() { return _isLoaded; }
	public void setLoaded(boolean value) { _isLoaded = value; }

	@JsonProperty("hasAnnotations")
	@SerializedName("hasAnnotations")
	@XmlElement(name = "hasAnnotations")
	private boolean _hasAnnotations;
	public boolean hasAnnotations() { return _hasAnnotations; }
	public void setHasAnnotations(boolean value) { _hasAnnotations = value; }

	@JsonProperty("name")
	@SerializedName("name")
	@XmlElement(name = "name")
	private String _name;
	public String getName() { return _name; }
	public void setName(String value) { _name = value; }

	@JsonProperty("mimeType")
	@SerializedName("mimeType")
	@XmlElement(name = "mimeType")
	private String _mimeType;
	public String getMimeType() { return _mimeType; }
	public void setMimeType(String value) { _mimeType = value; }

	/**
	 * Stored as the enum's int value. The getter maps it back with
	 * DocumentMimeTypeStatus.forValue, and the setter throws NullPointerException on null.
	 */
	@JsonProperty("mimeTypeStatus")
	@SerializedName("mimeTypeStatus")
	@XmlElement(name = "mimeTypeStatus")
	private int _mimeTypeStatus;
	public DocumentMimeTypeStatus getMimeTypeStatus() { return DocumentMimeTypeStatus.forValue(_mimeTypeStatus); }
	public void setMimeTypeStatus(DocumentMimeTypeStatus value) { _mimeTypeStatus = value.getValue(); }

	/**
	 * Both lengths default to 0.
	 */
	@JsonProperty("documentDataLength")
	@SerializedName("documentDataLength")
	@XmlElement(name = "documentDataLength")
	private long _documentDataLength;
	public long getDocumentDataLength() { return _documentDataLength; }
	public void setDocumentDataLength(long value) { _documentDataLength = value; }

	@JsonProperty("annotationsDataLength")
	@SerializedName("annotationsDataLength")
	@XmlElement(name = "annotationsDataLength")
	private long _annotationsDataLength;
	public long getAnnotationsDataLength() { return _annotationsDataLength; }
	public void setAnnotationsDataLength(long value) { _annotationsDataLength = value; }

	/**
	 * Defaults to 0 when not set.
	 */
	@JsonProperty("pageCount")
	@SerializedName("pageCount")
	@XmlElement(name = "pageCount")
	private int _pageCount;
	public int getPageCount() { return _pageCount; }
	public void setPageCount(int value) { _pageCount = value; }

	@JsonProperty("password")
	@SerializedName("password")
	@XmlElement(name = "password")
	private String _password;
	/**
	 * Package-private, so code outside this package cannot read or set it, although serializers
	 * still see the field.
	 */
	String getPassword() { return _password; }
	void setPassword(String value) { _password = value; }

	@JsonProperty("isEndUploadCalled")
	@SerializedName("isEndUploadCalled")
	@XmlElement(name = "isEndUploadCalled")
	private boolean _isEndUploadCalled;
	/**
	 * Package-private flag read and written only within this package.
	 */
	boolean isEndUploadCalled() { return _isEndUploadCalled; }
	void setEndUploadCalled(boolean value) { _isEndUploadCalled = value; }

	/**
	 * Initialized to an empty HashMap with no setter. The getter returns this live map, so package
	 * code adds entries in place.
	 */
	@JsonProperty("postUploadOperations")
	@SerializedName("postUploadOperations")
	@XmlElement(name = "postUploadOperations")
	private Map<String, String> _postUploadOperations = new HashMap<String, String>();
	Map<String, String> getPostUploadOperations() { return _postUploadOperations; }

	@JsonProperty("isUsingMemoryCache")
	@SerializedName("isUsingMemoryCache")
	@XmlElement(name = "isUsingMemoryCache")
	private boolean _isUsingMemoryCache;
	/**
	 * Public, unlike the upload-related members above it.
	 */
	public boolean isUsingMemoryCache() { return _isUsingMemoryCache; }
	public void setUsingMemoryCache(boolean value) { _isUsingMemoryCache = value; }
}
