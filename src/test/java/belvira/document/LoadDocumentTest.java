/*
 * Checks how the document factory loads from a file path, a raw stream, a file URI and an HTTP
 * URI. For each source it checks the name, the MIME type, the metadata and the page sizes in
 * document units. It also checks two refusals: a text file fails with FILE_FORMAT, and every
 * create or load fails with DOCUMENT_NOT_ENABLED while document support is locked for the test.
 */
package belvira.document;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import belvira.LeadStreamFactory;
import belvira.RasterException;
import belvira.RasterExceptionCode;
import belvira.RasterImageFormat;
import belvira.RasterSupport;
import belvira.RasterSupportType;
import belvira.document.internal.InternalTools;

class LoadDocumentTest {
	@TempDir
	File dir;

	@BeforeAll
	static void unlock() {
		TestFiles.unlock();
	}

	// Page sizes in document units (1/720 inch)
	private static List<String> sizes(LEADDocument document) {
		List<String> sizes = new ArrayList<String>();
		for (DocumentPage page : document.getPages()) {
			// Sizes are cut to int, so 1440.0 prints as 1440.
			sizes.add((int)page.getSize().getWidth() + "x" + (int)page.getSize().getHeight());
		}
		return sizes;
	}

	@Test
	void loadsFromFileStreamAndUri() throws Exception {
		// 300 x 450 pixels at 150 dpi is 2 x 3 inches, which is 1440 x 2160 units at 720 per inch.
		File png = TestFiles.writeImage(new File(dir, "page.png"), RasterImageFormat.PNG, 150, null, 300, 450);
		File tif = TestFiles.writeImage(new File(dir, "three.tif"), RasterImageFormat.TIF, 200, null, 400, 600, 600, 400, 200, 200);
		// At 200 dpi, 400 x 600 pixels is 2 x 3 inches, 600 x 400 is 3 x 2, and 200 x 200 is 1 x
		// 1. That gives these three sizes.
		List<String> tifSizes = List.of("1440x2160", "2160x1440", "720x720");

		LEADDocument document = DocumentFactory.loadFromFile(png.getPath(), new LoadDocumentOptions());
		assertEquals("page.png", document.getName());
		assertEquals("image/png", document.getMimeType());
		assertEquals(List.of("1440x2160"), sizes(document));
		// A file load records the file's last-modified time as Modified metadata. A stream carries
		// no file, so its name is empty and Modified is absent.
		assertEquals(InternalTools.formatDate(new Date(png.lastModified())), document.getMetadata().get("Modified"));

		document = DocumentFactory.loadFromStream(LeadStreamFactory.create(Files.readAllBytes(tif.toPath())), new LoadDocumentOptions());
		assertEquals("", document.getName());
		assertEquals("image/tiff", document.getMimeType());
		assertEquals(tifSizes, sizes(document));
		assertNull(document.getMetadata().get("Modified"));

		document = DocumentFactory.loadFromUri(tif.toURI(), new LoadDocumentOptions());
		assertEquals("three.tif", document.getName());
		assertEquals(tifSizes, sizes(document));

		// Served as octet-stream: the MIME type is the one sniffed from the data
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] data = Files.readAllBytes(tif.toPath());
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, data.length);
			exchange.getResponseBody().write(data);
			exchange.close();
		});
		server.start();
		try {
			URI uri = new URI("http://127.0.0.1:" + server.getAddress().getPort() + "/docs/three.tif");
			document = DocumentFactory.loadFromUri(uri, new LoadDocumentOptions());
			assertEquals(uri, document.getUri());
			// The name comes from the last segment of the URI path and has nothing to do with what
			// the server sent.
			assertEquals("three.tif", document.getName());
			assertEquals("image/tiff", document.getMimeType());
			assertEquals(tifSizes, sizes(document));
		} finally {
			server.stop(0);
		}

		File pdf = TestFiles.writePdf(new File(dir, "two.pdf"), 612, 792, 792, 612);
		document = DocumentFactory.loadFromFile(pdf.getPath(), new LoadDocumentOptions());
		// 612 x 792 points is 8.5 x 11 inches, which is 6120 x 7920 units. The second page is the
		// same size turned on its side.
		assertEquals(List.of("6120x7920", "7920x6120"), sizes(document));
	}

	@Test
	void fileThatIsNoDocumentIsFileFormat() throws Exception {
		File text = new File(dir, "notes.txt");
		Files.writeString(text.toPath(), "plain text, no image and no PDF");
		RasterException ex = assertThrows(RasterException.class, () -> DocumentFactory.loadFromFile(text.getPath(), new LoadDocumentOptions()));
		assertEquals(RasterExceptionCode.FILE_FORMAT, ex.getCode());
	}

	@Test
	void lockedDocumentSupportRefusesCreateAndLoad() {
		File png = TestFiles.writeImage(new File(dir, "page.png"), RasterImageFormat.PNG, 150, null, 300, 450);
		// The lock is a static switch, so the finally block must clear it or every later test that
		// creates a document would fail.
		RasterSupport.internalSetLockedForTests(RasterSupportType.DOCUMENT, true);
		try {
			assertEquals(RasterExceptionCode.DOCUMENT_NOT_ENABLED,
					assertThrows(RasterException.class, () -> DocumentFactory.create(new CreateDocumentOptions())).getCode());
			assertEquals(RasterExceptionCode.DOCUMENT_NOT_ENABLED,
					assertThrows(RasterException.class, () -> DocumentFactory.loadFromFile(png.getPath(), new LoadDocumentOptions())).getCode());
		} finally {
			RasterSupport.internalSetLockedForTests(RasterSupportType.DOCUMENT, false);
		}
	}
}
