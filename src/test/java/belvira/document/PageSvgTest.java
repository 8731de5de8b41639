package belvira.document;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvira.LeadSizeD;
import belvira.RasterImageFormat;
import belvira.svg.SvgDocument;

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
		options.setUseCache(false);
		LEADDocument document = DocumentFactory.create(options);
		// 4 x 3 inches at 150 dpi: 600 x 450 pixels
		document.getPages().add(document.getPages().createPage(new LeadSizeD(2880, 2160), 150));
		DocumentPage page = document.getPages().get(0);
		assertTrue(page.isSvgSupported());
		SvgDocument svg = page.getSvg(null);
		assertEquals("0.0,0.0,600.0,450.0", svg.getBounds().getBounds().toString());
		assertEquals(150, svg.getBounds().getResolution().getWidth());

		File png = TestFiles.writeImage(new File(dir, "page.png"), RasterImageFormat.PNG, 100, null, 300, 200);
		DocumentPage imagePage = DocumentFactory.loadFromFile(png.getPath(), new LoadDocumentOptions()).getPages().get(0);
		assertFalse(imagePage.isSvgSupported());
		assertNull(imagePage.getSvg(null));
	}
}
