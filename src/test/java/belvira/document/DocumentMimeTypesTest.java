/*
 * Changes the factory's shared MIME type table and checks that loadFromFile returns null for a
 * denied type instead of a document. It first denies only PNG, then denies everything by default
 * while allowing PNG explicitly. A MIME type given in the options is judged before the file's
 * data. The entries and default status are copied first and restored in finally, because the table
 * is shared.
 */
package belvira.document;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvira.RasterImageFormat;
import belvira.caching.FileCache;

class DocumentMimeTypesTest {
	@TempDir
	Path dir;

	@BeforeAll
	static void unlock() {
		TestFiles.unlock();
	}

	@Test
	void deniedMimeTypesLoadNothing() {
		File png = TestFiles.writeImage(dir.resolve("page.png").toFile(), RasterImageFormat.PNG, 100, null, 300, 200);
		File tif = TestFiles.writeImage(dir.resolve("page.tif").toFile(), RasterImageFormat.TIF, 100, null, 300, 200);
		LoadDocumentOptions options = new LoadDocumentOptions();
		options.setCache(new FileCache(dir.resolve("cache").toFile()));
		DocumentMimeTypes mimeTypes = DocumentFactory.getMimeTypes();
		// A copy is taken because the puts below change the live map, which is needed intact for
		// the restore.
		Map<String, DocumentMimeTypeStatus> entries = new HashMap<String, DocumentMimeTypeStatus>(mimeTypes.getEntries());
		DocumentMimeTypeStatus defaultStatus = mimeTypes.getDefaultStatus();
		try {
			mimeTypes.getEntries().put("image/png", DocumentMimeTypeStatus.DENIED);
			assertNull(DocumentFactory.loadFromFile(png.getPath(), options));
			assertEquals(1, DocumentFactory.loadFromFile(tif.getPath(), options).getPages().size());

			// The default applies to types with no entry: TIFF has none and is now denied, while
			// PNG loads through its own ALLOWED entry.
			mimeTypes.setDefaultStatus(DocumentMimeTypeStatus.DENIED);
			assertNull(DocumentFactory.loadFromFile(tif.getPath(), options));
			mimeTypes.getEntries().put("image/png", DocumentMimeTypeStatus.ALLOWED);
			assertEquals(1, DocumentFactory.loadFromFile(png.getPath(), options).getPages().size());

			// The caller's MIME type is checked before the data
			options.setMimeType("image/tiff");
			// The stated image/tiff falls under the denied default, so nothing loads even though
			// the data is an allowed PNG.
			assertNull(DocumentFactory.loadFromFile(png.getPath(), options));
		} finally {
			mimeTypes.getEntries().clear();
			mimeTypes.getEntries().putAll(entries);
			mimeTypes.setDefaultStatus(defaultStatus);
		}
	}
}
