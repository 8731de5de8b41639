package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.caching.CacheItemPolicy;
import belvira.caching.ObjectCache;
import belvira.document.internal.InternalTools;

/**
 * Document Structure
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY, creatorVisibility=JsonAutoDetect.Visibility.NONE, getterVisibility=JsonAutoDetect.Visibility.NONE, isGetterVisibility=JsonAutoDetect.Visibility.NONE, setterVisibility=JsonAutoDetect.Visibility.NONE)
public class DocumentStructure implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Package-private. setDocument must run before any accessor below, since they dereference the
	 * document without a null check.
	 */
	DocumentStructure() {}

	/**
	 * @return Returns the Document instance Structure instance is attached to.
	 */
	public LEADDocument getDocument() {
		return _document;
	}

	/**
	 * Attaching always starts an empty bookmark list and discards any existing one. Attaching
	 * after loadFromCache would lose the loaded bookmarks.
	 */
	void setDocument(LEADDocument value) {
		_document = value;
		_bookmarks = new java.util.ArrayList<DocumentBookmark>();
	}

	/**
	 * Transient, so instances restored by serialization have no document until setDocument is
	 * called again.
	 */
	private transient LEADDocument _document;

	@JsonProperty("bookmarks")
	@SerializedName("bookmarks")
	@XmlElement(name="bookmarks")
	private java.util.List<DocumentBookmark> _bookmarks;

	/**
	 * @return
	 * Returns the top level bookmarks in the document.
	 * <p>The collection is empty if there are no bookmarks, or the bookmarks where not parsed</p>
	 */
	public java.util.List<DocumentBookmark> getBookmarks() {
		return _bookmarks;
	}

	/**
	 * @return
	 *	Returns a boolean value indicating if the bookmarks should be parsed for this document instance.
	 */
	public boolean getParseBookmarks() {
		return _document.internalGetValues().getParseBookmarks();
	} 

	/**
	 * Sets a boolean value indicating if the bookmarks should be parsed.
	 * @param value - A boolean value indicating if the bookmarks should be parsed
	 */
	public void setParseBookmarks(boolean value)  {
		// Stored on this document, then pushed down recursively to every child document that has a
		// structure. Children without one are skipped.
		_document.internalGetValues().setParseBookmarks(value);
		for (LEADDocument doc : _document.getDocuments()) {
			if (doc.getStructure() != null) {
				doc.getStructure().setParseBookmarks(value);
			}
		}
	}

	/**
	 * @return
	 *	Returns a boolean value indicating if the page links should be parsed for this document instance.
	 */
	public boolean getParsePageLinks() {
		return _document.internalGetValues().getParsePageLinks();
	} 

	/**
	 * Sets a boolean value indicating if the page links should be parsed.
	 * @param value - A boolean value indicating if the page links should be parsed
	 */
	public void setParsePageLinks(boolean value)  {
		// Same recursive propagation as setParseBookmarks.
		_document.internalGetValues().setParsePageLinks(value);
		for (LEADDocument doc : _document.getDocuments()) {
			if (doc.getStructure() != null) {
				doc.getStructure().setParsePageLinks(value);
			}
		}
	}

	void saveToCache(ObjectCache cache, CacheItemPolicy policy, String documentId) {
		// Null bookmarks are saved as an empty array, so the "bookmarks" entry always holds an
		// array.
		DocumentBookmark[] value = new DocumentBookmark[_bookmarks != null ? _bookmarks.size() : 0];
		if (_bookmarks != null) {
			_bookmarks.toArray(value);
		}
		InternalTools.addToCache(cache, value, DocumentBookmark[].class, "bookmarks", documentId, policy);
	}

	void loadFromCache(ObjectCache cache, String documentId) {
		InternalTools.CacheResult<DocumentBookmark[]> value = InternalTools.getFromCache(cache, DocumentBookmark[].class, "bookmarks", documentId);

		// Always replaced. On a cache miss the list is empty rather than keeping earlier
		// bookmarks.
		_bookmarks = new java.util.ArrayList<DocumentBookmark>();

		if (value.ok) {
			for (DocumentBookmark i : value.value) {
				_bookmarks.add(i);
			}
		}
	}

	/**
	 * Parses the document structure
	 */
	public void parse() {
		// Runs at most once per document. The flag is set after internalParseStructure, so if
		// parsing throws the next call retries. NOT_SYNCED marks the new structure for saving.
		if (!_document.internalGetValues().isStructureParsed())
		{
			_document.internalParseStructure();
			_document.internalGetValues().setStructureParsed(true);
			_document.setCacheStatus(DocumentCacheStatus.NOT_SYNCED);
		}
	}
	
	/**
	 * Returns true if the document structure is parsed
	 * @return Returns true if the structure is parsed
	 */
	public boolean isParsed() {
		// A document not parsed itself still counts as parsed when it has child documents and
		// every child that supports structure is parsed. Children without structure support are
		// ignored, so if no child supports it the result is true.
		boolean res = _document.internalGetValues().isStructureParsed();

		if (!res && _document.hasDocuments()) {
			res = true;
			for (LEADDocument doc : _document.getDocuments()) {
				if (doc.isStructureSupported() && !doc.getStructure().isParsed()) {
					res = false;
					break;
				}
			}
		}

		return res;
	}
}
