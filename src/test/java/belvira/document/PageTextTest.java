/*
 * Checks the text that OCR reads from a rendered PNG page. The first test checks that there is no
 * text without an engine, the word values and their bounds in document units, clipping to a
 * rectangle, and no text in SVG-only extraction mode. The second test checks that reading a page's
 * text twice still leaves a single link for a URL on the page.
 */
package belvira.document;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvira.LeadRectD;
import belvira.ocr.OcrEngineManager;
import belvira.ocr.OcrEngineType;

class PageTextTest {
	@TempDir
	File dir;

	@BeforeAll
	static void unlock() {
		TestFiles.unlock();
	}

	// A 300 dpi page (1 pixel = 2.4 document units) with the lines drawn from (150, 300) pixels
	private LEADDocument load(String... lines) {
		return DocumentFactory.loadFromFile(TestFiles.textPage(new File(dir, "page.png"), lines).getPath(), new LoadDocumentOptions());
	}

	private static List<DocumentWord> words(DocumentPageText text) {
		text.buildWords();
		// getWords is read only after buildWords has run on the same page text.
		return text.getWords();
	}

	@Test
	void ocrTextWithBoundsClippedAndNoneWithoutAnEngine() {
		LEADDocument document = load("Hello World");
		// Without a cache, the cache options keep nothing
		document.setCacheOptions(DocumentCacheOptions.ALL.getValue());
		DocumentPage page = document.getPages().get(0);
		// No OCR engine is set yet, so an image page has no text to give.
		assertNull(page.getText());

		document.getText().setOcrEngine(OcrEngineManager.createEngine(OcrEngineType.LEAD));
		List<DocumentWord> words = words(page.getText());
		assertEquals("Hello World", words.get(0).getValue() + " " + words.get(1).getValue());
		assertEquals(2, words.size());
		// Drawn at x 150 pixels (360 units) on the baseline at y 300 pixels (720 units), 75 pixels high
		LeadRectD hello = words.get(0).getBounds();
		// 150 pixels x 2.4 = 360 units and 300 x 2.4 = 720. The deltas leave room for where the
		// OCR places the word box.
		assertEquals(360, hello.getLeft(), 40);
		assertEquals(720, hello.getBottom(), 20);
		assertEquals(130, hello.getHeight(), 30);
		assertTrue(words.get(1).getBounds().getLeft() > hello.getRight());

		// The clip starts 20 units past the end of Hello and reaches 4080 x 1200 units, which is
		// 1700 x 500 pixels, so only World falls inside it.
		List<DocumentWord> clipped = words(page.getText(LeadRectD.fromLTRB(hello.getRight() + 20, 0, 4080, 1200)));
		assertEquals(1, clipped.size());
		assertEquals("World", clipped.get(0).getValue());
		// A clipped word keeps its full bounds rather than being cut to the clip rectangle.
		assertEquals(words.get(1).getBounds().toString(), clipped.get(0).getBounds().toString());

		document.getText().setTextExtractionMode(DocumentTextExtractionMode.SVG_ONLY);
		// SVG_ONLY skips OCR, and an image page has no SVG text, so the result is null again.
		assertNull(page.getText());
		// A word not given bounds has empty bounds
		assertTrue(new DocumentWord().getBounds().isEmpty());
	}

	@Test
	void urlBecomesOneLinkAfterTwoReads() {
		LEADDocument document = load("Visit https://example.com/docs");
		document.getText().setOcrEngine(OcrEngineManager.createEngine(OcrEngineType.LEAD));
		DocumentPage page = document.getPages().get(0);
		page.getText();
		// The second read must not add a second link for the same URL.
		page.getText();
		DocumentLink[] links = page.getLinks();
		assertEquals(1, links.length);
		assertEquals("https://example.com/docs", links[0].getValue());
		assertEquals(720, links[0].getBounds().getBottom(), 60);
		// Visit comes first on the line, so the link starts well right of 600 units, which is 250
		// pixels.
		assertTrue(links[0].getBounds().getLeft() > 600);
	}
}
