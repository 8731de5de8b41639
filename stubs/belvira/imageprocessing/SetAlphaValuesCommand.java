// Replacement for the outside image-processing engine's SetAlphaValuesCommand: sets every pixel's alpha (adding an alpha channel when the image has none).
package belvira.imageprocessing;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Arrays;

import belvira.RasterImage;

public class SetAlphaValuesCommand {
	private final int _alpha;

	public SetAlphaValuesCommand(int alpha) {
		_alpha = alpha;
	}

	public void run(RasterImage image) {
		BufferedImage pixels = image.getBufferedImage();
		if (!pixels.getColorModel().hasAlpha()) {
			pixels = RasterImage.scaled(pixels, pixels.getWidth(), pixels.getHeight(), 32);
			image.setBufferedImage(pixels);
		}
		WritableRaster alpha = pixels.getAlphaRaster();
		int[] row = new int[alpha.getWidth()];
		Arrays.fill(row, _alpha);
		for (int y = 0; y < alpha.getHeight(); y++) {
			alpha.setSamples(0, y, row.length, 1, 0, row);
		}
	}
}
