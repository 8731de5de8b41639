package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.LeadRectD;

/** A character on a page in a document.
 * Represents one character on a page.
**/
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, creatorVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentCharacter implements Serializable {
	/**
	 * Changing this value makes instances written with Java serialization under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/** Character code
	* @return Character code
	**/
	@JsonProperty("code")
	@SerializedName("code")
	@XmlElement(name="code")
	private char _code;
	/**
	 * Jackson sees only the fields, JAXB uses field access and Gson binds fields, so setter rules
	 * such as the null handling in setBounds do not run when a character is deserialized.
	 */
	public char getCode() {
		return _code;
	}
	/** Character code
	* @param value Character code
	**/
	public void setCode(char value) {
		// A char is one UTF-16 code unit, so a character outside the Basic Multilingual Plane
		// cannot be held in a single instance.
		_code = value;
	}

	/** Character bounds
	* @return Character bounds
	**/
	@JsonProperty("bounds")
	@SerializedName("bounds")
	@XmlElement(name="bounds")
	private LeadRectD _bounds = new LeadRectD();
	public LeadRectD getBounds() {
		// Callers get what clone() returns, not the stored field; setBounds and clone() follow the
		// same pattern.
		return _bounds.clone();
	}
	/** Character bounds
	* @param value Character bounds
	**/
	public void setBounds(LeadRectD value) {
		// A null argument is not stored; LeadRectD.getEmpty() is stored in its place.
		_bounds = (value != null ? value.clone() : LeadRectD.getEmpty());
	}

	/** Specifies if this character is the end of a word. You can use this flag when building word bounding rectangles.
	* @return true if this character is the end of a word, otherwise false
	**/
	@JsonProperty("isEndOfWord")
	@SerializedName("isEndOfWord")
	@XmlElement(name="isEndOfWord")
	private boolean _isEndOfWord;
	public boolean isEndOfWord() {
		return _isEndOfWord;
	}
	/** Specifies if this character is the end of a word. You can use this flag when building word bounding rectangles.
	* @param value true if this character is the end of a word, otherwise false
	**/
	public void setEndOfWord(boolean value) {
		_isEndOfWord = value;
	}

	/** Specifies if this character represents the end of a line. Notice that not all end of lines are real line breaks.
	* @return true if this character is the end of a line, otherwise false
	**/
	@JsonProperty("isEndOfLine")
	@SerializedName("isEndOfLine")
	@XmlElement(name="isEndOfLine")
	private boolean _isEndOfLine;
	public boolean isEndOfLine() {
		return _isEndOfLine;
	}
	/** Specifies if this character represents the end of a line. Notice that not all end of lines are real line breaks.
	* @param value true if this character is the end of a line, otherwise false
	**/
	public void setEndOfLine(boolean value) {
		_isEndOfLine = value;
	}

	/** Specifies if this character represents a real line break, which should be used when exporting/converting to paragraphs.
	* @return true if this character is a line break, otherwise false
	**/
	@JsonProperty("isLineBreak")
	@SerializedName("isLineBreak")
	@XmlElement(name="isLineBreak")
	private boolean _isLineBreak;
	public boolean isLineBreak() {
		return _isLineBreak;
	}
	/** Specifies if this character represents a real line break, which should be used when exporting/converting to paragraphs.
	* @param value true if this character is a line break, otherwise false
	**/
	public void setLineBreak(boolean value) {
		_isLineBreak = value;
	}

	/** Specifies if this character is considered to be of right-to-left type. 
	* @return true if this character is a right-to-left type, otherwise false
	**/
	@JsonProperty("isRightToLeft")
	@SerializedName("isRightToLeft")
	@XmlElement(name="isRightToLeft")
	private boolean _isRightToLeft;
	public boolean isRightToLeft() {
		return _isRightToLeft;
	}
	/** Specifies if this character is considered to be of right-to-left type. 
	* @param value true if this character is a right-to-left type, otherwise false
	**/
	public void setRightToLeft(boolean value) {
		_isRightToLeft = value;
	}

	/** Indicates if this character was recognized by OCR.
	* @return true if this character was recognized by OCR.
	**/
	@JsonProperty("isFromOcr")
	@SerializedName("isFromOcr")
	@XmlElement(name="isFromOcr")
	private boolean _isFromOcr;
	public boolean isFromOcr() {
		return _isFromOcr;
	}
	/** Indicates if this character was recognized by OCR.
	* @param value true if this character was recognized by OCR.
	**/
	public void setFromOcr(boolean value) {
		_isFromOcr = value;
	}

    /** Index of the OCR zone.
    * @return Index of the OCR zone.
    **/
	@JsonProperty("ocrZoneIndex")
	@SerializedName("ocrZoneIndex")
	@XmlElement(name="ocrZoneIndex")
	private int _ocrZoneIndex;
	public int getOcrZoneIndex() {
		return _ocrZoneIndex;
	}
    /** Index of the OCR zone.
    * @param value Index of the OCR zone.
    **/
	public void setOcrZoneIndex(int value) {
		_ocrZoneIndex = value;
	}

    /** Index of the OCR character.
    * @return Index of the OCR character.
    **/
	@JsonProperty("ocrCharacterIndex")
	@SerializedName("ocrCharacterIndex")
	@XmlElement(name="ocrCharacterIndex")
	private int _ocrCharacterIndex;
	public int getOcrCharacterIndex() {
		return _ocrCharacterIndex;
	}
    /** Index of the OCR character.
    * @param value Index of the OCR character.
    **/
	public void setOcrCharacterIndex(int value) {
		_ocrCharacterIndex = value;
	}

	/** Creates a deep clone of this object.
	* @return A deep clone of this object
	**/
	public DocumentCharacter clone() {
		// Copies every serialized field and clones the bounds. A field added to this class must
		// also be copied here, or clones will silently drop it.
		DocumentCharacter result = new DocumentCharacter();
		result._code = this._code;
		// _bounds can be null here when deserialized input set it so, because the binders bypass
		// setBounds; the same empty-rectangle substitute as in setBounds is used then.
		result._bounds = (this._bounds != null ? this._bounds.clone() : LeadRectD.getEmpty());
		result._isEndOfWord = this._isEndOfWord;
		result._isEndOfLine = this._isEndOfLine;
		result._isLineBreak = this._isLineBreak;
		result._isRightToLeft = this._isRightToLeft;
		result._isFromOcr = this._isFromOcr;
		result._ocrZoneIndex = this._ocrZoneIndex;
		result._ocrCharacterIndex = this._ocrCharacterIndex;
		return result;
	}

	/**
	 * A null source gives null, not an empty list. Otherwise the result is always a new ArrayList
	 * with the same length and order, each entry cloned and null entries kept as null at their
	 * positions, so adding to or removing from it does not affect source.
	 */
	static List<DocumentCharacter> copyList(List<DocumentCharacter> source) {
		if (source == null)
			return null;
		List<DocumentCharacter> dest = new ArrayList<DocumentCharacter>();
		for (DocumentCharacter i : source) {
			dest.add(i != null ? i.clone() : null);
		}
		return dest;
	}

	/**
	 * Leaves every field at its declared default: all flags false, both OCR indices 0 and bounds a
	 * new LeadRectD. clone() starts from this state before overwriting each field.
	 */
	public DocumentCharacter() {
	}

}
