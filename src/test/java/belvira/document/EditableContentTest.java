/*
 * Stores 5000 random bytes as a document's editable content and reads them back through a push
 * stream that allows at most 2048 bytes per write. The bytes must arrive as 2048, 2048 and 904 and
 * match the stored content. Document editing support is then locked to show that both reading and
 * writing raise DOCUMENT_EDITING_NOT_ENABLED, and unlocked again in finally. Last, a virtual
 * document holding one of these pages refuses to push content with INVALID_FORMAT.
 */
package belvira.document;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvira.ILeadStream;
import belvira.RasterException;
import belvira.RasterExceptionCode;
import belvira.RasterSupport;
import belvira.RasterSupportType;
import belvira.caching.FileCache;

class EditableContentTest {
	@TempDir
	Path dir;

	@BeforeAll
	static void unlock() {
		TestFiles.unlock();
	}

	/** Keeps what is pushed, and the size of each push. */
	private static class Collector implements IDocumentPushStream {
		/**
		 * Keeps the joined bytes and one size per write, so the test checks both the content and
		 * how it was split.
		 */
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		final List<Integer> sizes = new ArrayList<Integer>();

		@Override
		public RasterExceptionCode write(ILeadStream input) {
			try {
				// Reads the stream whole and forwards it to the array overload, so both entry
				// points record sizes the same way; a read failure surfaces as a RuntimeException.
				byte[] bytes = input.toInputStream().readAllBytes();
				return write(bytes, 0, bytes.length);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public RasterExceptionCode write(byte[] buffer, int offset, int count) {
			sizes.add(count);
			data.write(buffer, offset, count);
			// Each write reports SUCCESS.
			return RasterExceptionCode.SUCCESS;
		}
	}

	@Test
	void editableContentIsPushedInChunks() {
		FileCache cache = new FileCache(dir.resolve("cache").toFile());
		LEADDocument document = TestFiles.loadTwoPages(dir.toFile(), cache, null);
		byte[] content = new byte[5000];
		// A fixed seed gives the same content on every run.
		new Random(1).nextBytes(content);
		document.setEditableContent(content);
		DocumentPushStreamOptions options = new DocumentPushStreamOptions();
		options.setMaxDataSize(2048);
		Collector collector = new Collector();
		document.getEditableContent(collector, options);
		// 5000 bytes in writes of at most 2048 split as 2048 + 2048 + 904.
		assertEquals(List.of(2048, 2048, 904), collector.sizes);
		assertArrayEquals(content, collector.data.toByteArray());
		assertArrayEquals(content, document.getEditableContent());

		// The lock is static, so it is cleared in finally, keeping other tests unaffected.
		RasterSupport.internalSetLockedForTests(RasterSupportType.DOCUMENTEDITING, true);
		try {
			RasterException get = assertThrows(RasterException.class, () -> document.getEditableContent(new Collector(), options));
			assertEquals(RasterExceptionCode.DOCUMENT_EDITING_NOT_ENABLED, get.getCode());
			RasterException set = assertThrows(RasterException.class, () -> document.setEditableContent(content));
			assertEquals(RasterExceptionCode.DOCUMENT_EDITING_NOT_ENABLED, set.getCode());
		} finally {
			RasterSupport.internalSetLockedForTests(RasterSupportType.DOCUMENTEDITING, false);
		}

		CreateDocumentOptions create = new CreateDocumentOptions();
		create.setCache(cache);
		LEADDocument virtual = DocumentFactory.create(create);
		// The virtual document holds a page of the document with content, yet pushing from the
		// virtual document is refused.
		virtual.getPages().add(document.getPages().get(0));
		RasterException refused = assertThrows(RasterException.class, () -> virtual.getEditableContent(new Collector(), options));
		assertEquals(RasterExceptionCode.INVALID_FORMAT, refused.getCode());
	}
}
