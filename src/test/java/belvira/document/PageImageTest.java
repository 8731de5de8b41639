/*
 * Checks the rasters that pages produce from a two-page TIFF. It covers images at the native and
 * at a requested resolution, the cap on image pixel size, thumbnails, and the thumbnails grid,
 * whose pixels it samples to see where each page was placed. It also checks that replacing a page
 * image needs a cache, and that once it is done, the page size and thumbnail follow the new image.
 */
package belvira.document;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvira.RasterColor;
import belvira.RasterImage;
import belvira.RasterImageFormat;
import belvira.caching.FileCache;

class PageImageTest {
	@TempDir
	File dir;

	@BeforeAll
	static void unlock() {
		TestFiles.unlock();
	}

	// 400 x 600 and 600 x 400 pixels at 200 dpi, a black 40 x 40 square at the top left of each
	private LEADDocument load(LoadDocumentOptions options) {
		File tif = TestFiles.writeImage(new File(dir, "two.tif"), RasterImageFormat.TIF, 200, (g, page) -> g.fillRect(0, 0, 40, 40), 400, 600, 600, 400);
		return DocumentFactory.loadFromFile(tif.getPath(), options);
	}

	private static String size(RasterImage image) {
		return image.getWidth() + "x" + image.getHeight() + "@" + image.getXResolution();
	}

	@Test
	void imagesAtResolutionsThumbnailsAndGrid() {
		LEADDocument document = load(new LoadDocumentOptions());
		DocumentPage page = document.getPages().get(0);
		assertEquals("400x600@200", size(page.getImage()));
		// Asking for 50 dpi scales the 200 dpi page by a quarter: 400 x 600 becomes 100 x 150.
		assertEquals("100x150@50", size(page.getImage(50)));
		document.getImages().setMaximumImagePixelSize(300);
		// The longest side is capped at 300 and the aspect ratio is kept, so 400 x 600 becomes 200
		// x 300. The reported resolution stays 200.
		assertEquals("200x300@200", size(page.getImage()));
		document.getImages().setMaximumImagePixelSize(0);

		RasterImage thumbnail = page.getThumbnailImage();
		// The 600-pixel height is fitted to 128, and 400 x 128 / 600 = 85.3, which is cut to 85
		// pixels wide.
		assertEquals(85, thumbnail.getWidth());
		assertEquals(128, thumbnail.getHeight());
		// The black 40-pixel square scales to about 8 pixels, so (2, 2) falls inside it.
		assertEquals(0, thumbnail.getBufferedImage().getRGB(2, 2) & 0xFFFFFF);

		// One 128-pixel column: page 1 (85 x 128) centred in the first cell, page 2 (128 x 85) in the second
		RasterImage grid = document.getImages().getThumbnailsGrid(1, -1, 200);
		assertEquals(128, grid.getWidth());
		assertEquals(256, grid.getHeight());
		// Page 1 is 85 wide in a 128 cell and starts about 21 pixels in. That leaves x = 10 as a
		// transparent margin (alpha 0), while x = 23 is already in the black square.
		assertEquals(0, grid.getBufferedImage().getRGB(10, 64) >>> 24);
		assertEquals(0xFF000000, grid.getBufferedImage().getRGB(23, 2));
		// Page 2 is 85 high in the second cell, which spans y 128 to 256, and starts about 21
		// pixels down. So y = 130 is transparent and y = 152 is inside its square.
		assertEquals(0, grid.getBufferedImage().getRGB(64, 130) >>> 24);
		assertEquals(0xFF000000, grid.getBufferedImage().getRGB(2, 152));
		// With these arguments, the two 128-pixel cells sit side by side.
		assertEquals(256, document.getImages().getThumbnailsGrid(1, 2, 0).getWidth());
	}

	@Test
	void setImageReplacesThePageImageOnlyWithACache() {
		RasterImage red = RasterImage.create(100, 150, 24, 50, new RasterColor(255, 0, 0));
		LEADDocument noCache = load(new LoadDocumentOptions());
		noCache.setReadOnly(false);
		// Without a cache the replacement is refused with IllegalStateException.
		assertThrows(IllegalStateException.class, () -> noCache.getPages().get(1).setImage(red));

		LoadDocumentOptions options = new LoadDocumentOptions();
		options.setCache(new FileCache(new File(dir, "cache")));
		LEADDocument document = load(options);
		document.setReadOnly(false);
		DocumentPage page = document.getPages().get(1);
		page.setImage(red);
		RasterImage image = page.getImage();
		assertEquals("100x150@50", size(image));
		assertEquals(0xFFFF0000, image.getBufferedImage().getRGB(2, 2));
		// The page size now follows the new image: 100 / 50 = 2 inches and 150 / 50 = 3 inches.
		// Page 2 had been 3 x 2 inches before.
		assertEquals(1440, page.getSize().getWidth());
		assertEquals(2160, page.getSize().getHeight());
		assertTrue(page.isImageModified());
		assertEquals(0xFFFF0000, page.getThumbnailImage().getBufferedImage().getRGB(2, 2));
	}
}
