/*
 * Page operations are written to the document history only while auto update is on. The items, and
 * the auto update flag, come back unchanged from the cache. Each item is written as "type:page" so
 * a whole history compares as a list of strings.
 */
package belvira.document;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvira.LeadSizeD;
import belvira.caching.FileCache;

class DocumentHistoryTest {
	@TempDir
	Path dir;

	@BeforeAll
	static void unlock() {
		TestFiles.unlock();
	}

	private static List<String> items(LEADDocument document) {
		return document.getHistory().getItems().stream().map(i -> i.getModifyType() + ":" + i.getPageNumber()).collect(Collectors.toList());
	}

	@Test
	void pageOperationsAreRecordedAndSurviveTheCache() {
		FileCache cache = new FileCache(dir.resolve("cache").toFile());
		LEADDocument document = TestFiles.loadTwoPages(dir.toFile(), cache, null);
		document.setReadOnly(false);
		document.getPages().get(0).rotate(90);
		// The rotation made before auto update was turned on leaves no item.
		assertTrue(document.getHistory().getItems().isEmpty());

		document.getHistory().setAutoUpdate(true);
		document.getPages().get(1).rotate(90);
		document.getPages().get(0).setDeleted(true);
		document.getPages().add(document.getPages().createPage(new LeadSizeD(720, 720), 96));
		document.getPages().move(2, 0);
		// Rotating index 1 is recorded as page 2 and deleting index 0 as page 1, so these numbers
		// are 1-based. Adding and moving pages each record PAGES with page 0.
		List<String> expected = List.of("PAGE_VIEW_PERSPECTIVE:2", "PAGE_MARK_DELETED:1", "PAGES:0", "PAGES:0");
		assertEquals(expected, items(document));

		document.setAutoDeleteFromCache(false);
		document.saveToCache();
		LEADDocument loaded = DocumentFactory.loadFromCache(cache, document.getDocumentId());
		assertEquals(expected, items(loaded));
		// The auto update flag is restored along with the items.
		assertTrue(loaded.getHistory().isAutoUpdate());
	}
}
