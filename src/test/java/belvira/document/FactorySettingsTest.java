/*
 * Checks that the factory-wide default resolutions and the raster codecs template reach every
 * newly loaded or created document. Each check reads back the first page image as width x height @
 * dpi. The same PDF, a PNG without a resolution of its own, and a blank created page are measured
 * three times: with the built-in defaults, after changing the defaults, and after installing a
 * template. The finally block resets the shared static settings so other tests see the built-in
 * values again.
 */
package belvira.document;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvira.LeadSizeD;
import belvira.RasterImage;
import belvira.codecs.RasterCodecs;

class FactorySettingsTest {
	@TempDir
	File dir;

	@BeforeAll
	static void unlock() {
		TestFiles.unlock();
	}

	private static String firstImage(File file) {
		// Loads the file afresh on every call, so each call picks up whatever factory settings are
		// current at that moment.
		RasterImage image = DocumentFactory.loadFromFile(file.getPath(), new LoadDocumentOptions()).getPages().get(0).getImage();
		return image.getWidth() + "x" + image.getHeight() + "@" + image.getXResolution();
	}

	private static String blankImage() {
		LEADDocument document = DocumentFactory.create(new CreateDocumentOptions());
		DocumentPages pages = document.getPages();
		// The page is 720 x 1440 document units (1/720 inch), which is 1 x 2 inches, so its pixel
		// size is the default resolution times 1 and times 2.
		pages.add(pages.createPage(new LeadSizeD(720, 1440), pages.getDefaultResolution()));
		RasterImage image = pages.get(0).getImage();
		return image.getWidth() + "x" + image.getHeight() + "@" + image.getXResolution();
	}

	@Test
	void defaultResolutionsAndTemplateReachNewDocuments() throws Exception {
		File pdf = TestFiles.writePdf(new File(dir, "letter.pdf"), 612, 792);
		// A PNG with no resolution of its own
		File png = new File(dir, "plain.png");
		ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", png);
		// A Letter PDF of 612 x 792 points is 8.5 x 11 inches, which gives 2550 x 3300 pixels at
		// the built-in 300 dpi. The PNG keeps its 400 x 200 pixels and is reported at 96 dpi.
		assertEquals("2550x3300@300", firstImage(pdf));
		assertEquals("400x200@96", firstImage(png));
		assertEquals("300x600@300", blankImage());

		RasterCodecs template = DocumentFactory.getRasterCodecsTemplate();
		try {
			DocumentFactory.setDefaultDocumentResolution(150);
			DocumentFactory.setDefaultRasterResolution(200);
			// The document resolution changes the pixel size of the rasterized PDF (8.5 x 150 =
			// 1275). The raster resolution only relabels the PNG, which keeps its 400 x 200
			// pixels.
			assertEquals("1275x1650@150", firstImage(pdf));
			assertEquals("400x200@200", firstImage(png));
			assertEquals("150x300@150", blankImage());

			RasterCodecs codecs = new RasterCodecs();
			codecs.getOptions().getRasterizeDocument().getLoad().setResolution(72);
			DocumentFactory.setRasterCodecsTemplate(codecs);
			// The template's load resolution of 72 wins over the default document resolution of
			// 150 that is still set, so the PDF comes back at its point size.
			assertEquals("612x792@72", firstImage(pdf));
			assertEquals("72x144@72", blankImage());
		} finally {
			DocumentFactory.setRasterCodecsTemplate(template);
			DocumentFactory.setDefaultDocumentResolution(0);
			DocumentFactory.setDefaultRasterResolution(0);
		}
		// Shows that setting the template and the zero resolutions back brings back the 300 dpi
		// output.
		assertEquals("2550x3300@300", firstImage(pdf));
	}
}
