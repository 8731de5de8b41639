/*
 * Holds one attachment's descriptive data: number, linked document id, file and display names,
 * length, MIME type, embedded flag and free-form string metadata. Jackson is limited to fields, so
 * the accessors play no part in JSON. Each field is mapped to the same underscore-free property
 * name for Jackson, Gson and JAXB. DocumentAttachments.createAttachmentStream reads documentId,
 * fileLength and isEmbedded to decide where the bytes come from.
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

// Describes an attachment of a document; carries only metadata, not the
// attachment bytes.
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, creatorVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentAttachment implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The underscore prefix is dropped in JSON, Gson and XML, so renaming the field does not
	 * change the wire name while the annotations stay.
	 */
	@JsonProperty("attachmentNumber")
	@SerializedName("attachmentNumber")
	@XmlElement(name = "attachmentNumber")
	private int _attachmentNumber;
	public int getAttachmentNumber() { return _attachmentNumber; }
	public void setAttachmentNumber(int value) { _attachmentNumber = value; }

	/**
	 * When non-empty and that document is present in the cache, createAttachmentStream downloads
	 * from the cache under this id and ignores the embedded flag.
	 */
	@JsonProperty("documentId")
	@SerializedName("documentId")
	@XmlElement(name = "documentId")
	private String _documentId;
	public String getDocumentId() { return _documentId; }
	public void setDocumentId(String value) { _documentId = value; }

	@JsonProperty("fileName")
	@SerializedName("fileName")
	@XmlElement(name = "fileName")
	private String _fileName;
	public String getFileName() { return _fileName; }
	public void setFileName(String value) { _fileName = value; }

	@JsonProperty("displayName")
	@SerializedName("displayName")
	@XmlElement(name = "displayName")
	private String _displayName;
	public String getDisplayName() { return _displayName; }
	public void setDisplayName(String value) { _displayName = value; }

	/**
	 * Passed as the download length when the attachment is read from a cached document.
	 */
	@JsonProperty("fileLength")
	@SerializedName("fileLength")
	@XmlElement(name = "fileLength")
	private long _fileLength;
	public long getFileLength() { return _fileLength; }
	public void setFileLength(long value) { _fileLength = value; }

	@JsonProperty("mimeType")
	@SerializedName("mimeType")
	@XmlElement(name = "mimeType")
	private String _mimeType;
	public String getMimeType() { return _mimeType; }
	public void setMimeType(String value) { _mimeType = value; }

	/**
	 * Consulted by createAttachmentStream only when the documentId path does not apply.
	 */
	@JsonProperty("isEmbedded")
	@SerializedName("isEmbedded")
	@XmlElement(name = "isEmbedded")
	private boolean _isEmbedded;
	/**
	 * The JSON name "isEmbedded" comes from the field annotation, not from this getter, because
	 * getter detection is turned off.
	 */
	public boolean isEmbedded() { return _isEmbedded; }
	public void setEmbedded(boolean value) { _isEmbedded = value; }

	/**
	 * Declared as HashMap so deserializers build that type. There is no setter, and the getter
	 * returns this live map, so callers edit it in place.
	 */
	@JsonProperty("metadata")
	@SerializedName("metadata")
	@XmlElement(name = "metadata")
	private HashMap<String, String> _metadata = new HashMap<String, String>();
	public Map<String, String> getMetadata() { return _metadata; }

	/**
	 * Builds a new instance instead of calling Object.clone. Strings are shared, which is harmless
	 * because they are immutable. The metadata entries go into the clone's own map, so a later put
	 * on either copy does not affect the other.
	 */
	@Override
	public DocumentAttachment clone() {
		DocumentAttachment res = new DocumentAttachment();
		res._attachmentNumber = _attachmentNumber;
		res._documentId = _documentId;
		res._fileName = _fileName;
		res._displayName = _displayName;
		res._fileLength = _fileLength;
		res._mimeType = _mimeType;
		res._isEmbedded = _isEmbedded;
		for (Map.Entry<String, String> iter : _metadata.entrySet()) {
			res._metadata.put(iter.getKey(), iter.getValue());
		}
		return res;
	}
}
