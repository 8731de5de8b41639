/*
 * A text form field that adds its value, max length, multiline, password, comb and content-type
 * data to the DocumentFormField base. Only setValue raises a change notification; the internalSet
 * methods assign fields silently. Instances come from internalCreate or clone, which start from
 * the constructor defaults.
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

import belvira.internal.StringHelper;

@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE, creatorVisibility = Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentTextFormField extends DocumentFormField implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Codes stored in _contentType; a new field starts as CONTENT_TYPE_UNRESTRAINED.
	 */
	public final static int CONTENT_TYPE_UNRESTRAINED = 0;
	public final static int CONTENT_TYPE_CUSTOM = 1;
	public final static int CONTENT_TYPE_NUMBER = 2;
	public final static int CONTENT_TYPE_DATE = 3;
	public final static int CONTENT_TYPE_TIME = 4;

	/**
	 * Copies the base properties through internalCloneProperties, then this class's six fields.
	 * The value goes through setValue, so the copy may fire onValueChanged.
	 */
	@Override
	public DocumentFormField clone() {
		DocumentTextFormField res = new DocumentTextFormField();
		internalCloneProperties(res);
		res.setValue(getValue());
		res.internalSetMaxLength(getMaxLength());
		res.internalSetMultiline(getMultiline());
		res.internalSetPassword(isPassword());
		res.internalSetComb(isComb());
		res.internalSetContentType(getContentType());
		return res;
	}

	@JsonProperty("value")
	@SerializedName("value")
	@XmlElement(name = "value")
	private String _value;

	public String getValue() {
		return _value;
	}

	/**
	 * Assigns and calls onValueChanged only when StringHelper.compareStrings reports a difference,
	 * so repeating the same value raises no event.
	 */
	public void setValue(String value) {
		if (!StringHelper.compareStrings(_value, value)) {
			_value = value;
			onValueChanged();
		}
	}

	@JsonProperty("maxLength")
	@SerializedName("maxLength")
	@XmlElement(name = "maxLength")
	private int _maxLength;

	public int getMaxLength() {
		return _maxLength;
	}

	/**
	 * Like the other internalSet methods, assigns without any change notification.
	 */
	public void internalSetMaxLength(int value) {
		_maxLength = value;
	}

	@JsonProperty("multiline")
	@SerializedName("multiline")
	@XmlElement(name = "multiline")
	private boolean _multiline;

	public boolean getMultiline() {
		return _multiline;
	}

	public void internalSetMultiline(boolean value) {
		_multiline = value;
	}

	@JsonProperty("isPassword")
	@SerializedName("isPassword")
	@XmlElement(name = "isPassword")
	private boolean _isPassword;

	public boolean isPassword() {
		return _isPassword;
	}

	public void internalSetPassword(boolean value) {
		_isPassword = value;
	}

	@JsonProperty("isComb")
	@SerializedName("isComb")
	@XmlElement(name = "isComb")
	private boolean _isComb;

	public boolean isComb() {
		return _isComb;
	}

	public void internalSetComb(boolean value) {
		_isComb = value;
	}

	@JsonProperty("contentType")
	@SerializedName("contentType")
	@XmlElement(name = "contentType")
	private int _contentType;

	public int getContentType() {
		return _contentType;
	}

	public void internalSetContentType(int value) {
		_contentType = value;
	}

	/**
	 * Defaults are -1 for max length, all three flags off and unrestrained content.
	 */
	private DocumentTextFormField() {
		_maxLength = -1;
		_multiline = false;
		_isPassword = false;
		_isComb = false;
		_contentType = CONTENT_TYPE_UNRESTRAINED;
	}

	public static DocumentTextFormField internalCreate() {
		return new DocumentTextFormField();
	}
}
