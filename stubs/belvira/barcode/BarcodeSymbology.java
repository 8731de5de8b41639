// Replacement for the outside barcode engine's BarcodeSymbology: the barcode kinds, each mapped to its ZXing format.
package belvira.barcode;

import com.google.zxing.BarcodeFormat;

public enum BarcodeSymbology {
	AZTEC(BarcodeFormat.AZTEC),
	CODABAR(BarcodeFormat.CODABAR),
	CODE_39(BarcodeFormat.CODE_39),
	CODE_93(BarcodeFormat.CODE_93),
	CODE_128(BarcodeFormat.CODE_128),
	DATAMATRIX(BarcodeFormat.DATA_MATRIX),
	EAN8(BarcodeFormat.EAN_8),
	EAN13(BarcodeFormat.EAN_13),
	GS1_DATABAR(BarcodeFormat.RSS_14),
	GS1_DATABAR_EXPANDED(BarcodeFormat.RSS_EXPANDED),
	INTERLEAVED_2_OF_5(BarcodeFormat.ITF),
	MAXICODE(BarcodeFormat.MAXICODE),
	PDF417(BarcodeFormat.PDF_417),
	QR(BarcodeFormat.QR_CODE),
	UPCA(BarcodeFormat.UPC_A),
	UPCE(BarcodeFormat.UPC_E);

	private final BarcodeFormat _format;

	BarcodeSymbology(BarcodeFormat format) {
		_format = format;
	}

	BarcodeFormat getFormat() {
		return _format;
	}

	static BarcodeSymbology forFormat(BarcodeFormat format) {
		for (BarcodeSymbology symbology : values()) {
			if (symbology._format == format) {
				return symbology;
			}
		}
		return null;
	}
}
