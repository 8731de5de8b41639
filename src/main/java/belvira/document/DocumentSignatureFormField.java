package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY, creatorVisibility=JsonAutoDetect.Visibility.NONE, getterVisibility=JsonAutoDetect.Visibility.NONE, isGetterVisibility=JsonAutoDetect.Visibility.NONE, setterVisibility=JsonAutoDetect.Visibility.NONE)
public class DocumentSignatureFormField extends DocumentFormField implements Serializable {

	/**
	 * signatureType is a plain int. The setter stores values other than these two constants
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	 /// <summary>A signature field.</summary>
	public static final int SIGNATURE_TYPE_SIGNATURE = 0;
	 /// <summary>An initials field.</summary>
	public static final int SIGNATURE_TYPE_INITIALS = 1;
	
	
	/**
	 * The constructor gives the copy a fresh cache id before the base-class properties are copied
	 * into it. Then the three fields declared here are copied.
	 */
	@Override
	public DocumentFormField clone() {
		DocumentSignatureFormField res = new DocumentSignatureFormField();
		internalCloneProperties(res);
		res.setSignerID(getSignerID());
		res.setSigned(getSigned());
		res.setSignatureType(getSignatureType());
		return res;
	}
	
	@JsonProperty("signatureType")
	@SerializedName("signatureType")
	@XmlElement(name="signatureType")
	private int _signatureType = SIGNATURE_TYPE_SIGNATURE;
	/**
	 * @return Returns the Signature Type
	 * <p>The default value is SIGNATURE_TYPE_SIGNATURE.</p>
	 * 
	 */
	public int getSignatureType() { return _signatureType; }
	/**
	 * Sets the Signature Type
	 * @param value
	 * 
	 */
	public void setSignatureType(int value)
	{
		// onValueChanged runs only on a real change, so assigning the current value is a no-op.
		if (_signatureType == value)
		{
			return;
		}
		_signatureType = value;
		onValueChanged();
	}

	@JsonProperty("signerID")
	@SerializedName("signerID")
	@XmlElement(name="signerID")
	private int _signerID = 0;
	/**
	 * @return Returns a number that identifies the owner of this field
	 * <p>The default value is zero.</p>
	 * 
	 */
	public int getSignerID() { return _signerID; }
	/**
	 * Sets a number that identifies the owner of this field
	 * @param value
	 * 
	 */
	public void setSignerID(int value)
	{
		// Same no-op rule when the id is unchanged.
		if (_signerID == value)
		{
			return;
		}
		_signerID = value;
		onValueChanged();
	}
	
	@JsonProperty("signed")
	@SerializedName("signed")
	@XmlElement(name="signed")
	private boolean _signed = false;
	/**
	 * @return Returns a value indicating if the field has been signed
	 * <p>The default value is false.</p>
	 * 
	 */
	public boolean getSigned() { return _signed; }
	/**
	 * Set a value indicating if the field has been signed
	 * @param value
	 * 
	 */
	public void setSigned(boolean value)
	{
		// Same no-op rule when the flag is unchanged.
		if (_signed == value)
		{
			return;
		}
		this._signed = value;
		onValueChanged();
	}

	/**
	 * Every instance, including clones and those from internalCreate, gets a new id from
	 * DocumentFactory.newCacheId.
	 */
	public DocumentSignatureFormField() {
		internalSetID(DocumentFactory.newCacheId());
	}

	/**
	 * Same result as the public constructor.
	 */
	static public DocumentSignatureFormField internalCreate()
	{
		return new DocumentSignatureFormField();
	}
	
}
