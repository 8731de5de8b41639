/*
 * Holds the parameters of one ranged download of a stored document: the document ID and user
 * token, the byte offset and length to read, and where the bytes go, either into an array at a
 * given index or into a stream. The cache and stream are transient, so Java serialization leaves
 * them out. The other fields are read and written by field access under their annotated names.
 * clone copies each field one to one.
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

import belvira.ILeadStream;
import belvira.caching.ObjectCache;

/**
 * Download document options.
 * 
 */
@JsonAutoDetect(fieldVisibility=Visibility.ANY, creatorVisibility=Visibility.NONE, getterVisibility=Visibility.NONE, isGetterVisibility=Visibility.NONE, setterVisibility=Visibility.NONE)
@XmlAccessorType (XmlAccessType.FIELD)
@XmlRootElement
public class DownloadDocumentOptions implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**** Properties ****/
	
	private transient ObjectCache _cache;
	/**
	 * The cache to use.
	 * 
	 */
	public ObjectCache getCache() {
		return _cache;
	}

	public void setCache(ObjectCache value) {
		_cache = value;
	}
	
	@SerializedName("documentId")
	@JsonProperty("documentId")
	@XmlElement(name="documentId")
	private String _documentId;
	
	/**
	 * Document Id
	 * 
	 */
	public String getDocumentId() {
		return _documentId;
	}

	public void setDocumentId(String value) {
		_documentId = value;
	}
	
	@SerializedName("userToken")
	@JsonProperty("userToken")
	@XmlElement(name="userToken")
	private String _userToken;
	
	/**
	 * User Token
	 * 
	 */
	public String getUserToken() {
		return _userToken;
	}

	public void setUserToken(String value) {
		_userToken = value;
	}	
	
	// Byte position in the document where the download starts; a long, unlike dataOffset, which
	// indexes a Java array and so is an int.
	@SerializedName("offset")
	@JsonProperty("offset")
	@XmlElement(name="offset")
	private long _offset;
	
	/**
	 * Download offset.
	 * 
	 */
	public long getOffset() {
		return _offset;
	}

	public void setOffset(long value) {
		_offset = value;
	}	
	
	@SerializedName("data")
	@JsonProperty("data")
	@XmlElement(name="data")
	private byte[] _data;
	
	/**
	 * Buffer for the downloaded data.
	 * 
	 */
	public byte[] getData() {
		return _data;
	}

	public void setData(byte[] value) {
		_data = value;
	}
	
	// Index in data where the first downloaded byte goes; with a 100-byte data array and
	// dataOffset 40, 60 bytes fit after it.
	@SerializedName("dataOffset")
	@JsonProperty("dataOffset")
	@XmlElement(name="dataOffset")
	private int _dataOffset;
	
	/**
	 * Offset in data where to put the downloaded data.
	 * 
	 */
	public int getDataOffset() {
		return _dataOffset;
	}

	public void setDataOffset(int value) {
		_dataOffset = value;
	}
	
	@SerializedName("length")
	@JsonProperty("length")
	@XmlElement(name="length")
	private long _length;
	
	/**
	 * Number of bytes to download.
	 * 
	 */
	public long getLength() {
		return _length;
	}

	public void setLength(long value) {
		_length = value;
	}
	
	// Transient like the cache, so a deserialized instance has no stream until one is set again.
	private transient ILeadStream _stream;
	
	public ILeadStream getStream() {
		return _stream;
	}

	public void setStream(ILeadStream value) {
		_stream = value;
	}		

	/**** Methods ****/

	@Override
	public DownloadDocumentOptions clone() {
		// Fills a fresh instance through copy, so a field left out of copy is also lost from
		// clones.
		DownloadDocumentOptions dest = new DownloadDocumentOptions();
		copy(dest);
		return dest;
	}

	// Shallow: the clone shares the same cache, data array and stream objects, so bytes written
	// into either one's data are seen by both.
	void copy(DownloadDocumentOptions dest) {
		dest._cache = _cache;
		dest._documentId = _documentId;
		dest._userToken = _userToken;
		dest._offset = _offset;
		dest._data = _data;
		dest._dataOffset = _dataOffset;
		dest._length = _length;
		dest._stream = _stream;
	}
}
