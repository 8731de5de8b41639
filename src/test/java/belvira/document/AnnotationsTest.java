/*
 * Checks that annotations set on one page and through the document's annotations object are read
 * back together, page 1 then page 2, and that with automatic history on each assignment leaves one
 * history item naming its page. The first test runs twice: once without a cache, and once with a
 * FileCache so the saved document can be reloaded with its annotations and history. The second
 * test gives an annotations XML file when loading a PNG. It expects that file's container on both
 * the page and the document level, with and without caching.
 */
package belvira.document;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvira.LeadRectD;
import belvira.LeadSizeD;
import belvira.RasterImageFormat;
import belvira.annotations.engine.AnnContainer;
import belvira.annotations.engine.AnnHistoryItem;
import belvira.annotations.engine.AnnObject;
import belvira.caching.FileCache;

class AnnotationsTest {
	@TempDir
	File dir;

	@BeforeAll
	static void unlock() {
		TestFiles.unlock();
	}

	/**
	 * Builds a container for the given page holding one object with rect left,100,200,50. Only the
	 * left value changes between calls, so it alone tells containers apart in describe output.
	 */
	private static AnnContainer container(int pageNumber, double left) {
		AnnContainer container = new AnnContainer();
		container.setPageNumber(pageNumber);
		AnnObject object = new AnnObject();
		object.setRect(new LeadRectD(left, 100, 200, 50));
		container.getChildren().add(object);
		return container;
	}

	// "page:rect rect..." of each container
	private static String describe(AnnContainer... containers) {
		StringBuilder text = new StringBuilder();
		for (AnnContainer container : containers) {
			// A null container prints "null" with no colon and adds no objects; the final trim
			// drops the space after the last rect.
			text.append(container == null ? "null" : container.getPageNumber() + ":");
			for (AnnObject object : container == null ? new AnnObject[0] : container.getChildren().toArray(new AnnObject[0])) {
				text.append(object.getRect()).append(' ');
			}
		}
		return text.toString().trim();
	}

	@Test
	void pageAndDocumentAnnotationsAndTheirHistoryWithAndWithoutACache() {
		// The null entry runs the whole flow without caching; the second pass uses a FileCache
		// under the temp directory.
		for (FileCache cache : new FileCache[] { null, new FileCache(new File(dir, "cache")) }) {
			CreateDocumentOptions options = new CreateDocumentOptions();
			options.setUseCache(cache != null);
			options.setCache(cache);
			options.setAutoUpdateHistory(true);
			LEADDocument document = DocumentFactory.create(options);
			document.getPages().add(document.getPages().createPage(new LeadSizeD(6120, 7920), 96));
			document.getPages().add(document.getPages().createPage(new LeadSizeD(6120, 7920), 96));
			DocumentPage page = document.getPages().get(0);
			// A page that never had annotations set returns null here.
			assertNull(page.getAnnotations(false));

			page.setAnnotations(container(1, 10));
			// The container numbered 2 is expected to land on the second page, next to page 1's
			// own container.
			document.getAnnotations().setAnnotations(new AnnContainer[] { container(2, 20) });
			assertEquals("1:10.0,100.0,200.0,50.0", describe(page.getAnnotations(false)));
			String all = "1:10.0,100.0,200.0,50.0 2:20.0,100.0,200.0,50.0";
			assertEquals(all, describe(document.getAnnotations().getAnnotations(false)));
			// The second container reports width 6120, the width of the page created above,
			// although container() never set a size.
			assertEquals(6120, document.getAnnotations().getAnnotations(false)[1].getSize().getWidth());
			StringBuilder history = new StringBuilder();
			for (AnnHistoryItem item : document.getAnnotations().getHistory().getItems()) {
				history.append(Arrays.toString(item.getPageNumbers()));
			}
			// With auto history on, each of the two assignments records one item carrying its page
			// number, giving "[1][2]".
			assertEquals("[1][2]", history.toString());

			if (cache != null) {
				// Auto delete is turned off so the saved entry stays in the cache for the reload
				// below.
				document.setAutoDeleteFromCache(false);
				document.saveToCache();
				LEADDocument loaded = DocumentFactory.loadFromCache(cache, document.getDocumentId());
				assertEquals(all, describe(loaded.getAnnotations().getAnnotations(false)));
				assertEquals(2, loaded.getAnnotations().getHistory().getItems().size());
				// Clearing the history on the loaded copy is expected to reach the cache too,
				// since a fresh load then finds no items.
				loaded.getAnnotations().setHistory(null);
				assertEquals(0, DocumentFactory.loadFromCache(cache, document.getDocumentId()).getAnnotations().getHistory().getItems().size());
			}
		}
	}

	@Test
	void annotationsFileGivenAtLoadOnThePageAndTheDocument() throws Exception {
		File png = TestFiles.writeImage(new File(dir, "page.png"), RasterImageFormat.PNG, 100, null, 300, 200);
		File annotations = new File(dir, "page.xml");
		Files.writeString(annotations.toPath(),
				"<annotations><container pageNumber=\"1\" width=\"2160\" height=\"1440\"><object type=\"AnnObject\" rect=\"30,100,200,50\"/></container></annotations>");
		for (boolean useCache : new boolean[] { false, true }) {
			LoadDocumentOptions options = new LoadDocumentOptions();
			options.setUseCache(useCache);
			options.setCache(new FileCache(new File(dir, "cache")));
			// The URI given here is read back unchanged from the document's annotations.
			options.setAnnotationsUri(annotations.toURI());
			LEADDocument document = DocumentFactory.loadFromFile(png.getPath(), options);
			assertEquals(annotations.toURI(), document.getAnnotations().getAnnotationsUri());
			assertEquals("1:30.0,100.0,200.0,50.0", describe(document.getPages().get(0).getAnnotations(false)));
			assertEquals("1:30.0,100.0,200.0,50.0", describe(document.getAnnotations().getAnnotations(false)));
		}
	}
}
