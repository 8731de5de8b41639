/*
 * A two-page document is saved to a cache and referenced by id from an attachment of a second
 * cached document. The attachment is loaded and saved once through the owner object and once
 * through DocumentFactory with only the owner's cache id; both ways resolve to the child's
 * document id and two pages. Attachment numbers that name no attachment are refused: 2 is past the
 * single attachment and 0 is not a valid number.
 */
package belvira.document;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvira.LeadSizeD;
import belvira.caching.FileCache;

class DocumentAttachmentsTest {
	@TempDir
	Path dir;

	@BeforeAll
	static void unlock() {
		TestFiles.unlock();
	}

	@Test
	void attachmentOfACachedDocumentLoadsAndIsSaved() {
		FileCache cache = new FileCache(dir.resolve("cache").toFile());
		LEADDocument child = TestFiles.loadTwoPages(dir.toFile(), cache, null);
		// The child is kept in the cache after saving, so the attachment's document id can be
		// resolved later.
		child.setAutoDeleteFromCache(false);
		child.saveToCache();
		CreateDocumentOptions create = new CreateDocumentOptions();
		create.setCache(cache);
		LEADDocument owner = DocumentFactory.create(create);
		owner.getPages().add(owner.getPages().createPage(new LeadSizeD(720, 720), 96));
		DocumentAttachment attachment = new DocumentAttachment();
		attachment.setAttachmentNumber(1);
		// The attachment carries only the child's id and a file name; loading it must bring back
		// the cached child with its two pages.
		attachment.setDocumentId(child.getDocumentId());
		attachment.setFileName("two.tif");
		owner.getAttachments().add(attachment);
		owner.setAutoDeleteFromCache(false);
		owner.saveToCache();

		LoadAttachmentOptions load = new LoadAttachmentOptions();
		load.setAttachmentNumber(1);
		load.setLoadDocumentOptions(new LoadDocumentOptions());
		LEADDocument loaded = owner.loadDocumentAttachment(load);
		assertEquals(child.getDocumentId(), loaded.getDocumentId());
		assertEquals(2, loaded.getPages().size());
		SaveAttachmentToCacheOptions save = new SaveAttachmentToCacheOptions();
		save.setAttachmentNumber(1);
		// The returned id is the child's own id, not a new one.
		assertEquals(child.getDocumentId(), owner.saveAttachmentToCache(save));

		// Through the owner's id in the cache
		LoadFromCacheOptions ownerOptions = new LoadFromCacheOptions();
		ownerOptions.setCache(cache);
		ownerOptions.setDocumentId(owner.getDocumentId());
		// The same load and save work knowing only the cache and the owner's id.
		assertEquals(2, DocumentFactory.loadDocumentAttachment(ownerOptions, load).getPages().size());
		assertEquals(child.getDocumentId(), DocumentFactory.saveAttachmentToCache(ownerOptions, save));
		assertTrue(DocumentFactory.isDocumentInCache(cache, owner.getDocumentId()));

		// Numbers that name no attachment are refused
		load.setAttachmentNumber(2);
		assertThrows(IndexOutOfBoundsException.class, () -> owner.loadDocumentAttachment(load));
		save.setAttachmentNumber(2);
		assertThrows(IndexOutOfBoundsException.class, () -> DocumentFactory.saveAttachmentToCache(ownerOptions, save));
		save.setAttachmentNumber(0);
		// Zero raises IllegalArgumentException, while 2 above raised IndexOutOfBoundsException.
		assertThrows(IllegalArgumentException.class, () -> owner.saveAttachmentToCache(save));
	}
}
