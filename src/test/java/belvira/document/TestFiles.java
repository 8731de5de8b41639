package belvira.document;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.File;
import java.util.function.BiConsumer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import belvira.RasterColor;
import belvira.RasterImage;
import belvira.RasterImageFormat;
import belvira.RasterSupport;
import belvira.RasterSupportType;
import belvira.codecs.CodecsSavePageMode;
import belvira.codecs.RasterCodecs;

/** Test input made in code, and the licence stand-in's test-only unlock. */
final class TestFiles {
	/**
	 * Holds only static helpers for the tests in this package.
	 */
	private TestFiles() {
	}

	/** Tests begin behind the licence check: only this test-only call of the stand-in unlocks it. */
	static void unlock() {
		// Each support type is unlocked on its own; every test class calls this in @BeforeAll,
		// before any document is loaded.
		RasterSupport.internalSetLockedForTests(RasterSupportType.DOCUMENT, false);
		RasterSupport.internalSetLockedForTests(RasterSupportType.DOCUMENTEDITING, false);
	}

	/**
	 * Writes white pages of the given pixel sizes (width, height, width, height...) at a resolution, each drawn by draw
	 * (given the page's graphics and its number), as one file of the format (several pages only for TIFF).
	 */
	static File writeImage(File file, RasterImageFormat format, int resolution, BiConsumer<Graphics2D, Integer> draw, int... sizes) {
		RasterCodecs codecs = new RasterCodecs();
		// Sizes are read in pairs, so an odd last value is ignored. With no sizes nothing is
		// written and the file is returned as it was.
		for (int i = 0; i < sizes.length / 2; i++) {
			// The 24-bit white background means only what draw paints is black (0 in the low 24
			// bits, as the tests check).
			RasterImage image = RasterImage.create(sizes[2 * i], sizes[2 * i + 1], 24, resolution, new RasterColor(255, 255, 255));
			Graphics2D g = image.getBufferedImage().createGraphics();
			g.setColor(Color.BLACK);
			// A quarter of the resolution, e.g. 75 pixels at 300 dpi, a quarter inch tall.
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, resolution / 4));
			if (draw != null) {
				// Page numbers given to draw start at 1.
				draw.accept(g, i + 1);
			}
			g.dispose();
			// The first page overwrites any earlier file of the same name, so a reused name starts
			// fresh. Later pages are appended.
			codecs.save(image, file.getPath(), format, 0, i == 0 ? CodecsSavePageMode.OVERWRITE : CodecsSavePageMode.APPEND);
		}
		return file;
	}

	/** A 300 dpi PNG page (1700 x 2200) with one line of text a string, 200 pixels apart, from (150, 300). */
	static File textPage(File file, String... lines) {
		return writeImage(file, RasterImageFormat.PNG, 300, (g, page) -> {
			for (int i = 0; i < lines.length; i++) {
				// Y is the baseline of the text, e.g. the third line is drawn at 300 + 200 * 2 =
				// 700.
				g.drawString(lines[i], 150, 300 + 200 * i);
			}
		}, 1700, 2200);
	}

	/** Writes a PDF with empty pages of the given sizes in points (width, height, width, height...). */
	static File writePdf(File file, float... sizes) throws Exception {
		try (PDDocument pdf = new PDDocument()) {
			for (int i = 0; i < sizes.length / 2; i++) {
				// Sizes are PDF points, 72 to the inch, e.g. 612 x 792 for a letter page.
				pdf.addPage(new PDPage(new PDRectangle(sizes[2 * i], sizes[2 * i + 1])));
			}
			pdf.save(file);
		}
		return file;
	}

	/**
	 * Loads a two-page 100 dpi TIFF written as two.tif in folder (pages of 300 x 200 and 200 x 400 pixels, so 2160 x 1440
	 * and 1440 x 2880 document units) with the cache and the user token.
	 */
	static LEADDocument loadTwoPages(File folder, belvira.caching.ObjectCache cache, String userToken) {
		// At 100 dpi, 300 pixels are 3 inches, and 3 * 720 gives 2160 units.
		File tif = writeImage(new File(folder, "two.tif"), RasterImageFormat.TIF, 100, null, 300, 200, 200, 400);
		LoadDocumentOptions options = new LoadDocumentOptions();
		options.setCache(cache);
		options.setUserToken(userToken);
		return DocumentFactory.loadFromFile(tif.getPath(), options);
	}
}
