/*
 * Tests saving a document whose annotations go to a separate XML URI, loading both back, and the
 * cases where saving is refused. The options helper pairs an output format with an annotation
 * file, withAnnotations points loading at the same file, and assertPage compares the page size and
 * the single annotation's rect. A two-page TIFF goes to a file first, then the document, cut to
 * one page, goes to a file: URI as PNG.
 */
package belvira.document;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URI;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvira.LeadRectD;
import belvira.LeadSizeD;
import belvira.RasterImageFormat;
import belvira.annotations.engine.AnnContainer;
import belvira.annotations.engine.AnnObject;

class SaveDocumentTest {
	@TempDir
	File dir;

	@BeforeAll
	static void unlock() {
		TestFiles.unlock();
	}

	private static SaveDocumentOptions options(RasterImageFormat format, File annotations) {
		SaveDocumentOptions options = new SaveDocumentOptions();
		options.setFormat(format);
		options.setAnnotationsUri(annotations.toURI());
		return options;
	}

	private static LoadDocumentOptions withAnnotations(File annotations) {
		LoadDocumentOptions options = new LoadDocumentOptions();
		options.setAnnotationsUri(annotations.toURI());
		return options;
	}

	/**
	 * Rects are compared through their string form, not through equals.
	 */
	private static void assertPage(LeadSizeD size, LeadRectD annotation, DocumentPage page, AnnContainer container) {
		assertEquals(size.getWidth(), page.getSize().getWidth());
		assertEquals(size.getHeight(), page.getSize().getHeight());
		assertEquals(1, container.getChildren().size());
		assertEquals(annotation.toString(), container.getChildren().get(0).getRect().toString());
	}

	@Test
	void savedFileAndUriLoadBackWithTheirAnnotations() {
		File tif = TestFiles.writeImage(new File(dir, "two.tif"), RasterImageFormat.TIF, 100, null, 200, 100, 150, 300);
		LEADDocument document = DocumentFactory.loadFromFile(tif.getPath(), new LoadDocumentOptions());
		document.setReadOnly(false);
		DocumentPage page = document.getPages().get(1);
		AnnContainer container = new AnnContainer();
		// The container takes the page's size and number 2, the 1-based number of page index 1.
		container.setSize(page.getSize());
		container.setPageNumber(2);
		AnnObject object = new AnnObject();
		LeadRectD rect = LeadRectD.create(72, 144, 360, 216);
		object.setRect(rect);
		container.getChildren().add(object);
		page.setAnnotations(container);

		File saved = new File(dir, "saved.tif");
		File annotations = new File(dir, "saved.xml");
		document.saveToFile(saved.getPath(), options(RasterImageFormat.TIF, annotations));
		LEADDocument loaded = DocumentFactory.loadFromFile(saved.getPath(), withAnnotations(annotations));
		assertEquals("image/tiff", loaded.getMimeType());
		assertEquals(2, loaded.getPages().size());
		assertEquals(1440, loaded.getPages().get(0).getSize().getWidth());
		AnnContainer[] containers = loaded.getAnnotations().getAnnotations(false);
		// Only page 2 was annotated, so the array's first slot is null.
		assertNull(containers[0]);
		assertPage(page.getSize(), rect, loaded.getPages().get(1), containers[1]);

		// A one-page document as PNG to a file: URI
		document.getPages().removeAt(0);
		// After removeAt(0) the former page 2 is the only page and still carries its container, so
		// the PNG holds one page with one annotation.
		URI uri = new File(dir, "saved.png").toURI();
		annotations = new File(dir, "png.xml");
		document.saveToUri(uri, options(RasterImageFormat.PNG, annotations));
		loaded = DocumentFactory.loadFromUri(uri, withAnnotations(annotations));
		assertEquals("image/png", loaded.getMimeType());
		assertEquals(1, loaded.getPages().size());
		// The annotations now sit at index 0, matching the page's new position.
		assertPage(page.getSize(), rect, loaded.getPages().get(0), loaded.getAnnotations().getAnnotations(false)[0]);
	}

	@Test
	void emptyDocumentAndMixedSchemesAreRefused() throws Exception {
		LEADDocument document = DocumentFactory.create(new CreateDocumentOptions());
		String fileName = new File(dir, "empty.tif").getPath();
		// An empty document is refused with this exact message before anything is written.
		IllegalStateException ex = assertThrows(IllegalStateException.class, () -> document.saveToFile(fileName, new SaveDocumentOptions()));
		assertEquals("Document does not contain any pages", ex.getMessage());

		document.getPages().add(document.getPages().createPage(new LeadSizeD(720, 720), 96));
		SaveDocumentOptions options = new SaveDocumentOptions();
		options.setAnnotationsUri(new URI("http://127.0.0.1/annotations.xml"));
		assertThrows(IllegalStateException.class, () -> document.saveToFile(fileName, options));
		assertFalse(new File(fileName).exists());
	}
}
