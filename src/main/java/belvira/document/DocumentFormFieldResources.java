/*
 * Holds the signatures attached to a document's form fields and moves them to and from an
 * ObjectCache, stored under formfields_resources together with the document ID. createSignature
 * numbers a new signature one above the highest existing signer ID but does not add it to the
 * list. saveToCache writes only when some signature is modified and clears those flags.
 * loadFromCache replaces the list with the cached array, or with an empty list when nothing is
 * cached.
 */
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

import belvira.caching.CacheItemPolicy;
import belvira.caching.ObjectCache;
import belvira.document.internal.InternalTools;
import belvira.internal.SerializableLeadCollection;

@JsonAutoDetect(
		fieldVisibility=JsonAutoDetect.Visibility.ANY,
		creatorVisibility=JsonAutoDetect.Visibility.NONE,
		getterVisibility=JsonAutoDetect.Visibility.NONE,
		isGetterVisibility=JsonAutoDetect.Visibility.NONE,
		setterVisibility=JsonAutoDetect.Visibility.NONE
		)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentFormFieldResources implements Serializable
{
	private static final long serialVersionUID = 1L;

	@JsonProperty("signatures")
	@SerializedName("signatures")
	@XmlElement(name="signatures") 
	private List<DocumentSignature> _signatures = new SerializableLeadCollection<DocumentSignature>();
	public List<DocumentSignature> getSignatures()
	{
		return _signatures;
	}

	public DocumentSignature createSignature()
	{
		DocumentSignature signature = new DocumentSignature();
		// Example: signer IDs 2 and 5 give the new signature ID 6, and an empty list gives 1.
		int lastSignerID = 0;
		for (DocumentSignature s : getSignatures())
			lastSignerID = Math.max(lastSignerID, s.getSignerID());

		signature.setSignerID(lastSignerID + 1);
		return signature;
	}

	@Override
	public DocumentFormFieldResources clone()
	{
		DocumentFormFieldResources clone = new DocumentFormFieldResources();

		for (DocumentSignature signature : _signatures)
			clone.getSignatures().add(signature.clone());

		return clone;
	}

	boolean isModified()
	{
		for (DocumentSignature s : getSignatures()) {
			if (s.isModified())
				return true;
		}

		return false;
	}

	void saveToCache(ObjectCache cache, CacheItemPolicy policy, String documentId)
	{
		// Every modified flag is cleared before the write, so a second save with no new edits
		// writes nothing.
		boolean isModified = false;
		for (DocumentSignature s : getSignatures()) {
			if (s.isModified()) {
				isModified = true;
				s.setModified(false);
			}
		}

		if (isModified) {
			DocumentSignature[] value = new DocumentSignature[_signatures != null ? _signatures.size() : 0];
			if (_signatures != null)
				_signatures.toArray(value);

			InternalTools.addToCache(cache, value, DocumentSignature[].class, "formfields_resources", documentId, policy);
		}
	}

	void loadFromCache(ObjectCache cache, String documentId)
	{
		InternalTools.CacheResult<DocumentSignature[]> value = InternalTools.getFromCache(cache, DocumentSignature[].class, "formfields_resources", documentId);

		// After loading, the list is a plain ArrayList rather than the SerializableLeadCollection
		// created at construction.
		_signatures = new ArrayList<DocumentSignature>();

		// A cache miss leaves an empty list instead of keeping the previous signatures.
		if (value.ok) {
			for (DocumentSignature i : value.value)
				_signatures.add(i);
		} else
			_signatures = new ArrayList<DocumentSignature>();
	}
}
