/*
 * Tests the chunked upload into a FileCache: beginUpload returns a URI, document and annotation
 * bytes are sent in pieces against it, and endUpload closes it, while getLeadCacheData extracts
 * the document id from that URI. The id then drives cache info, loading by URI or by id, token
 * checks, cloning, aborting, and chunked downloads that must return the exact uploaded bytes.
 */
package belvira.document;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvira.ILeadStream;
import belvira.LeadRectD;
import belvira.LeadSizeD;
import belvira.RasterImageFormat;
import belvira.annotations.engine.AnnCodecs;
import belvira.annotations.engine.AnnContainer;
import belvira.annotations.engine.AnnFormat;
import belvira.annotations.engine.AnnObject;
import belvira.caching.FileCache;

class UploadDocumentTest {
	@TempDir
	Path dir;

	@BeforeAll
	static void unlock() {
		TestFiles.unlock();
	}

	/**
	 * Two 100 dpi TIFF pages of 300 x 200 and 200 x 400 pixels, returned as raw file bytes.
	 */
	private byte[] tiff() throws Exception {
		return Files.readAllBytes(TestFiles.writeImage(dir.resolve("two.tif").toFile(), RasterImageFormat.TIF, 100, null, 300, 200, 200, 400).toPath());
	}

	/**
	 * One container for page 2, sized 1440 x 2880 units (200 x 400 pixels at 100 dpi), with a
	 * single object, serialized as annotation XML.
	 */
	private static byte[] annotations() {
		AnnContainer container = new AnnContainer();
		container.setPageNumber(2);
		container.setSize(new LeadSizeD(1440, 2880));
		AnnObject object = new AnnObject();
		object.setRect(new LeadRectD(100, 200, 300, 400));
		container.getChildren().add(object);
		return new AnnCodecs().saveAll(new AnnContainer[] { container }, AnnFormat.ANNOTATIONS).getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Calls must run in order: begin, document chunks, annotation chunks, end. Data goes in
	 * 1000-byte pieces with a shorter last one (2500 bytes gives 1000, 1000, 500). The annotations
	 * are split at byte 10, so they must be at least 10 bytes long.
	 */
	private static URI upload(FileCache cache, String token, byte[] data, byte[] annotations) {
		UploadDocumentOptions options = new UploadDocumentOptions();
		options.setCache(cache);
		options.setUserToken(token);
		URI uri = DocumentFactory.beginUpload(options);
		for (int offset = 0; offset < data.length; offset += 1000) {
			DocumentFactory.uploadDocument(cache, uri, data, offset, Math.min(1000, data.length - offset));
		}
		DocumentFactory.uploadAnnotations(cache, uri, annotations, 0, 10);
		DocumentFactory.uploadAnnotations(cache, uri, annotations, 10, annotations.length - 10);
		DocumentFactory.endUpload(cache, uri);
		return uri;
	}

	@Test
	void uploadedDocumentLoadsByUriAndById() throws Exception {
		FileCache cache = new FileCache(dir.resolve("cache").toFile());
		byte[] data = tiff();
		URI uri = upload(cache, null, data, annotations());
		String id = DocumentFactory.getLeadCacheData(uri);
		DocumentCacheInfo info = DocumentFactory.getDocumentCacheInfo(cache, id);
		// The full length in the cache info shows every chunk was stored.
		assertEquals(data.length, info.getDocumentDataLength());
		assertTrue(info.hasAnnotations());

		LoadDocumentOptions options = new LoadDocumentOptions();
		options.setCache(cache);
		LEADDocument byUri = DocumentFactory.loadFromUri(uri, options);
		assertEquals(2, byUri.getPages().size());
		assertEquals("image/tiff", byUri.getMimeType());
		// Turned off before dispose, so the cached document is still there for loadFromCache by id
		// below.
		byUri.setAutoDeleteFromCache(false);
		byUri.dispose();

		LEADDocument byId = DocumentFactory.loadFromCache(cache, id);
		assertEquals(id, byId.getDocumentId());
		// 400 pixels at 100 dpi is 4 inches, or 2880 units.
		assertEquals(2880.0, byId.getPages().get(1).getSize().getHeight(), 0.01);
		AnnContainer container = byId.getPages().get(1).getAnnotations(false);
		assertEquals(1, container.getChildren().size());
		// The uploaded annotation reaches page 2 when the document is loaded by id.
		assertEquals(new LeadRectD(100, 200, 300, 400).toString(), container.getChildren().get(0).getRect().toString());
		byId.dispose();
	}

	@Test
	void tokenProtectedUploadLoadsWithItsToken() throws Exception {
		FileCache cache = new FileCache(dir.resolve("cache").toFile());
		String id = DocumentFactory.getLeadCacheData(upload(cache, "secret", tiff(), annotations()));
		// Without the token, loading by id returns null rather than throwing.
		assertNull(DocumentFactory.loadFromCache(cache, id));
		CloneDocumentOptions cloneOptions = new CloneDocumentOptions();
		cloneOptions.setUserToken("secret");
		// cloneDocument with the token returns a new id; the clone has the same data length and
		// also carries a user token.
		DocumentCacheInfo clone = DocumentFactory.getDocumentCacheInfo(cache, DocumentFactory.cloneDocument(cache, cache, id, cloneOptions));
		assertEquals(DocumentFactory.getDocumentCacheInfo(cache, id).getDocumentDataLength(), clone.getDocumentDataLength());
		assertTrue(clone.hasUserToken());
		LoadFromCacheOptions options = new LoadFromCacheOptions();
		options.setCache(cache);
		options.setDocumentId(id);
		options.setUserToken("secret");
		// Supplying the token through LoadFromCacheOptions lets the load succeed, and the document
		// reports that token.
		LEADDocument document = DocumentFactory.loadFromCache(options);
		assertEquals(2, document.getPages().size());
		assertEquals("secret", document.getUserToken());
		document.dispose();
	}

	@Test
	void abortRemovesAnUnfinishedUpload() throws Exception {
		FileCache cache = new FileCache(dir.resolve("cache").toFile());
		byte[] data = tiff();
		UploadDocumentOptions options = new UploadDocumentOptions();
		options.setCache(cache);
		URI uri = DocumentFactory.beginUpload(options);
		// Only 500 bytes are sent and endUpload is never called, yet the id already counts as in
		// the cache.
		DocumentFactory.uploadDocument(cache, uri, data, 0, 500);
		String id = DocumentFactory.getLeadCacheData(uri);
		assertTrue(DocumentFactory.isDocumentInCache(cache, id));
		// Aborting removes the unfinished entry, so the cache no longer has it and its info is
		// null.
		DocumentFactory.abortUploadDocument(cache, uri);
		assertFalse(DocumentFactory.isDocumentInCache(cache, id));
		assertNull(DocumentFactory.getDocumentCacheInfo(cache, id));
	}

	@Test
	void downloadsGiveBackTheUploadedBytes() throws Exception {
		FileCache cache = new FileCache(dir.resolve("cache").toFile());
		byte[] data = tiff();
		byte[] annotations = annotations();
		String id = DocumentFactory.getLeadCacheData(upload(cache, null, data, annotations));

		byte[] downloaded = new byte[data.length];
		int offset = 0;
		int read;
		// Each call reads up to 700 bytes from the document offset into the buffer at the same
		// offset, and the loop ends when a call returns 0.
		while ((read = DocumentFactory.downloadDocument(cache, id, offset, downloaded, offset, 700)) > 0) {
			offset += read;
		}
		assertEquals(data.length, offset);
		assertArrayEquals(data, downloaded);

		// The buffer is 10 bytes larger than the annotations, so the second call asks for more
		// than remains and returns only annotations.length - 20; this needs annotations longer
		// than 20 bytes.
		byte[] annotationsDownloaded = new byte[annotations.length + 10];
		int first = DocumentFactory.downloadAnnotations(cache, id, 0, annotationsDownloaded, 0, 20);
		int rest = DocumentFactory.downloadAnnotations(cache, id, 20, annotationsDownloaded, 20, annotationsDownloaded.length - 20);
		assertEquals(20, first);
		assertEquals(annotations.length - 20, rest);
		// Only the first annotations.length bytes are compared; the 10 spare bytes stay zero.
		assertArrayEquals(annotations, java.util.Arrays.copyOf(annotationsDownloaded, annotations.length));

		LoadFromCacheOptions options = new LoadFromCacheOptions();
		options.setCache(cache);
		options.setDocumentId(id);
		// The stream from the cache yields the raw uploaded document bytes, and it is disposed
		// once read.
		ILeadStream stream = DocumentFactory.loadStreamFromCache(options);
		assertArrayEquals(data, stream.toInputStream().readAllBytes());
		stream.dispose();
	}
}
