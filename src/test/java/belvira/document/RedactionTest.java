/*
 * Tests document redaction: a page gets a container holding an AnnRedactionObject, and setModes
 * switches the redaction mode for viewing and the one for converting. The first test reads the OCR
 * text, the page image and a saved TIFF through seen, showing that view mode redacts text and
 * image while convert mode redacts only the saved file. The second test shows that applied
 * redaction drops the other annotation from what getAnnotations returns and from the saved XML,
 * and that both children come back when the modes return to NONE. The third test checks which SVG
 * text is removed and the black rect drawn over the area.
 */
package belvira.document;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvira.LeadRect;
import belvira.LeadRectD;
import belvira.LeadSizeD;
import belvira.RasterImage;
import belvira.annotations.engine.AnnContainer;
import belvira.annotations.engine.AnnObject;
import belvira.annotations.engine.AnnRedactionObject;
import belvira.caching.FileCache;
import belvira.codecs.RasterCodecs;
import belvira.ocr.OcrEngineManager;
import belvira.ocr.OcrEngineType;
import belvira.svg.SvgDocument;

class RedactionTest {
	@TempDir
	File dir;

	@BeforeAll
	static void unlock() {
		TestFiles.unlock();
	}

	/**
	 * The redaction is always the first child; when object is non-null, a plain AnnObject over
	 * object is added after it, so the container then has two children.
	 */
	private static AnnContainer redaction(LeadRectD area, LeadRectD object) {
		AnnContainer container = new AnnContainer();
		AnnRedactionObject redaction = new AnnRedactionObject();
		redaction.setRect(area);
		container.getChildren().add(redaction);
		if (object != null) {
			AnnObject other = new AnnObject();
			other.setRect(object);
			container.getChildren().add(other);
		}
		return container;
	}

	/**
	 * Replaces the document's redaction options in one call. In these tests the view mode governs
	 * the page text, image and SVG, and the convert mode governs what saveToFile writes.
	 */
	private static void setModes(LEADDocument document, DocumentRedactionMode view, DocumentRedactionMode convert) {
		DocumentRedactionOptions options = new DocumentRedactionOptions();
		options.getViewOptions().setMode(view);
		options.getConvertOptions().setMode(convert);
		document.getAnnotations().setRedactionOptions(options);
	}

	// Whether every pixel of the area (less a 2-pixel margin) is black
	private static boolean black(RasterImage image, LeadRect area) {
		// The 2-pixel inset on each side keeps antialiased edges of the word bounds out of the
		// check. An area 4 pixels or less wide or high runs no loop at all and counts as black.
		for (int y = area.getTop() + 2; y < area.getBottom() - 2; y++) {
			for (int x = area.getLeft() + 2; x < area.getRight() - 2; x++) {
				// Masking with 0xFFFFFF drops the alpha byte, so only an RGB value of zero passes
				// as black.
				if ((image.getBufferedImage().getRGB(x, y) & 0xFFFFFF) != 0) {
					return false;
				}
			}
		}
		return true;
	}

	// The page text, the page image and the saved file's image over the area: e.g. "Hello ***** image saved black"
	private String seen(LEADDocument document, LeadRect area) {
		StringBuilder text = new StringBuilder();
		for (DocumentCharacter character : document.getPages().get(0).getText().getCharacters()) {
			// A space follows each end of word, so the unredacted page reads "Hello World " and
			// the view-redacted one "Hello ***** ".
			text.append(character.getCode()).append(character.isEndOfWord() ? " " : "");
		}
		// The nanoTime suffix keeps the three saves made in one test from overwriting one file.
		File saved = new File(dir, "saved" + System.nanoTime() + ".tif");
		document.saveToFile(saved.getPath(), new SaveDocumentOptions());
		// Example: view APPLY with convert NONE gives "Hello ***** " + "image " + "" + "black".
		return text + (black(document.getPages().get(0).getImage(), area) ? "image " : "") + (black(new RasterCodecs().load(saved.getPath(), 1), area) ? "saved " : "")
				+ "black";
	}

	@Test
	void viewRedactsImageAndCachedTextConvertRedactsTheSavedFile() {
		LoadDocumentOptions options = new LoadDocumentOptions();
		options.setCache(new FileCache(new File(dir, "cache")));
		// Only page text is cached, so the text that seen reads back comes from the cache; the
		// first assertion shows it is redacted there too.
		options.setCacheOptions(DocumentCacheOptions.PAGE_TEXT.getValue());
		LEADDocument document = DocumentFactory.loadFromFile(TestFiles.textPage(new File(dir, "page.png"), "Hello World").getPath(), options);
		document.getText().setOcrEngine(OcrEngineManager.createEngine(OcrEngineType.LEAD));
		// Setting annotations on a loaded document needs it writable; VirtualDocumentTest shows
		// that loaded documents refuse edits.
		document.setReadOnly(false);
		DocumentPage page = document.getPages().get(0);
		DocumentPageText text = page.getText();
		text.buildWords();
		LeadRectD world = text.getWords().get(1).getBounds();
		page.setAnnotations(redaction(world, null));
		LeadRect area = page.rectToPixels(world);

		setModes(document, DocumentRedactionMode.APPLY, DocumentRedactionMode.NONE);
		// View APPLY: the text is masked and the page image is black, but the saved file is not.
		assertEquals("Hello ***** image black", seen(document, area));
		setModes(document, DocumentRedactionMode.NONE, DocumentRedactionMode.APPLY);
		// Convert APPLY: only the saved file is black, while the text and the page image are
		// untouched.
		assertEquals("Hello World saved black", seen(document, area));
		setModes(document, DocumentRedactionMode.NONE, DocumentRedactionMode.NONE);
		// With both modes NONE nothing is redacted, leaving only the fixed "black" suffix.
		assertEquals("Hello World black", seen(document, area));
	}

