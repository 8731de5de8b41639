/*
 * Draws a QR code and a Code 128 barcode, made with ZXing, onto a 900x900 pixel PNG at 300 dpi,
 * then loads it as a document and reads barcodes from its page. With no engine set, reading
 * returns none. After a BarcodeEngine is set on the document, both codes are found with their
 * values, symbologies and bounds. A search rectangle over the lower part of the page finds only
 * the Code 128.
 */
package belvira.document;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics2D;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import belvira.LeadRect;
import belvira.LeadRectD;
import belvira.RasterImageFormat;
import belvira.barcode.BarcodeData;
import belvira.barcode.BarcodeEngine;

class BarcodeTest {
	@TempDir
	File dir;

	@BeforeAll
	static void unlock() {
		TestFiles.unlock();
	}

	/**
	 * Paints each set module of the matrix as a single pixel, so the barcode covers exactly width
	 * x height pixels from (left, top).
	 */
	private static void draw(Graphics2D g, BitMatrix matrix, int left, int top) {
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				if (matrix.get(x, y)) {
					g.fillRect(left + x, top + y, 1, 1);
				}
			}
		}
	}

	// Whether the bounds lie inside the box given in pixels of the 300 dpi page (2.4 document units a pixel)
	private static boolean inside(LeadRect bounds, int left, int top, int right, int bottom) {
		// Pixels are scaled to document units before comparing; for example, left 100 px becomes
		// 240 units.
		return bounds.getLeft() >= left * 2.4 && bounds.getTop() >= top * 2.4 && bounds.getRight() <= right * 2.4 && bounds.getBottom() <= bottom * 2.4;
	}

	@Test
	void readsBothBarcodesOrTheOneInTheSearchRectangle() throws Exception {
		BitMatrix qr = new QRCodeWriter().encode("belvira QR", BarcodeFormat.QR_CODE, 300, 300);
		BitMatrix code128 = new Code128Writer().encode("CODE-128-42", BarcodeFormat.CODE_128, 600, 150);
		File png = TestFiles.writeImage(new File(dir, "codes.png"), RasterImageFormat.PNG, 300, (g, page) -> {
			draw(g, qr, 100, 100);
			draw(g, code128, 100, 600);
		}, 900, 900);
		LEADDocument document = DocumentFactory.loadFromFile(png.getPath(), new LoadDocumentOptions());
		DocumentPage page = document.getPages().get(0);
		// No engine is set yet, so even a whole-page search (the empty rectangle) yields nothing.
		assertEquals(0, page.readBarcodes(LeadRectD.getEmpty(), 0, null).length);

		document.getBarcodes().setBarcodeEngine(new BarcodeEngine());
		BarcodeData[] barcodes = page.readBarcodes(LeadRectD.getEmpty(), 0, null);
		// Sorting by value puts "CODE-128-42" first, because uppercase 'C' sorts before lowercase
		// 'b' in String comparison.
		Arrays.sort(barcodes, Comparator.comparing(BarcodeData::getValue));
		assertEquals(2, barcodes.length);
		assertEquals("CODE-128-42 CODE_128", barcodes[0].getValue() + " " + barcodes[0].getSymbology());
		assertTrue(inside(barcodes[0].getBounds(), 100, 600, 700, 750), barcodes[0].getBounds().toString());
		// The bounds must be wider than half the drawn 600 px (720 units), so they cover the
		// symbol rather than a fragment.
		assertTrue(barcodes[0].getBounds().getWidth() > 600 * 2.4 / 2);
		assertEquals("belvira QR QR", barcodes[1].getValue() + " " + barcodes[1].getSymbology());
		assertTrue(inside(barcodes[1].getBounds(), 100, 100, 400, 400), barcodes[1].getBounds().toString());
		// The QR bounds must be wider than 100 px, that is 240 units.
		assertTrue(barcodes[1].getBounds().getWidth() > 100 * 2.4);

		// The box runs from y 500 px (1200 units) to 900 px (2160 units) across the full width. It
		// holds the Code 128 drawn at y 600 but not the QR, which ends at y 400.
		barcodes = page.readBarcodes(LeadRectD.fromLTRB(0, 500 * 2.4, 900 * 2.4, 900 * 2.4), 0, null);
		assertEquals(1, barcodes.length);
		assertEquals("CODE-128-42", barcodes[0].getValue());
		assertTrue(inside(barcodes[0].getBounds(), 100, 600, 700, 750), barcodes[0].getBounds().toString());
	}
}
