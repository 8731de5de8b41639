package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Only fields are serialized, under the names in the annotations. Renaming a Java field does not
 * change the JSON or XML names.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, creatorVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
/**
 * Represents a single item of a document's modification history.
 */
public class DocumentHistoryItem implements Serializable {
	private static final long serialVersionUID = 1L;

	@JsonProperty("userId")
	@SerializedName("userId")
	@XmlElement(name="userId")
	private String _userId;

	@JsonProperty("timestamp")
	@SerializedName("timestamp")
	@XmlElement(name = "timestamp")
	private String _timestamp;

	@JsonProperty("comment")
	@SerializedName("comment")
	@XmlElement(name = "comment")
	private String _comment;

	/**
	 * The modification type is stored as its int code, and getModifyType maps it back. An unknown
	 * code yields null.
	 */
	@JsonProperty("modifyType")
	@SerializedName("modifyType")
	@XmlElement(name = "modifyType")
	private int _modifyType;

	/**
	 * Meaningful only for page changes. It stays 0 otherwise.
	 */
	@JsonProperty("pageNumber")
	@SerializedName("pageNumber")
	@XmlElement(name = "pageNumber")
	private int _pageNumber;

	/**
	 * The user ID of whoever made this modification.
	 * 
	 * @return UserId
	 */
	public String getUserId() {
		return _userId;
	}

	/**
	 * Set the user ID
	 * 
	 * @param value
	 *            The user ID to set
	 */
	public void setUserId(String value) {
		_userId = value;
	}

	/**
	 * The date and time when the modification occurred.
	 * 
	 * @return Date and time
	 */
	public String getTimestamp() {
		return _timestamp;
	}

	/**
	 * Set the date and time for this object
	 * 
	 * @param value
	 *            The timestamp to set
	 */
	public void setTimestamp(String value) {
		_timestamp = value;
	}

	/**
	 * Comment that goes with the change tracked here. This is not set by the BELVIRA API.
	 * 
	 * @return Comment
	 */
	public String getComment() {
		return _comment;
	}

	/**
	 * Set the comment for this object
	 * 
	 * @param value
	 *            The comment to set
	 */
	public void setComment(String value) {
		_comment = value;
	}

	/**
	 * Get the document history modification type. Identifies the type of modification, such as
	 * changing the pages, annotating a page, etc.
	 * 
	 * @return The document history modification type
	 */
	public DocumentHistoryModifyType getModifyType() {
		return DocumentHistoryModifyType.forValue(_modifyType);
	}

	/**
	 * Set the document history modification type
	 * 
	 * @param value
	 *            The DocumentHistoryModifyType to set
	 */
	public void setModifyType(DocumentHistoryModifyType value) {
		// The value must not be null.
		_modifyType = value.getValue();
	}

	/**
	 * If this is a page change, this number indicates which page was changed.
	 * 
	 * @return Page number
	 */
	public int getPageNumber() {
		return _pageNumber;
	}

	/**
	 * Set the page number
	 * 
	 * @param value
	 *            The page number to set
	 */
	public void setPageNumber(int value) {
		_pageNumber = value;
	}

}
