package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.LeadDynamicStream;
import belvira.LeadSeekOrigin;
import belvira.LeadStreamFactory;
import belvira.RasterImage;
import belvira.RasterImageFormat;
import belvira.internal.LeadPlatform;
import belvira.internal.StringHelper;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY, creatorVisibility=JsonAutoDetect.Visibility.NONE, getterVisibility=JsonAutoDetect.Visibility.NONE, isGetterVisibility=JsonAutoDetect.Visibility.NONE, setterVisibility=JsonAutoDetect.Visibility.NONE)
public class DocumentSignature implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * @return Returns a value that indicates if the signature has been modified since it was loaded
	 */
	public boolean isModified() { return _isModified; }
	public void setModified(boolean value) { _isModified = value; }
	/**
	 * Every setter calls this only when the value actually differs. Setting the current value
	 * again leaves isModified as it was.
	 */
	void onValueChanged() { _isModified = true; }
	
	private boolean _isModified;

	/**
	 * Data-URL prefix. Strings are decoded with or without it, and data produced by the image
	 * setters always carries it.
	 */
	final String PNG_BASE_HEADER = "data:image/png;base64,";
	
	private RasterImage _signatureImage;
	
	@JsonProperty("signatureImageData")
	@SerializedName("signatureImageData")
	@XmlElement(name="signatureImageData")
	private String _signatureImageData;
	
	/**
	 * @return The image that contains the Signature image.
	 */
	public RasterImage getSignatureImage() {
		// Decoded from the Base64 string on first access, loading page 1 only. The result is
		// cached until setSignatureImageData clears it.
		if (_signatureImage == null && _signatureImageData != null) {
			String dataToLoad = _signatureImageData;
			if (dataToLoad.startsWith(PNG_BASE_HEADER)) {
				dataToLoad = dataToLoad.substring(PNG_BASE_HEADER.length());
			}
			byte[] data = LeadPlatform.fromBase64String(dataToLoad);
			_signatureImage = DocumentFactory.getRasterCodecsTemplate().load(LeadStreamFactory.create(data), 1);
		}
		return _signatureImage;
	}
	/**
	 * Sets the image that contains the Signature image.
	 * @param value
	 */
	public void setSignatureImage(RasterImage value)
	{
		// Reference comparison. Passing the same instance again does nothing, even if its pixels
		// changed since, while a distinct but identical image is encoded again.
		if (_signatureImage != value)
		{ 
			_signatureImage = value;
			// Cleared first so that a null image leaves both the image and its data null.
			_signatureImageData = null;
			if (_signatureImage != null) {
				LeadDynamicStream ms = new LeadDynamicStream();
				DocumentFactory.getRasterCodecsTemplate().save(_signatureImage, ms, RasterImageFormat.PNG, 0);
				ms.seek(LeadSeekOrigin.BEGIN, 0L);
				// Re-encodes as PNG, so the string stays in step with the image for serialization.
				_signatureImageData = PNG_BASE_HEADER + LeadPlatform.toBase64String(ms.toByteArray());
			}
			onValueChanged();
		}
	}

	/**
	 * @return Returns image as BASE64 string that contains the Signature image.
	 */
	public String getSignatureImageData() { return _signatureImageData; }
	/**
	 * Sets the image as BASE64 string that contains the Signature image.
	 * @param value
	 */
	public void setSignatureImageData(String value)
	{
		if (StringHelper.compareStrings(this._signatureImageData, value))
		{
			return;
		}

		this._signatureImageData = value;
		// Drops the cached image so the next getSignatureImage decodes the new string.
		_signatureImage = null;
		onValueChanged();
	}
	
	private RasterImage _initialsImage;
	
	@JsonProperty("initialsImageData")
	@SerializedName("initialsImageData")
	@XmlElement(name="initialsImageData")
	private String _initialsImageData;
	
	/**
	 * @return The image that contains the Initial image.
	 */
	public RasterImage getInitialsImage() { 
		// Same lazy decode and caching as getSignatureImage, page 1 only.
		if (_initialsImage == null && _initialsImageData != null) {
			String dataToLoad = _initialsImageData;
			if (dataToLoad.startsWith(PNG_BASE_HEADER)) {
				dataToLoad = dataToLoad.substring(PNG_BASE_HEADER.length());
			}
			byte[] data = LeadPlatform.fromBase64String(dataToLoad);
			_initialsImage = DocumentFactory.getRasterCodecsTemplate().load(LeadStreamFactory.create(data), 1);
		}
		return _initialsImage;
	}
	/**
	 * Sets the image that contains the Initial image.
	 * @param value
	 */
	public void setInitialsImage(RasterImage value)
	{
		// Same reference-equality and re-encoding rules as setSignatureImage.
		if (_initialsImage != value)
		{ 
			_initialsImage = value;
			_initialsImageData = null;
			if (_initialsImage != null) {
				LeadDynamicStream ms = new LeadDynamicStream();
				DocumentFactory.getRasterCodecsTemplate().save(_initialsImage, ms, RasterImageFormat.PNG, 0);
				ms.seek(LeadSeekOrigin.BEGIN, 0L);
				_initialsImageData = PNG_BASE_HEADER + LeadPlatform.toBase64String(ms.toByteArray());
			}
			onValueChanged();
		}
	}
	

	/**
	 * @return Returns image as BASE64 string that contains the Initial image.
	 */
	public String getInitialsImageData() { return _initialsImageData; }
	/**
	 * Sets the image as BASE64 string that contains the Initial image.
	 * @param value
	 */
	public void setInitialsImageData(String value)
	{
		if (StringHelper.compareStrings(this._initialsImageData, value))
		{
			return;
		}

		this._initialsImageData = value;
		// Drops the cached image so the next getInitialsImage decodes the new string.
		_initialsImage = null;
		onValueChanged();
	}
	
	@JsonProperty("signerID")
	@SerializedName("signerID")
	@XmlElement(name="signerID")
	private int _signerID = 0;
	/**
	 * @return Returns a number that identifies the owner of this signature.
	 * <p>The default value is 0.</p>
	 */
	public int getSignerID() { return _signerID; }
	/**
	 * Sets a number that identifies the owner of this signature.
	 * @param value
	 */
	public void setSignerID(int value)
	{
		if (this._signerID == value)
		{
			return;
		}

		this._signerID = value;
		onValueChanged();
	}

	@JsonProperty("signerName")
	@SerializedName("signerName")
	@XmlElement(name="signerName")
	private String _signerName;
	/**
	 * @return Returns the Signature Name
	 */
	public String getSignerName() { return _signerName; }
	/**
	 * Sets the Signature Name
	 * @param value
	 */
	public void setSignerName(String value) {
		if (StringHelper.compareStrings(_signerName, value)) {
			return;
		}
		_signerName = value;
		onValueChanged();
	}

	
	@JsonProperty("signerInitials")
	@SerializedName("signerInitials")
	@XmlElement(name="signerInitials")
	private String _signerInitials;
	/**
	 * @return Returns the Initials Name
	 */
	public String getSignerInitials() { return _signerInitials; }
	/**
	 * Sets the Initials Name
	 * @param value
	 */
	public void setSignerInitials(String value)
	{
		if (StringHelper.compareStrings(this._signerInitials, value))
		{
			return;
		}

		this._signerInitials = value;
		onValueChanged();
	}
	
	/**
	 * Copies only the string data; the copy decodes its own images lazily. The source's isModified
	 * is not copied. The copy's flag becomes true when any copied value differs from the defaults
	 * of 0 and null.
	 */
	@Override
	public DocumentSignature clone() {
		DocumentSignature res = new DocumentSignature();
		res.setSignerID(getSignerID());
		res.setSignerName(getSignerName());
		res.setSignerInitials(getSignerInitials());
		res.setSignatureImageData(getSignatureImageData());
		res.setInitialsImageData(getInitialsImageData());
		return res;
	}
	
	/**
	 * Package-private, so only code in belvira.document creates instances.
	 */
	DocumentSignature()
	{
		
	}
}
