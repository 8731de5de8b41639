/*
 * createDocumentDescriptor captures a document's type, id, pages, metadata, attachments and
 * read-only flag. Passing that descriptor to DocumentFactory.create through CreateDocumentOptions
 * builds an equivalent document, and updateFromDocumentDescriptor applies later edits. For a
 * Raster document, page flags and metadata are applied, but a descriptor with a different page
 * list is refused with IllegalStateException and the pages are kept. For a Virtual document the
 * descriptor's page list replaces the current pages, including a page borrowed from another cached
 * document.
 */
package belvira.document;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvira.LeadSizeD;
import belvira.RasterViewPerspective;
import belvira.caching.FileCache;

class DocumentDescriptorTest {
	@TempDir
	Path dir;

	@BeforeAll
	static void unlock() {
		TestFiles.unlock();
	}

	private static LEADDocument create(FileCache cache, DocumentDescriptor descriptor) {
		CreateDocumentOptions options = new CreateDocumentOptions();
		options.setCache(cache);
		options.setDescriptor(descriptor);
		return DocumentFactory.create(options);
	}

	@Test
	void descriptorOfALoadedDocumentRebuildsAndUpdatesIt() {
		LEADDocument document = TestFiles.loadTwoPages(dir.toFile(), new FileCache(dir.resolve("cache").toFile()), null);
		// Made writable for the edits, then read-only again before the descriptor is taken, so the
		// descriptor carries the read-only flag that the rebuilt document must show.
		document.setReadOnly(false);
		document.getMetadata().put("Title", "two pages");
		document.getPages().get(1).rotate(90);
		DocumentAttachment attachment = new DocumentAttachment();
		attachment.setAttachmentNumber(1);
		attachment.setFileName("notes.txt");
		document.getAttachments().add(attachment);
		document.setReadOnly(true);
		DocumentDescriptor descriptor = document.createDocumentDescriptor();

		// A read-only descriptor with pages, into an empty document: no tamper check, attachments added inside begin/end add
		LEADDocument rebuilt = create(new FileCache(dir.resolve("other").toFile()), descriptor);
		assertEquals("Raster", rebuilt.getDocumentType());
		// The rebuilt document keeps the source's id even though it lives in another cache.
		assertEquals(document.getDocumentId(), rebuilt.getDocumentId());
		assertTrue(rebuilt.isReadOnly());
		assertEquals(2, rebuilt.getPages().size());
		assertEquals("1440.0,2880.0", rebuilt.getPages().get(1).getSize().toString());
		// Original page number 2 shows the page still refers to the second page of the source
		// file.
		assertEquals(2, rebuilt.getPages().get(1).getOriginalPageNumber());
		assertEquals(RasterViewPerspective.TOP_LEFT_90, rebuilt.getPages().get(1).getViewPerspective());
		assertEquals("two pages", rebuilt.getMetadata().get("Title"));
		assertEquals("notes.txt", rebuilt.getAttachments().get(0).getFileName());

		descriptor.getPages()[0].setViewPerspective(RasterViewPerspective.TOP_LEFT_180);
		descriptor.getPages()[1].setDeleted(true);
		// Metadata travels in the descriptor as JSON text of key-value pairs.
		descriptor.setMetadata("{\"Title\":\"changed\"}");
		rebuilt.updateFromDocumentDescriptor(descriptor);
		assertEquals(RasterViewPerspective.TOP_LEFT_180, rebuilt.getPages().get(0).getViewPerspective());
		assertTrue(rebuilt.getPages().get(1).isDeleted());
		assertEquals("changed", rebuilt.getMetadata().get("Title"));
		// Updating from the descriptor leaves the read-only flag as it was.
		assertTrue(rebuilt.isReadOnly());

		// Updating a document that is not virtual keeps its pages
		descriptor.setPages(new DocumentPageDescriptor[] { descriptor.getPages()[0] });
		assertThrows(IllegalStateException.class, () -> rebuilt.updateFromDocumentDescriptor(descriptor));
		// The refusal leaves both pages in place rather than applying part of the change.
		assertEquals(2, rebuilt.getPages().size());
	}

	@Test
	void descriptorOfAVirtualDocumentRebuildsItsPages() {
		FileCache cache = new FileCache(dir.resolve("cache").toFile());
		LEADDocument child = TestFiles.loadTwoPages(dir.toFile(), cache, null);
		child.setAutoDeleteFromCache(false);
		// The child is kept in the cache so the rebuilt virtual document can reach its page source
		// by id.
		child.saveToCache();
		CreateDocumentOptions options = new CreateDocumentOptions();
		options.setCache(cache);
		LEADDocument virtual = DocumentFactory.create(options);
		virtual.getPages().add(child.getPages().get(1));
		virtual.getPages().add(virtual.getPages().createPage(new LeadSizeD(720, 360), 96));
		DocumentDescriptor descriptor = virtual.createDocumentDescriptor();

		LEADDocument rebuilt = create(cache, descriptor);
		// A created document that holds pages reports the type "Virtual", and the rebuilt one
		// keeps it.
		assertEquals("Virtual", rebuilt.getDocumentType());
		assertEquals(2, rebuilt.getPages().size());
		// The first page resolves to the child by its id; the second is the blank 720x360 page
		// created above.
		assertEquals(child.getDocumentId(), rebuilt.getPages().get(0).getDocument().getDocumentId());
		assertEquals("1440.0,2880.0", rebuilt.getPages().get(0).getSize().toString());
		assertEquals("720.0,360.0", rebuilt.getPages().get(1).getSize().toString());

		// A virtual document takes the pages of the descriptor
		DocumentDescriptor changed = rebuilt.createDocumentDescriptor();
		// Keeping only the second page descriptor drops the page borrowed from child.
		changed.setPages(new DocumentPageDescriptor[] { changed.getPages()[1] });
		rebuilt.updateFromDocumentDescriptor(changed);
		assertEquals(1, rebuilt.getPages().size());
		assertEquals("720.0,360.0", rebuilt.getPages().get(0).getSize().toString());
	}
}
