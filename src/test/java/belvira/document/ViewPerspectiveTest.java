package belvira.document;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvira.ArgumentOutOfRangeException;
import belvira.RasterImage;
import belvira.RasterImageFormat;
import belvira.RasterViewPerspective;

class ViewPerspectiveTest {
	@TempDir
	File dir;

	@BeforeAll
	static void unlock() {
		TestFiles.unlock();
	}

	// Three 200 x 100 pages at 100 dpi, each with a black mark at its top left corner
	private LEADDocument load() {
		// Each page is 200 x 100 pixels at 100 dpi, that is 1440 x 720 units, with a 20 x 10 black
		// mark at (0, 0).
		File tif = TestFiles.writeImage(new File(dir, "three.tif"), RasterImageFormat.TIF, 100, (g, page) -> g.fillRect(0, 0, 20, 10), 200, 100, 200, 100, 200, 100);
		return DocumentFactory.loadFromFile(tif.getPath(), new LoadDocumentOptions());
	}

	// The view perspective, the view size and, in the image with the view perspective applied, its size and the corner of the mark
	private static String view(DocumentPage page) {
		RasterImage image = page.getImage();
		page.applyImageViewPerspective(image, true);
		int w = image.getWidth();
		int h = image.getHeight();
		String[] names = { "TL", "TR", "BL", "BR" };
		// Probes one pixel in from each corner, which stays inside the mark whichever corner it is
		// turned to.
		int[][] corners = { { 1, 1 }, { w - 2, 1 }, { 1, h - 2 }, { w - 2, h - 2 } };
		String mark = "";
		for (int i = 0; i < corners.length; i++) {
			// The alpha byte is masked off, so only black pixels match.
			if ((image.getBufferedImage().getRGB(corners[i][0], corners[i][1]) & 0xFFFFFF) == 0) {
				mark += names[i];
			}
		}
		return page.getViewPerspective() + " " + (int)page.getViewPerspectiveSize().getWidth() + "x" + (int)page.getViewPerspectiveSize().getHeight()
				+ " " + w + "x" + h + " " + mark;
	}

	@Test
	void rotatesFlipsAndReversesAPageAndARange() {
		LEADDocument document = load();
		document.setReadOnly(false);
		DocumentPage page = document.getPages().get(0);
		page.rotate(90);
		// A quarter turn swaps the sizes: 720 x 1440 units and a 100 x 200 image, with the mark at
		// the top right.
		assertEquals("TOP_LEFT_90 720x1440 100x200 TR", view(page));
		page.flip();
		assertEquals("BOTTOM_LEFT_270 720x1440 100x200 BR", view(page));
		page.reverse();
		assertEquals("TOP_LEFT_270 720x1440 100x200 BL", view(page));

		DocumentPages pages = document.getPages();
		// The ranges are of page numbers, from 1 and inclusive, and -1 means up to the last page.
		// So page 2 is turned and flipped, and page 3 is turned, flipped and reversed.
		pages.rotate(90, 2, 3);
		pages.flip(2, -1);
		pages.reverse(3, 3);
		assertEquals("TOP_LEFT_270 720x1440 100x200 BL", view(pages.get(0)));
		assertEquals("BOTTOM_LEFT_270 720x1440 100x200 BR", view(pages.get(1)));
		assertEquals("TOP_LEFT_270 720x1440 100x200 BL", view(pages.get(2)));

		// Setting the perspective on pages 1 to -1 replaces the earlier turns and flips on every
		// page.
		pages.setViewPerspective(RasterViewPerspective.TOP_LEFT_180, 1, -1);
		for (DocumentPage each : pages) {
			assertEquals("TOP_LEFT_180 1440x720 200x100 BR", view(each));
		}
	}

	@Test
	void rangeOutsideThePagesAndReadOnlyDocumentAreRefused() {
		LEADDocument document = load();
		// A loaded document starts read-only, so editing throws until setReadOnly(false).
		assertThrows(IllegalStateException.class, () -> document.getPages().get(0).rotate(90));
		document.setReadOnly(false);
		// Page numbers start at 1, so 0 is out of range, and 4 is past the three pages.
		assertThrows(ArgumentOutOfRangeException.class, () -> document.getPages().rotate(90, 0, 2));
		assertThrows(ArgumentOutOfRangeException.class, () -> document.getPages().flip(2, 4));
		// Page 2 is unchanged, so flip(2, 4) checked its range before changing any page.
		assertEquals(RasterViewPerspective.TOP_LEFT, document.getPages().get(1).getViewPerspective());
	}
}
