package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.caching.CacheItemPolicy;
import belvira.caching.ObjectCache;
import belvira.document.internal.InternalTools;

/**
 * This class provides a way to manage a document's history (modification history).
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, creatorVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentHistory implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Null when built with the no-argument constructor or after default deserialization.
	 * Everything except the item list needs it.
	 */
	private transient LEADDocument _document;

	/**
	 * Creates an instance of this object
	 */
	DocumentHistory() {
	}

	/**
	 * Creates an instance of this object for the specified Document.
	 * 
	 * @param document
	 *            A LEADDocument object
	 */
	DocumentHistory(LEADDocument document) {
		this._document = document;
	}

	/**
	 * 
	 * @return The document object.
	 */
	public LEADDocument getDocument() {
		return _document;
	}

	/**
	 * Indicates if the history automatically updates.
	 * 
	 * @return True if the history automatically updates.
	 */
	public boolean isAutoUpdate() {
		// The flag lives in the document's values, not in this object.
		return _document.internalGetValues().getAutoUpdateHistory();
	}

	/**
	 * Change the AutoUpdate state of this object and of all child documents
	 * 
	 * @param value
	 *            True to enable AutoUpdate
	 */
	public void setAutoUpdate(boolean value) {
		// The cache is marked out of sync only on a real change. The loop below runs regardless,
		// so child documents are brought in line even when this one already had the value.
		if (value != _document.internalGetValues().getAutoUpdateHistory()) {
			_document.internalGetValues().setAutoUpdateHistory(value);
			_document.setCacheStatus(DocumentCacheStatus.NOT_SYNCED);
		}

		for (LEADDocument doc : _document.getDocuments()) {
			doc.getHistory().setAutoUpdate(value);
		}
	}

	/**
	 * A null timestamp means now, formatted by InternalTools.formatDate. The comment is always
	 * null here.
	 */
	void addItem(DocumentHistoryModifyType modifyType, int pageNumber, String timestamp) {

		DocumentHistoryItem item = new DocumentHistoryItem();
		item.setUserId(getDocument().getUserId());
		if (timestamp != null)
			item.setTimestamp(timestamp);
		else
			item.setTimestamp(InternalTools.formatDate(new Date()));

		item.setComment(null);
		item.setModifyType(modifyType);
		item.setPageNumber(pageNumber);
		_items.add(item);
		setModified(true);
	}

	private boolean _isModified = false;

	boolean isModified() {
		return _isModified;
	}

	void setModified(boolean value) {
		_isModified = value;
	}

	private ArrayList<DocumentHistoryItem> _items = new ArrayList<DocumentHistoryItem>();

	/**
	 * This list shows when different types of modifications occurred.
	 * 
	 * @return A list of DocumentHistoryItem objects.
	 */
	public List<DocumentHistoryItem> getItems() {
		// Returns the live list. Edits made through it do not set the modified flag.
		return _items;
	}

	public void setItems(ArrayList<DocumentHistoryItem> value) {

		// Copies the entries into a fresh list, with the items themselves shared. Null gives an
		// empty history. The flag is set even when clearing an already empty history.
		_items = new ArrayList<DocumentHistoryItem>();
		if (value != null) {
			for (DocumentHistoryItem item : value) {
				_items.add(item);
			}
		}

		setModified(true);
	}

	/**
	 * Clear all of the document history
	 */
	public void clear() {
		setItems(null);
	}

	void saveToCache(ObjectCache cache, CacheItemPolicy policy, String documentId) {
		// With no items a zero-length array is still written, so the "history" entry for this
		// document is overwritten rather than left stale.
		DocumentHistoryItem[] value = new DocumentHistoryItem[_items != null ? _items.size() : 0];
		if(_items != null)
			_items.toArray(value);
		
		InternalTools.addToCache(cache, value, DocumentHistoryItem[].class, "history", documentId, policy);
		setModified(false);
	}

	void loadFromCache(ObjectCache cache, String documentId) {
		InternalTools.CacheResult<DocumentHistoryItem[]> value = InternalTools.getFromCache(cache, DocumentHistoryItem[].class, "history", documentId);
		// A failed cache lookup leaves the history empty, not holding the previous items.
		_items = new ArrayList<DocumentHistoryItem>();
		if (value.ok) {
			for (DocumentHistoryItem i : value.value)
				_items.add(i);
		}
		setModified(false);
	}

}
