/*
 * Checks SVG output for document pages. A blank page created in a virtual document yields an SVG
 * whose bounds are the page size at the page's resolution, while a page loaded from a PNG yields
 * no SVG. The second test gets the SVG with OCR data for a page whose SVG holds an embedded image,
 * then confirms from another thread that the document's lock was released afterwards.
 */
package belvira.document;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvira.LeadSizeD;
import belvira.RasterImageFormat;
import belvira.caching.FileCache;
import belvira.ocr.OcrEngineManager;
import belvira.ocr.OcrEngineType;
import belvira.svg.SvgDocument;
import belvira.svg.SvgLoadOptions;

class PageSvgTest {
	@TempDir
	File dir;

	@BeforeAll
	static void unlock() {
		TestFiles.unlock();
	}

	@Test
	void blankVirtualPageSvgHasThePageSizeImagePagesHaveNone() {
		CreateDocumentOptions options = new CreateDocumentOptions();
		// The first test uses no cache; the second needs one in order to store the replacement
		// SVG.
		options.setUseCache(false);
		LEADDocument document = DocumentFactory.create(options);
		// 4 x 3 inches at 150 dpi: 600 x 450 pixels
		document.getPages().add(document.getPages().createPage(new LeadSizeD(2880, 2160), 150));
		DocumentPage page = document.getPages().get(0);
		assertTrue(page.isSvgSupported());
		SvgDocument svg = page.getSvg(null);
		assertEquals("0.0,0.0,600.0,450.0", svg.getBounds().getBounds().toString());
		// Resolution comes from the value given to createPage, not from any factory default.
		assertEquals(150, svg.getBounds().getResolution().getWidth());

		File png = TestFiles.writeImage(new File(dir, "page.png"), RasterImageFormat.PNG, 100, null, 300, 200);
		DocumentPage imagePage = DocumentFactory.loadFromFile(png.getPath(), new LoadDocumentOptions()).getPages().get(0);
		assertFalse(imagePage.isSvgSupported());
		assertNull(imagePage.getSvg(null));
	}

	@Test
	void ocrOfTheImagesInASetSvgLeavesTheDocumentUnlocked() throws Exception {
		CreateDocumentOptions options = new CreateDocumentOptions();
		options.setCache(new FileCache(new File(dir, "cache")));
		LEADDocument document = DocumentFactory.create(options);
		document.getPages().add(document.getPages().createPage(new LeadSizeD(2880, 2160), 150));
		DocumentPage page = document.getPages().get(0);
		// The SVG holds an embedded image and a plain rectangle. With the recognition mode set to
		// ALWAYS, the image is the part that gets recognized.
		byte[] svg = ("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"600\" height=\"450\">"
				+ "<image width=\"10\" height=\"10\" xlink:href=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4//8/AAX+Av4N70a4AAAAAElFTkSuQmCC\"/>"
				+ "<rect width=\"5\" height=\"5\"/></svg>").getBytes(StandardCharsets.UTF_8);
		page.setSvg(SvgDocument.loadFromMemory(svg, 0, svg.length, new SvgLoadOptions()), null);
		document.getText().setOcrEngine(OcrEngineManager.createEngine(OcrEngineType.LEAD));
		document.getText().setImagesRecognitionMode(DocumentTextImagesRecognitionMode.ALWAYS);
		page.internalGetSvgWithOCRData();
		// Another thread can take the document's lock
		Thread other = new Thread(() -> {
			document.lock();
			document.unlock();
		});
		other.start();
		other.join(5000);
		// If the lock were still held by the test thread, the other thread would block on lock()
		// and still be alive after the five-second join.
		assertFalse(other.isAlive());
	}
}
