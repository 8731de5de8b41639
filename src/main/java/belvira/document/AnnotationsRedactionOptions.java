/*
 * Holds the options for redacting annotations: a mode, a replacement character and an intersection
 * percentage, each serialized under the same name by JAXB, Jackson and Gson, with Jackson reading
 * fields only. The mode is stored as the integer value of DocumentRedactionMode, so serialized
 * data carries a number, and the accessors convert to and from the enum. clone and equals both
 * work on exactly these three values.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, creatorVisibility = Visibility.NONE)
public class AnnotationsRedactionOptions implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts as the value of NONE; setMode needs a non-null mode because it calls getValue on it.
	 */
	@JsonProperty("mode")
	@SerializedName("mode")
	@XmlElement(name = "mode")
	private int _mode = DocumentRedactionMode.NONE.getValue();
	public DocumentRedactionMode getMode() { return DocumentRedactionMode.forValue(_mode);}
	public void setMode(DocumentRedactionMode mode) { _mode = mode.getValue();}
	
	@JsonProperty("replaceCharacter")
	@SerializedName("replaceCharacter")
	@XmlElement(name = "replaceCharacter")
	private char _replaceCharacter = '*';
	public char getReplaceCharacter() { return _replaceCharacter;}
	public void setReplaceCharacter(char value) {_replaceCharacter = value; }
	
	@JsonProperty("intersectionPercentage")
	@SerializedName("intersectionPercentage")
	@XmlElement(name = "intersectionPercentage")
	private int _intersectionPercentage = 0;
	public int getIntersectionPercentage() {return _intersectionPercentage; }
	public void setIntersectionPercentage(int value) {_intersectionPercentage = value; }
	
	/**
	 * Builds a fresh instance and copies through the setters, so the mode passes from int to enum
	 * and back.
	 */
	@Override
	public AnnotationsRedactionOptions clone() {
		AnnotationsRedactionOptions cloneOptions = new AnnotationsRedactionOptions();
		cloneOptions.setMode(this.getMode());
		cloneOptions.setReplaceCharacter(this.getReplaceCharacter());
		cloneOptions.setIntersectionPercentage(this.getIntersectionPercentage());
		return cloneOptions;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		
		// instanceof also accepts subclasses; the three fields are compared directly, the mode by
		// its stored int.
		if (obj instanceof AnnotationsRedactionOptions) {
			AnnotationsRedactionOptions options = (AnnotationsRedactionOptions)obj;
			return (options._mode == _mode) && (options._replaceCharacter == _replaceCharacter) && options._intersectionPercentage ==_intersectionPercentage;
		}
		return false;
	}
}
