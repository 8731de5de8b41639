/*
 * Runs the document API end to end from the command line: the first argument is the file to load
 * and the second the output folder, which also holds the file cache given to DocumentFactory
 * before the load. The page sizes of the loaded document are printed and page 1 is written as PNG
 * images. Page 1's text is then read with an OCR engine and its barcodes with a barcode engine,
 * each set on the document just before use. Last, the document is saved to the cache, disposed,
 * loaded back by its ID and written out as an LZW TIFF, with its annotations in a separate XML
 * file.
 */
import java.io.File;
import java.net.URI;

import javax.imageio.ImageIO;

import belvira.LeadRectD;
import belvira.RasterException;
import belvira.RasterExceptionCode;
import belvira.RasterImageFormat;
import belvira.barcode.BarcodeData;
import belvira.barcode.BarcodeEngine;
import belvira.caching.FileCache;
import belvira.document.DocumentCharacter;
import belvira.document.DocumentFactory;
import belvira.document.DocumentPage;
import belvira.document.LEADDocument;
import belvira.document.LoadDocumentOptions;
import belvira.document.LoadFromCacheOptions;
import belvira.document.SaveDocumentOptions;
import belvira.ocr.OcrEngineManager;
import belvira.ocr.OcrEngineType;

/**
 * Loads a document, prints its pages, writes page 1's image and thumbnail, reads page 1's text and barcodes, keeps the
 * document in a cache and saves it as a TIFF with an annotations file.
 * Usage: DocumentExample <document file> <output folder>
 */
public class DocumentExample {
	public static void main(String[] args) throws Exception {
		// Both arguments are required: with fewer than two, args[1] throws before anything is
		// loaded.
		File folder = new File(args[1]);
		folder.mkdirs();
		// Set before the load so that saveToCache and loadFromCache further down store and find
		// the document in this cache subfolder of the output folder.
		DocumentFactory.setCache(new FileCache(new File(folder, "cache").getPath()));

		LEADDocument document;
		try {
			document = DocumentFactory.loadFromFile(args[0], new LoadDocumentOptions());
		} catch (RasterException ex) {
			// Only a missing document licence ends the run quietly; any other load failure
			// propagates out of main.
			if (ex.getCode() != RasterExceptionCode.DOCUMENT_NOT_ENABLED) {
				throw ex;
			}
			System.out.println("Stopped at the licence check: the document feature is not licensed (" + ex.getCode() + ").");
			return;
		}

		System.out.println(document.getName() + " (" + document.getMimeType() + ")");
		for (DocumentPage page : document.getPages()) {
			// Sizes are in document units, 720 to the inch, so a US Letter page prints as 6120 x
			// 7920.
			System.out.println("Page " + page.getPageNumber() + ": " + page.getSize().getWidth() + " x " + page.getSize().getHeight() + " (1/720 inch)");
		}

		// The list is indexed from 0 while page numbers start at 1, so this is page 1; a document
		// with no pages would throw here.
		DocumentPage page = document.getPages().get(0);
		ImageIO.write(page.getImage().getBufferedImage(), "png", new File(folder, "page1.png"));
		ImageIO.write(page.getThumbnailImage().getBufferedImage(), "png", new File(folder, "page1-thumbnail.png"));

		document.getText().setOcrEngine(OcrEngineManager.createEngine(OcrEngineType.LEAD));
		StringBuilder text = new StringBuilder();
		for (DocumentCharacter character : page.getText().getCharacters()) {
			// Each character is followed by a line break at the end of a line, else a space at the
			// end of a word, else nothing, so words and lines come out as on the page.
			text.append(character.getCode()).append(character.isEndOfLine() ? "\n" : character.isEndOfWord() ? " " : "");
		}
		System.out.println("Text of page 1:\n" + text);

		document.getBarcodes().setBarcodeEngine(new BarcodeEngine());
		for (BarcodeData barcode : page.readBarcodes(LeadRectD.getEmpty(), 0, null)) {
			System.out.println("Barcode " + barcode.getSymbology() + ": " + barcode.getValue());
		}

		// With auto delete off, the cached copy is kept past the dispose below, so loadFromCache
		// can still find it by the ID kept in documentId.
		document.setAutoDeleteFromCache(false);
		document.saveToCache();
		// The ID is read before dispose because it is the only key that loadFromCache is given.
		String documentId = document.getDocumentId();
		document.dispose();

		LoadFromCacheOptions loadFromCacheOptions = new LoadFromCacheOptions();
		loadFromCacheOptions.setDocumentId(documentId);
		document = DocumentFactory.loadFromCache(loadFromCacheOptions);
		System.out.println("Loaded back from the cache: " + documentId + ", " + document.getPages().size() + " page(s)");

		SaveDocumentOptions saveOptions = new SaveDocumentOptions();
		saveOptions.setFormat(RasterImageFormat.TIFLZW);
		URI annotationsUri = new File(folder, "document.xml").toURI();
		// The annotations go to document.xml beside the TIFF rather than into it.
		saveOptions.setAnnotationsUri(annotationsUri);
		document.saveToFile(new File(folder, "document.tif").getPath(), saveOptions);
		System.out.println("Saved " + new File(folder, "document.tif") + " and " + annotationsUri);
		document.dispose();
	}
}
