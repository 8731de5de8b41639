/*
 * Saves documents to a FileCache and loads them back by id, behind a user token, and through a
 * listener that supplies the document behind virtual pages. It also clones documents into the same
 * or another cache, and keeps document data in the shared memory cache. The last test works
 * directly on ExpiryMemoryCache to show that reference counts keep items alive past their expiry
 * and through a full cache. Tests that change static DocumentFactory state reset it in finally
 * blocks, so later tests see the defaults. That state is the invalid-token exception, the load
 * listeners and the memory cache.
 */
package belvira.document;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvira.RasterException;
import belvira.RasterViewPerspective;
import belvira.annotations.engine.AnnContainer;
import belvira.annotations.engine.AnnObject;
import belvira.caching.CacheItem;
import belvira.caching.CacheItemPolicy;
import belvira.caching.FileCache;
import belvira.document.internal.ExpiryMemoryCache;

class DocumentCacheTest {
	@TempDir
	Path dir;

	@BeforeAll
	static void unlock() {
		TestFiles.unlock();
	}

	/**
	 * Every test starts from the same two-page TIFF in the temp directory; a null token leaves the
	 * document unprotected.
	 */
	private LEADDocument load(FileCache cache, String token) {
		return TestFiles.loadTwoPages(dir.toFile(), cache, token);
	}

	@Test
	void savedDocumentLoadsBackByIdAndIsDeleted() {
		FileCache cache = new FileCache(dir.resolve("cache").toFile());
		LEADDocument document = load(cache, null);
		String id = document.getDocumentId();
		// Made writable for the metadata and rotation changes, which must survive the cache round
		// trip.
		document.setReadOnly(false);
		document.getMetadata().put("Title", "two pages");
		document.getPages().get(1).rotate(90);
		// Auto delete is off so the entry is still there after dispose, which the following
		// assertions rely on.
		document.setAutoDeleteFromCache(false);
		document.saveToCache();
		document.dispose();
		assertTrue(DocumentFactory.isDocumentInCache(cache, id));
		DocumentCacheInfo info = DocumentFactory.getDocumentCacheInfo(cache, id);
		assertEquals(2, info.getPageCount());
		assertEquals("image/tiff", info.getMimeType());
		LEADDocument loaded = DocumentFactory.loadFromCache(cache, id);
		assertEquals(id, loaded.getDocumentId());
		assertEquals(2, loaded.getPages().size());
		assertEquals(2160.0, loaded.getPages().get(0).getSize().getWidth(), 0.01);
		assertEquals(2880.0, loaded.getPages().get(1).getSize().getHeight(), 0.01);
		assertEquals("two pages", loaded.getMetadata().get("Title"));
		assertEquals(RasterViewPerspective.TOP_LEFT, loaded.getPages().get(0).getViewPerspective());
		// The 90 degree rotation of the second page comes back as its view perspective; the
		// untouched first page stays TOP_LEFT.
		assertEquals(RasterViewPerspective.TOP_LEFT_90, loaded.getPages().get(1).getViewPerspective());
		loaded.dispose();
		// Deleting an existing entry returns true; afterwards loadFromCache returns null instead
		// of throwing.
		assertTrue(DocumentFactory.deleteFromCache(cache, id));
		assertFalse(DocumentFactory.isDocumentInCache(cache, id));
		assertNull(DocumentFactory.loadFromCache(cache, id));
	}

