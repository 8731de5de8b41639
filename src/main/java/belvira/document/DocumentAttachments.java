/*
 * Keeps the ordered attachments of one LEADDocument and the rules applied when they change. Every
 * mutating override runs checkCanModify, then the base operation, then modified. A counter raised
 * by internalBeginAdd switches off the permission check, the history entry and the cache-status
 * change while it is above zero. saveToCache and loadFromCache move the whole list through the
 * cache as an array under the "attachments" key of a document id. createAttachmentStream resolves
 * an attachment's bytes either from a cached document or from the parent's embedded data.
 */
package belvira.document;

import belvira.ILeadStream;
import belvira.LeadCollection;
import belvira.LeadDynamicStream;
import belvira.LeadSeekOrigin;
import belvira.RasterException;
import belvira.caching.CacheItemPolicy;
import belvira.caching.ObjectCache;
import belvira.document.internal.InternalTools;

// Attachments of a single LEADDocument. Mutations check that the document
// can be modified and register a DocumentHistoryModifyType.ATTACHMENTS
// history item on the parent, unless done inside internalBeginAdd/internalEndAdd.
public class DocumentAttachments extends LeadCollection<DocumentAttachment> {
	/**
	 * Set only through the package-private constructor, so code outside the package cannot create
	 * a collection bound to a document.
	 */
	private LEADDocument _document;

	DocumentAttachments(LEADDocument document) {
		_document = document;
	}

	public LEADDocument getDocument() {
		return _document;
	}

	/**
	 * This is a counter rather than a flag so nested begin/end pairs work. For example, two begins
	 * and one end leave 1, and suppression continues. The field is transient, so it is not part of
	 * Java serialization.
	 */
	private transient int _internalAddCount = 0;

	public void internalBeginAdd() {
		_internalAddCount++;
	}

	public void internalEndAdd() {
		// The assert only fires when assertions are enabled. Otherwise an unmatched end drives the
		// count below zero, and suppression resumes only once later begins bring it back above
		// zero.
		assert _internalAddCount > 0;
		_internalAddCount--;
	}

	/**
	 * While an internal add is running, the document's canModify check is skipped, so loading from
	 * the cache works regardless of the document's edit state.
	 */
	private void checkCanModify() {
		if (_internalAddCount == 0)
			_document.canModify(true, false);
	}

	private void modified() {
		// This runs on every change, even inside an internal add. Only the history item and the
		// NOT_SYNCED status are suppressed.
		_document.attachmentsAddedRemoved();

		if (_internalAddCount == 0) {
			_document.addHistoryItem(DocumentHistoryModifyType.ATTACHMENTS, false, 0, null);
			_document.setCacheStatus(DocumentCacheStatus.NOT_SYNCED);
		}
	}

	@Override
	protected void insertItem(int index, DocumentAttachment item) {
		// Null is rejected before the modify check, so a null item throws IllegalArgumentException
		// whatever the document's state.
		if (item == null)
			throw new IllegalArgumentException("Attachment cannot be null");

		checkCanModify();
		super.insertItem(index, item);
		modified();
	}

	@Override
	protected void removeItem(int index) {
		checkCanModify();
		super.removeItem(index);
		modified();
	}

	@Override
	protected void setItem(int index, DocumentAttachment item) {
		checkCanModify();
		super.setItem(index, item);
		modified();
	}

	@Override
	protected void moveItem(int oldIndex, int newIndex) {
		checkCanModify();
		super.moveItem(oldIndex, newIndex);
		modified();
	}

	@Override
	protected void clearItems() {
		checkCanModify();
		// The size is taken before clearing so that clearing an empty collection adds no history
		// and leaves the cache status alone. The modify check still runs first.
		int count = this.size();
		super.clearItems();
		if (count != 0)
			modified();
	}

	void saveToCache(ObjectCache cache, String documentId, CacheItemPolicy policy) {
		int count = this.size();
		DocumentAttachment[] attachments = this.toArray(new DocumentAttachment[count]);
		InternalTools.addToCache(cache, attachments, DocumentAttachment[].class, "attachments", documentId, policy);
	}

	void loadFromCache(ObjectCache cache, String documentId) {
		InternalTools.CacheResult<DocumentAttachment[]> value = InternalTools.getFromCache(cache, DocumentAttachment[].class, "attachments", documentId);
		// On a miss the collection is left unchanged. On a hit, items are appended to any already
		// present, not put in place of them.
		if (!value.ok)
			return;

		// While the counter is raised, checkCanModify and modified skip the permission check and
		// history for these adds. The finally block restores the counter even if an add throws.
		internalBeginAdd();
		try {
			for (DocumentAttachment attachment : value.value) {
				if (attachment != null)
					this.add(attachment);
			}
		} finally {
			internalEndAdd();
		}
	}

	// Returns a stream containing the attachment's bytes, or null if none
	// can be produced.
	public ILeadStream createAttachmentStream(int attachmentNumber, ObjectCache cache) {
		// The number is 1-based and positional: 1 reads index 0. It is not matched against the
		// attachment's own attachmentNumber field.
		if (attachmentNumber < 1)
			throw new IllegalArgumentException("attachmentNumber must be a value greater or equal to 1");

		DocumentAttachment attachment = this.get(attachmentNumber - 1);
		// An explicit cache takes precedence. Otherwise the document's own cache is used if it has
		// one, and cacheToUse may stay null.
		ObjectCache cacheToUse = cache;
		if (cacheToUse == null && getDocument().hasCache())
			cacheToUse = getDocument().getCache();

		if (!InternalTools.stringIsNullOrEmpty(attachment.getDocumentId())
				&& cacheToUse != null
				&& DocumentFactory.isDocumentInCache(cacheToUse, attachment.getDocumentId())) {
			DownloadDocumentOptions downloadDocumentOptions = new DownloadDocumentOptions();
			downloadDocumentOptions.setCache(cacheToUse);
			downloadDocumentOptions.setUserToken(getDocument().getUserToken());
			downloadDocumentOptions.setDocumentId(attachment.getDocumentId());
			// The download is written into this stream, then rewound to the start so the caller
			// reads from the first byte. On any failure the stream is closed and the error is
			// rethrown as a RasterException.
			LeadDynamicStream stream = new LeadDynamicStream();
			try {
				downloadDocumentOptions.setLength(attachment.getFileLength());
				downloadDocumentOptions.setStream(stream);
				DocumentFactory.downloadDocument(downloadDocumentOptions);
				stream.seek(LeadSeekOrigin.BEGIN, 0);
				return stream;
			} catch (Throwable t) {
				stream.close();
				throw RasterException.fromThrowable(t);
			}
		} else if (attachment.isEmbedded()) {
			// The parent document fills attachmentData.stream for an embedded attachment.
			LEADDocument.InternalAttachmentData attachmentData = new LEADDocument.InternalAttachmentData();
			attachmentData.attachment = attachment;
			getDocument().internalLoadAttachment(attachmentData);
			return attachmentData.stream;
		}

		// Reached when the attachment neither resolves to a cached document nor is embedded.
		return null;
	}
}
