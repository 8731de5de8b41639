/*
 * Holds settings for saving a document: a URI connecter, an annotations URI, a raster format and a
 * bit depth. The format is stored as its int value so the serialized form is numeric. The
 * accessors convert it to and from RasterImageFormat. clone and copy make a shallow copy of all
 * four fields.
 */
package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.net.URI;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.RasterImageFormat;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, creatorVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class SaveDocumentOptions implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so Java serialization drops it and it needs to be set again after deserializing.
	 */
	private transient IURIConnecter _uriConnecter;

	public IURIConnecter getURIConnecter() {
		return _uriConnecter;
	}

	public void setURIConnecter(IURIConnecter value) {
		_uriConnecter = value;
	}

	@JsonProperty("annotationsUri")
	@SerializedName("annotationsUri")
	@XmlElement(name = "annotationsUri")
	private URI _annotationsUri;

	public URI getAnnotationsUri() {
		return _annotationsUri;
	}

	public void setAnnotationsUri(URI value) {
		_annotationsUri = value;
	}

	@JsonProperty("format")
	@SerializedName("format")
	@XmlElement(name = "format")
	private int _format;

	public RasterImageFormat getFormat() {
		return RasterImageFormat.forValue(_format);
	}

	public void setFormat(RasterImageFormat value) {
		_format = value.getValue();
	}

	@JsonProperty("bitsPerPixel")
	@SerializedName("bitsPerPixel")
	@XmlElement(name = "bitsPerPixel")
	private int _bitsPerPixel;

	public int getBitsPerPixel() {
		return _bitsPerPixel;
	}

	public void setBitsPerPixel(int value) {
		_bitsPerPixel = value;
	}

	@Override
	public SaveDocumentOptions clone() {
		SaveDocumentOptions options = new SaveDocumentOptions();
		copy(options);
		return options;
	}

	/**
	 * Shallow: the connecter and the URI are the same objects in both instances.
	 */
	void copy(SaveDocumentOptions options) {
		options._uriConnecter = _uriConnecter;
		options._annotationsUri = _annotationsUri;
		options._format = _format;
		options._bitsPerPixel = _bitsPerPixel;
	}
}