	@Test
	void tokenProtectedDocumentLoadsOnlyWithItsToken() {
		FileCache cache = new FileCache(dir.resolve("cache").toFile());
		LEADDocument document = load(cache, "secret");
		String id = document.getDocumentId();
		document.setAutoDeleteFromCache(false);
		document.saveToCache();
		document.dispose();
		assertTrue(DocumentFactory.getDocumentCacheInfo(cache, id).hasUserToken());
		// By default a missing or wrong token makes loadFromCache return null.
		assertNull(DocumentFactory.loadFromCache(cache, id));
		LoadFromCacheOptions options = new LoadFromCacheOptions();
		options.setCache(cache);
		options.setDocumentId(id);
		options.setUserToken("wrong");
		assertNull(DocumentFactory.loadFromCache(options));
		// Once an exception is registered, a wrong token raises a RasterException wrapping it
		// instead. It is reset to null in finally because the setting is static.
		DocumentFactory.setInvalidUserTokenException(new SecurityException("bad token"));
		try {
			RasterException e = assertThrows(RasterException.class, () -> DocumentFactory.loadFromCache(options));
			assertEquals("bad token", e.getCause().getMessage());
		} finally {
			DocumentFactory.setInvalidUserTokenException(null);
		}
		options.setUserToken("secret");
		LEADDocument loaded = DocumentFactory.loadFromCache(options);
		assertEquals(2, loaded.getPages().size());
		// The matching token loads the document and stays set on it.
		assertEquals("secret", loaded.getUserToken());
		loaded.dispose();
	}

	@Test
	void listenerResolvesTheDocumentOfVirtualPages() {
		FileCache cache = new FileCache(dir.resolve("cache").toFile());
		LEADDocument child = load(cache, null);
		child.setAutoDeleteFromCache(false);
		child.saveToCache();
		CreateDocumentOptions create = new CreateDocumentOptions();
		create.setCache(cache);
		LEADDocument virtual = DocumentFactory.create(create);
		// The virtual document's only page still belongs to child; only the virtual document's id
		// is used to reload.
		virtual.getPages().add(child.getPages().get(1));
		virtual.setAutoDeleteFromCache(false);
		virtual.saveToCache();
		String id = virtual.getDocumentId();
		virtual.dispose();
		// During loadFromCache the listener is asked for the document behind the virtual page.
		// Supplying the live child instance makes the loaded page the very same object, as the
		// assertSame calls check.
		ResolveDocumentEventListener listener = e -> {
			if (e.getLoadFromCacheOptions().getDocumentId().equals(child.getDocumentId())) {
				e.setDocument(child);
			}
		};
		DocumentFactory.addLoadDocumentFromCacheListener(listener);
		try {
			LEADDocument loaded = DocumentFactory.loadFromCache(cache, id);
			assertEquals(1, loaded.getPages().size());
			assertSame(child, loaded.getPages().get(0).getDocument());
			assertSame(child.getPages().get(1), loaded.getPages().get(0));
		} finally {
			// Listeners are registered statically, so this one is removed even if an assertion
			// fails.
			DocumentFactory.removeLoadDocumentFromCacheListener(listener);
		}
	}

	/**
	 * A clone must have a different id but the same page count, and the same size and view
	 * perspective on each page.
	 */
	private static void assertSamePages(LEADDocument expected, LEADDocument actual) {
		assertNotEquals(expected.getDocumentId(), actual.getDocumentId());
		assertEquals(expected.getPages().size(), actual.getPages().size());
		for (int i = 0; i < expected.getPages().size(); i++) {
			assertEquals(expected.getPages().get(i).getSize().toString(), actual.getPages().get(i).getSize().toString());
			assertEquals(expected.getPages().get(i).getViewPerspective(), actual.getPages().get(i).getViewPerspective());
		}
	}

