// Replacement for the outside barcode engine's reader (type of BarcodeEngine.getReader()): reads every barcode in a rectangle with ZXing.
package belvira.barcode;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import belvira.ArgumentNullException;
import belvira.LeadRect;
import belvira.RasterException;
import belvira.RasterImage;

public class BarcodeReader {
	BarcodeReader() {
	}

	/**
	 * Reads the barcodes of the given symbologies (null or empty: all) inside searchBounds (empty: the whole image), at
	 * most maximumBarcodes of them (0: no limit). Bounds are in image pixels.
	 */
	public BarcodeData[] readBarcodes(RasterImage image, LeadRect searchBounds, int maximumBarcodes, BarcodeSymbology[] symbologies) {
		if (image == null) {
			throw new ArgumentNullException("image");
		}
		BufferedImage bitmap = image.getBufferedImage();
		LeadRect area = new LeadRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		if (searchBounds != null && !searchBounds.isEmpty()) {
			area = LeadRect.fromLTRB(Math.max(0, searchBounds.getLeft()), Math.max(0, searchBounds.getTop()),
					Math.min(bitmap.getWidth(), searchBounds.getRight()), Math.min(bitmap.getHeight(), searchBounds.getBottom()));
			if (area.isEmpty()) {
				return new BarcodeData[0];
			}
		}

		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		BarcodeSymbology[] wanted = (symbologies == null || symbologies.length == 0) ? BarcodeSymbology.values() : symbologies;
		for (BarcodeSymbology symbology : wanted) {
			formats.add(symbology.getFormat());
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);

		int width = area.getWidth();
		int height = area.getHeight();
		int[] pixels = bitmap.getRGB(area.getLeft(), area.getTop(), width, height, null, 0, width);
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));

		Result[] results;
		try {
			results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(binary, hints);
		} catch (NotFoundException ex) {
			return new BarcodeData[0];
		} catch (RuntimeException ex) {
			throw RasterException.fromThrowable(ex);
		}

		List<BarcodeData> barcodes = new ArrayList<BarcodeData>();
		for (Result result : results) {
			BarcodeSymbology symbology = BarcodeSymbology.forFormat(result.getBarcodeFormat());
			if (symbology == null) {
				continue;
			}
			if (maximumBarcodes > 0 && barcodes.size() >= maximumBarcodes) {
				break;
			}
			barcodes.add(new BarcodeData(symbology, result.getText(), toBounds(result.getResultPoints(), area)));
		}
		return barcodes.toArray(new BarcodeData[barcodes.size()]);
	}

	// The box around the result points (at least 1 pixel each way), offset by the search area
	private static LeadRect toBounds(ResultPoint[] points, LeadRect area) {
		if (points == null || points.length == 0) {
			return LeadRect.getEmpty();
		}
		float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
		for (ResultPoint point : points) {
			if (point == null) {
				continue;
			}
			left = Math.min(left, point.getX());
			top = Math.min(top, point.getY());
			right = Math.max(right, point.getX());
			bottom = Math.max(bottom, point.getY());
		}
		int x = (int)Math.floor(left);
		int y = (int)Math.floor(top);
		return new LeadRect(x + area.getLeft(), y + area.getTop(), Math.max(1, (int)Math.ceil(right) - x),
				Math.max(1, (int)Math.ceil(bottom) - y));
	}
}