	@Test
	void redactionKeepsThePageAnnotationsWithoutACache() throws Exception {
		CreateDocumentOptions options = new CreateDocumentOptions();
		// Without a cache, the annotations have to be held by the document itself.
		options.setUseCache(false);
		LEADDocument document = DocumentFactory.create(options);
		document.getPages().add(document.getPages().createPage(new LeadSizeD(6120, 7920), 96));
		DocumentPage page = document.getPages().get(0);
		// The redaction covers 100 to 600 on both axes, and the second object, at 200 to 250, lies
		// inside it.
		page.setAnnotations(redaction(new LeadRectD(100, 100, 500, 500), new LeadRectD(200, 200, 50, 50)));
		setModes(document, DocumentRedactionMode.APPLY, DocumentRedactionMode.APPLY);
		// With redaction applied, only one of the two children is returned.
		assertEquals(1, page.getAnnotations(false).getChildren().size());
		SaveDocumentOptions saveOptions = new SaveDocumentOptions();
		saveOptions.setAnnotationsUri(new File(dir, "saved.xml").toURI());
		document.saveToFile(new File(dir, "saved.tif").getPath(), saveOptions);
		// The saved annotation XML holds no plain AnnObject, so convert mode also filtered the
		// saved annotations.
		assertFalse(Files.readString(new File(dir, "saved.xml").toPath()).contains("AnnObject\""));

		setModes(document, DocumentRedactionMode.NONE, DocumentRedactionMode.NONE);
		// With the modes off, both children come back, on the page and through the document's
		// annotations, so redaction left the stored object in place.
		assertEquals(2, page.getAnnotations(false).getChildren().size());
		assertEquals(2, document.getAnnotations().getAnnotations(false)[0].getChildren().size());
	}

	@Test
	void svgRedactionRemovesOnlyTheTextUnderTheArea() throws Exception {
		CreateDocumentOptions options = new CreateDocumentOptions();
		options.setCache(new FileCache(new File(dir, "cache")));
		LEADDocument document = DocumentFactory.create(options);
		document.getPages().add(document.getPages().createPage(new LeadSizeD(6120, 7920), 96));
		DocumentPage page = document.getPages().get(0);
		// 816 x 1056 pixels at 96 dpi: 7.5 document units a pixel; the area covers x 290 to 400 and y 90 to 310
		byte[] svg = ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"816\" height=\"1056\">"
				+ "<text id=\"lead_text_path_1\" x=\"100\" y=\"120\" font-size=\"20\" textLength=\"60\">Kept</text>"
				+ "<text x=\"300\" y=\"120\" font-size=\"20\" textLength=\"60\">Sized</text><text x=\"300\" y=\"300\">Unsized</text></svg>")
				.getBytes(StandardCharsets.UTF_8);
		page.setSvg(SvgDocument.loadFromMemory(svg, 0, svg.length, null), null);
		// 290 * 7.5 = 2175 and 400 * 7.5 = 3000 units. "Kept", at x 100 to 160, lies left of the
		// area, while "Sized" (300, 120) and "Unsized" (300, 300) fall inside x 290 to 400 and y
		// 90 to 310.
		page.setAnnotations(redaction(LeadRectD.fromLTRB(290 * 7.5, 90 * 7.5, 400 * 7.5, 310 * 7.5), null));
		setModes(document, DocumentRedactionMode.APPLY, DocumentRedactionMode.NONE);
		File file = new File(dir, "page.svg");
		page.getSvg(null).saveToFile(file.getPath(), null);
		String redacted = Files.readString(file.toPath());
		// The id surviving shows that text outside the area keeps its attributes, not just its
		// content.
		assertTrue(redacted.contains("id=\"lead_text_path_1\"") && redacted.contains(">Kept<"), redacted);
		assertFalse(redacted.contains("Sized") || redacted.contains("Unsized"), redacted);
		// The rect is in SVG pixels: width 400 - 290 = 110 and height 310 - 90 = 220.
		assertTrue(redacted.contains("<rect fill=\"black\" height=\"220.000000\" width=\"110.000000\" x=\"290.000000\" y=\"90.000000\"/>"), redacted);
	}
}