	@Test
	void cloneHasItsOwnIdAndTheSamePages() {
		FileCache cache = new FileCache(dir.resolve("cache").toFile());
		FileCache other = new FileCache(dir.resolve("other").toFile());
		LEADDocument document = load(cache, null);
		document.setReadOnly(false);
		document.getPages().get(0).rotate(180);
		AnnContainer container = new AnnContainer();
		container.getChildren().add(new AnnObject());
		document.getPages().get(0).setAnnotations(container);
		document.setAutoDeleteFromCache(false);
		document.saveToCache();
		String id = document.getDocumentId();

		// Cloning within one cache returns the new document and stores it there under its new id.
		LEADDocument sameCache = DocumentFactory.cloneDocument(cache, id, new CloneDocumentOptions());
		assertSamePages(document, sameCache);
		assertTrue(DocumentFactory.isDocumentInCache(cache, sameCache.getDocumentId()));

		// The cross-cache overload returns only the new id. The clone lives in other, not in
		// cache, and brings the annotation set on page 0.
		String otherId = DocumentFactory.cloneDocument(cache, other, id, new CloneDocumentOptions());
		assertFalse(DocumentFactory.isDocumentInCache(cache, otherId));
		assertSamePages(document, DocumentFactory.loadFromCache(other, otherId));
		assertEquals(1, DocumentFactory.loadFromCache(other, otherId).getPages().get(0).getAnnotations(true).getChildren().size());

		CloneDocumentOptions options = new CloneDocumentOptions();
		// A caller-given id is used as is instead of a generated one.
		options.setDocumentId("my-clone");
		LEADDocument cloned = document.clone(other, options);
		assertEquals("my-clone", cloned.getDocumentId());
		assertSamePages(document, cloned);
		assertEquals(RasterViewPerspective.TOP_LEFT_180, DocumentFactory.loadFromCache(other, "my-clone").getPages().get(0).getViewPerspective());
	}

	@Test
	void memoryCacheKeepsTheDataOfALoadedDocument() {
		FileCache cache = new FileCache(dir.resolve("cache").toFile());
		DocumentMemoryCacheStartOptions start = new DocumentMemoryCacheStartOptions();
		// With a minimum load duration of 0, the quick test load is kept, as hasDocument confirms
		// right after it.
		start.setMinimumLoadDuration(0);
		DocumentMemoryCache memoryCache = DocumentFactory.getDocumentMemoryCache();
		memoryCache.start(start);
		try {
			LEADDocument document = load(cache, null);
			String id = document.getDocumentId();
			assertTrue(memoryCache.hasDocument(id, false));
			document.setAutoDeleteFromCache(false);
			document.saveToCache();
			document.dispose();
			// The cache info reports that the saved document uses the memory cache.
			assertTrue(DocumentFactory.getDocumentCacheInfo(cache, id).isUsingMemoryCache());
			// The file is gone: the page comes from the data the memory cache keeps
			assertTrue(dir.resolve("two.tif").toFile().delete());
			LEADDocument loaded = DocumentFactory.loadFromCache(cache, id);
			assertEquals(400, loaded.getPages().get(1).getImage().getHeight());
			DocumentFactory.deleteFromCache(cache, id);
			// Deleting from the file cache also drops the document from the memory cache.
			assertFalse(memoryCache.hasDocument(id, false));
		} finally {
			// The memory cache is the factory's shared instance, so it is stopped even when the
			// test fails.
			memoryCache.stop();
		}
		assertFalse(memoryCache.isStarted());
		// A release after the stop finds nothing to release
		memoryCache.internalRelease("stopped");
	}

	@Test
	void memoryCacheKeepsTheItemsInUse() throws Exception {
		ExpiryMemoryCache cache = new ExpiryMemoryCache(10, 2);
		CacheItemPolicy policy = new CacheItemPolicy();
		policy.setSlidingExpiration(1);
		try {
			// Two users of "a", one release: "a" outlives its expiry
			cache.addOrGetExisting(new CacheItem<Object>("a", "A"), Object.class, policy);
			cache.addOrGetExisting(new CacheItem<Object>("a", "A"), Object.class, policy);
			// Two adds and one decrement leave "a" with one user, so it stays after the sleep.
			cache.decrementReferenceCount("a", policy);
			Thread.sleep(100);
			assertTrue(cache.contains("a", null));
			// A full cache evicts no item in use
			cache.addOrGetExisting(new CacheItem<Object>("b", "B"), Object.class, policy);
			cache.addOrGetExisting(new CacheItem<Object>("c", "C"), Object.class, policy);
			assertTrue(cache.contains("a", null) && cache.contains("b", null));
		} finally {
			// Disposing the cache ends it even when an assertion fails.
			cache.dispose();
		}
	}
}
