/*
 * Carries the document id and user token for cloning a document, serialized under those names by
 * Jackson, Gson and JAXB, together with the cache item policy to apply.
 */
package belvira.document;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

import belvira.caching.CacheItemPolicy;

public class CloneDocumentOptions implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * Each instance starts with its own new CacheItemPolicy; unlike the two string fields it has
	 * no serializer name annotations.
	 */
	private CacheItemPolicy _cachePolicy = new CacheItemPolicy();
	public CacheItemPolicy getCachePolicy() { return _cachePolicy; }
	public void setCachePolicy(CacheItemPolicy value){ _cachePolicy = value; }

	@JsonProperty("documentId")
	@SerializedName("documentId")
	@XmlElement(name = "documentId")
	private String _documentId;
	public String getDocumentId() { return _documentId; }
	public void setDocumentId(String value) { _documentId = value; }
	
	@JsonProperty("userToken")
	@SerializedName("userToken")
	@XmlElement(name = "userToken")
	private String _userToken;
	public String getUserToken() { return _userToken; }
	public void setUserToken(String value) { _userToken = value; }
}
