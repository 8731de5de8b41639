/*
 * Holds options for saving an attachment: an attachment number, a flag for updating its document
 * id, and nested upload options. The serializers read the fields directly. clone gives a copy
 * whose nested upload options are themselves cloned, so the two instances can be changed
 * independently at that level. The exception is the cache object, which the nested clone still
 * shares.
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

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, creatorVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class SaveAttachmentToCacheOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	@JsonProperty("attachmentNumber")
	@SerializedName("attachmentNumber")
	@XmlElement(name = "attachmentNumber")
	private int _attachmentNumber;

	public int getAttachmentNumber() {
		return _attachmentNumber;
	}

	public void setAttachmentNumber(int value) {
		_attachmentNumber = value;
	}

	@JsonProperty("updateAttachmentDocumentId")
	@SerializedName("updateAttachmentDocumentId")
	@XmlElement(name = "updateAttachmentDocumentId")
	private boolean _updateAttachmentDocumentId = true;

	public boolean getUpdateAttachmentDocumentId() {
		return _updateAttachmentDocumentId;
	}

	public void setUpdateAttachmentDocumentId(boolean value) {
		_updateAttachmentDocumentId = value;
	}

	@JsonProperty("uploadDocumentOptions")
	@SerializedName("uploadDocumentOptions")
	@XmlElement(name = "uploadDocumentOptions")
	private UploadDocumentOptions _uploadDocumentOptions = new UploadDocumentOptions();

	public UploadDocumentOptions getUploadDocumentOptions() {
		return _uploadDocumentOptions;
	}

	public void setUploadDocumentOptions(UploadDocumentOptions value) {
		_uploadDocumentOptions = value;
	}

	@Override
	public SaveAttachmentToCacheOptions clone() {
		SaveAttachmentToCacheOptions options = new SaveAttachmentToCacheOptions();
		copy(options);
		return options;
	}

	/**
	 * Deep-copies the nested options through UploadDocumentOptions.clone. That gives the copy its
	 * own post-upload map and cache policy.
	 */
	void copy(SaveAttachmentToCacheOptions options) {
		options._attachmentNumber = this._attachmentNumber;
		options._updateAttachmentDocumentId = this._updateAttachmentDocumentId;
		options._uploadDocumentOptions = this._uploadDocumentOptions != null ? this._uploadDocumentOptions.clone() : null;
	}
}
