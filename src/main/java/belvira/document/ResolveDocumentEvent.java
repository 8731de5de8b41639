/*
 * Event carrying a source document and load-from-cache options, plus a settable result document
 * that a handler may fill in.
 */
package belvira.document;

import belvira.LeadEvent;

public class ResolveDocumentEvent extends LeadEvent {

	private static final long serialVersionUID = 1L;

	private LEADDocument _sourceDocument;
	public LoadFromCacheOptions _loadFromCacheOptions;

	public ResolveDocumentEvent(Object source, LEADDocument sourceDocument, LoadFromCacheOptions loadFromCacheOptions) {
		super(source);
		this._sourceDocument = sourceDocument;
		this._loadFromCacheOptions = loadFromCacheOptions;
	}

	public LEADDocument getSourceDocument() {
		return _sourceDocument;
	}

	public LoadFromCacheOptions getLoadFromCacheOptions() {
		return _loadFromCacheOptions;
	}

	/**
	 * Null until something calls setDocument. Nothing here requires that it be set.
	 */
	private LEADDocument _document;

	public LEADDocument getDocument() {
		return _document;
	}

	public void setDocument(LEADDocument value) {
		_document = value;
	}
}
