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

import belvira.LeadRectD;

/**
 * Object represents single word and bounds of the word in document coordinates.
 * 
 */
@JsonAutoDetect(fieldVisibility=Visibility.ANY, creatorVisibility=Visibility.NONE, getterVisibility=Visibility.NONE, isGetterVisibility=Visibility.NONE, setterVisibility=Visibility.NONE)
@XmlAccessorType (XmlAccessType.FIELD)
@XmlRootElement
public class DocumentWord implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**** Properties ****/
	
	@SerializedName(value="value")
	@JsonProperty(value="value")
	@XmlElement(name="value")
	private String _value;
	
	/**
	 * Gets the unicode string.
	 * 
	 */
	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		// Any string, null included, is stored unchanged.
		_value = value;
	}
	
	@SerializedName(value="bounds")
	@JsonProperty(value="bounds")
	@XmlElement(name="bounds")
	private LeadRectD _bounds = new LeadRectD();	
	
	/**
	 * Bounds of the word in document coordinates.
	 * 
	 */
	public LeadRectD getBounds() {
		// Hands out clone() of the stored rectangle, not the field itself.
		return _bounds.clone();
	}

	public void setBounds(LeadRectD value) {
		// A null argument stores LeadRectD.getEmpty() instead, so this setter never leaves _bounds
		// null.
		_bounds = (value != null) ? value.clone() : LeadRectD.getEmpty();
	}
	
	@SerializedName(value="firstCharacterIndex")
	@JsonProperty(value="firstCharacterIndex")
	@XmlElement(name="firstCharacterIndex")
	private int _firstCharacterIndex;
	
	/**
	 * Index of the first character of the word in the document text.
	 * 
	 */
	public int getFirstCharacterIndex() {
		return _firstCharacterIndex;
	}

	// Nothing here checks that the first index is at or below the last, or that either lies inside
	// the document text.
	public void setFirstCharacterIndex(int value) {
		_firstCharacterIndex = value;
	}
	
	@SerializedName(value="lastCharacterIndex")
	@JsonProperty(value="lastCharacterIndex")
	@XmlElement(name="lastCharacterIndex")
	private int _lastCharacterIndex;
	
	/**
	 * Index of the last character of the word in the document text.
	 * 
	 */
	public int getLastCharacterIndex() {
		return _lastCharacterIndex;
	}

	public void setLastCharacterIndex(int value) {
		_lastCharacterIndex = value;
	}	
}
