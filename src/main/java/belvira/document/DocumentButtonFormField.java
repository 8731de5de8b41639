/*
 * Form field for check boxes and radio buttons. It adds a label value, a checked state and a
 * button type to DocumentFormField. The constructor is private, so instances come only from
 * internalCreate or clone. Only the checked state has a public setter, and it raises
 * onValueChanged when the value actually changes.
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

// Button form field (check boxes, radio buttons).
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, creatorVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentButtonFormField extends DocumentFormField implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The button type is kept as a plain int. internalSetButtonType does not check it against
	 * these two values.
	 */
	public static final int BUTTON_TYPE_CHECK_BOX = 0;
	public static final int BUTTON_TYPE_RADIO_BUTTON = 1;

	@JsonProperty("labelValue")
	@SerializedName("labelValue")
	@XmlElement(name = "labelValue")
	private String _labelValue;

	@JsonProperty("isChecked")
	@SerializedName("isChecked")
	@XmlElement(name = "isChecked")
	private boolean _isChecked;

	@JsonProperty("buttonType")
	@SerializedName("buttonType")
	@XmlElement(name = "buttonType")
	private int _buttonType = BUTTON_TYPE_CHECK_BOX;

	private DocumentButtonFormField() {
	}

	public static DocumentButtonFormField internalCreate() {
		return new DocumentButtonFormField();
	}

	@Override
	public DocumentFormField clone() {
		// Base-class properties are copied by internalCloneProperties. The new instance starts
		// unchecked, so cloning a checked field calls setChecked(true) on a real change and raises
		// onValueChanged on the clone.
		DocumentButtonFormField res = new DocumentButtonFormField();
		internalCloneProperties(res);

		res.internalSetLabelValue(getLabelValue());
		res.setChecked(isChecked());
		res.internalSetButtonType(getButtonType());
		return res;
	}

	public String getLabelValue() {
		return _labelValue;
	}

	public void internalSetLabelValue(String value) {
		_labelValue = value;
	}

	public boolean isChecked() {
		return _isChecked;
	}

	public void setChecked(boolean value) {
		// Setting the current value again is a no-op and sends no notification.
		if (_isChecked != value) {
			_isChecked = value;
			onValueChanged();
		}
	}

	public int getButtonType() {
		return _buttonType;
	}

	public void internalSetButtonType(int value) {
		_buttonType = value;
	}
}
