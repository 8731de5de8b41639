/*
 * Describes which attachment of a document to load and how: the attachment number, whether to
 * update the attachment's document ID, and the LoadDocumentOptions used to load the attachment
 * itself. Fields are read and written by field access under their annotated names.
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

/**
 * Attachment load options.
 * 
 */
@JsonAutoDetect(fieldVisibility=Visibility.ANY, creatorVisibility=Visibility.NONE, getterVisibility=Visibility.NONE, isGetterVisibility=Visibility.NONE, setterVisibility=Visibility.NONE)
@XmlAccessorType (XmlAccessType.FIELD)
@XmlRootElement
public class LoadAttachmentOptions implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**** Properties ****/
	
	@SerializedName("attachmentNumber")
	@JsonProperty("attachmentNumber")
	@XmlElement(name="attachmentNumber")
	private int _attachmentNumber;
	
	/**
	 * Attachment number to load.
	 * 
	 */
	public int getAttachmentNumber() {
		return _attachmentNumber;
	}

	public void setAttachmentNumber(int value) {
		_attachmentNumber = value;
	}
	
	@SerializedName("updateAttachmentDocumentId")
	@JsonProperty("updateAttachmentDocumentId")
	@XmlElement(name="updateAttachmentDocumentId")
	private boolean _updateAttachmentDocumentId = true;
	
	/**
	 * true to update the attachment document ID.
	 * 
	 */
	public boolean getUpdateAttachmentDocumentId() {
		return _updateAttachmentDocumentId;
	}

	public void setUpdateAttachmentDocumentId(boolean value) {
		_updateAttachmentDocumentId = value;
	}
	
	// Starts as a new instance; the setter stores the given reference as is and accepts null,
	// which copy handles.
	@SerializedName("loadDocumentOptions")
	@JsonProperty("loadDocumentOptions")
	@XmlElement(name="loadDocumentOptions")
	private LoadDocumentOptions _loadDocumentOptions = new LoadDocumentOptions();
	
	/**
	 * Load document options for loading the attachment.
	 * 
	 */
	public LoadDocumentOptions getLoadDocumentOptions() {
		return _loadDocumentOptions;
	}

	public void setLoadDocumentOptions(LoadDocumentOptions value) {
		_loadDocumentOptions = value;
	}
	
	/**** Methods ****/
	
	@Override
	public LoadAttachmentOptions clone() {
		// Fills a fresh instance through copy, so a field left out of copy is also lost from
		// clones.
		LoadAttachmentOptions dest = new LoadAttachmentOptions();
		copy(dest);
		return dest;
	}

	// The two plain values are copied directly, but the nested load options are cloned, so
	// changing the clone's options does not touch this instance's. A null there stays null.
	void copy(LoadAttachmentOptions dest) {
		dest._attachmentNumber = _attachmentNumber;
		dest._updateAttachmentDocumentId = _updateAttachmentDocumentId;
		dest._loadDocumentOptions = _loadDocumentOptions != null ? _loadDocumentOptions.clone() : null;
	}	
}
