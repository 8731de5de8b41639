package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.LeadRectD;

/**
 * Only fields are serialized, under the annotated names. Getters and setters are ignored.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, creatorVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
/**
 * Represents linked information about a page
 */
public class DocumentLink implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a copy of this object
	 */
	@Override
	public DocumentLink clone() {
		// Bounds and target are copied deeply. The value string is shared as is.
		DocumentLink res = new DocumentLink();

		res._bounds = _bounds.clone();
		res._linkType = _linkType;
		res._value = _value;
		// The target can be null after setTarget(null), and the copy keeps it null. The bounds are
		// never null, because setBounds replaces null with an empty rectangle.
		res._target = _target != null ? _target.clone() : null;
		return res;
	}

	@JsonProperty("bounds")
	@SerializedName("bounds")
	@XmlElement(name = "bounds")
	private LeadRectD _bounds = new LeadRectD(0, 0, 0, 0);

	/**
	 * Gets the current bounds of the link.
	 * 
	 * @return A LeadRectD object containing the bounding rectangle of the link.
	 */
	public LeadRectD getBounds() {
		// Returns a copy, so changes must go through setBounds.
		return _bounds.clone();
	}

	/**
	 * Sets the current bounds of the link.
	 * 
	 * @param value
	 *            A LeadRectD object containing the bounding rectangle of the link.
	 */
	public void setBounds(LeadRectD value) {
		_bounds = (value != null) ? value.clone() : LeadRectD.getEmpty();
	}

	@JsonProperty("linkType")
	@SerializedName("linkType")
	@XmlElement(name = "linkType")
	private int _linkType;

	/**
	 * Gets the link type. Based on this value, either the Value property or the Target property contains information about the link.
	 * 
	 * @return One of the DocumentLinkType values indicating how the link target is specified.
	 */
	public DocumentLinkType getLinkType() {
		// Returns null if the stored code matches no link type.
		return DocumentLinkType.forValue(_linkType);
	}

	/**
	 * Sets the link type. Based on this value, either the Value property or the Target property contains information about the link.
	 * 
	 * @param value
	 *            One of the DocumentLinkType values indicating how the link target is specified.
	 */
	public void setLinkType(DocumentLinkType value) {
		// The value must not be null.
		_linkType = value.getValue();
	}

	@JsonProperty("value")
	@SerializedName("value")
	@XmlElement(name = "value")
	private String _value;

	/**
	 * Gets the link target as a string value. This property is only used when the LinkType property is set to VALUE.
	 * 
	 * @return Link target as a string value.
	 */
	public String getValue() {
		return _value;
	}

	/**
	 * Sets the link target as a string value. This property is only used when the LinkType property is set to VALUE.
	 * 
	 * @param value
	 *            Link target as a string value.
	 */
	public void setValue(String value) {
		_value = value;
	}

	@JsonProperty("target")
	@SerializedName("target")
	@XmlElement(name = "target")
	private DocumentLinkTarget _target = new DocumentLinkTarget();

	/**
	 * Gets the target location of the link as a DocumentLinkTarget object. This property is only used when the LinkType property is set to TARGET_PAGE.
	 * 
	 * @return A DocumentLinkTarget object containing the target location of the link.
	 */
	public DocumentLinkTarget getTarget() {
		// Unlike the bounds, this returns the live object, so edits to it change this link.
		return _target;
	}

	/**
	 * Sets the target location of the link as a DocumentLinkTarget object. This property is only used when the LinkType property is set to TARGET_PAGE.
	 * 
	 * @param value
	 *            A DocumentLinkTarget object containing the target location of the link.
	 */
	public void setTarget(DocumentLinkTarget value) {
		// Stores the reference as given, with null allowed.
		_target = value;
	}
}
