/*
 * Tests a created document built from pages of two loaded documents plus one blank page. Each
 * borrowed page keeps its owning document and that owner's image, and the composed document lists
 * its source documents, dropping a source once none of its pages remain.
 */
package belvira.document;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvira.LeadSizeD;
import belvira.RasterImage;
import belvira.RasterImageFormat;

class VirtualDocumentTest {
	@TempDir
	File dir;

	@BeforeAll
	static void unlock() {
		TestFiles.unlock();
	}

	// The page image's size and whether its top left pixel is black, e.g. "200x300 black"
	private static String image(DocumentPage page) {
		RasterImage image = page.getImage();
		// Pixel (2, 2) lies inside the 20 x 20 black square drawn on the PNG, so "black" marks
		// that page.
		return image.getWidth() + "x" + image.getHeight() + ((image.getBufferedImage().getRGB(2, 2) & 0xFFFFFF) == 0 ? " black" : " white");
	}

	@Test
	void composesPagesOfOtherDocumentsAndBlankPages() {
		LEADDocument png = DocumentFactory.loadFromFile(TestFiles.writeImage(new File(dir, "page.png"), RasterImageFormat.PNG, 100,
				(g, page) -> g.fillRect(0, 0, 20, 20), 200, 300).getPath(), new LoadDocumentOptions());
		// Two white pages, 400 x 100 and 100 x 400 pixels.
		LEADDocument tif = DocumentFactory.loadFromFile(TestFiles.writeImage(new File(dir, "two.tif"), RasterImageFormat.TIF, 100, null,
				400, 100, 100, 400).getPath(), new LoadDocumentOptions());

		LEADDocument document = DocumentFactory.create(new CreateDocumentOptions());
		DocumentPages pages = document.getPages();
		pages.add(png.getPages().get(0));
		pages.add(tif.getPages().get(1));
		// 720 x 1440 units is 1 x 2 inches, so 50 x 100 pixels at 50 dpi. The order is now png 1,
		// blank, tif 2.
		pages.insert(1, pages.createPage(new LeadSizeD(720, 1440), 50));
		pages.add(tif.getPages().get(0));
		// Before the move the order is png 1, blank, tif 2, tif 1; moving index 3 to 0 gives tif
		// 1, png 1, blank, tif 2.
		pages.move(3, 0);

		// tif 1, png 1, blank, tif 2: each image from its owner
		assertSame(tif, pages.get(0).getDocument());
		assertSame(png, pages.get(1).getDocument());
		assertSame(document, pages.get(2).getDocument());
		assertEquals("400x100 white", image(pages.get(0)));
		assertEquals("200x300 black", image(pages.get(1)));
		assertEquals("50x100 white", image(pages.get(2)));
		assertEquals("100x400 white", image(pages.get(3)));
		// Page numbers are 1-based positions in the composed document, not in the page's owner.
		assertEquals(3, pages.get(2).getPageNumber());
		assertEquals(2, document.getDocuments().size());
		assertTrue(document.getDocuments().contains(png) && document.getDocuments().contains(tif));

		// tif keeps a page; png has none left
		pages.removeAt(3);
		pages.removeAt(1);
		assertEquals(2, pages.size());
		assertEquals(1, document.getDocuments().size());
		assertSame(tif, document.getDocuments().get(0));
		assertEquals("50x100 white", image(pages.get(1)));

		// Loaded documents are read-only
		assertThrows(IllegalStateException.class, () -> png.getPages().add(tif.getPages().get(0)));
	}
}
