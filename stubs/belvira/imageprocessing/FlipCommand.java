// Replacement for the outside image-processing engine's FlipCommand: flips an image top to bottom, in place.
package belvira.imageprocessing;

import java.awt.image.WritableRaster;

import belvira.RasterImage;

public class FlipCommand {
	public FlipCommand() {
	}

	public void run(RasterImage image) {
		WritableRaster raster = image.getBufferedImage().getRaster();
		int width = raster.getWidth();
		int height = raster.getHeight();
		Object top = null;
		Object bottom = null;
		for (int y = 0; y < height / 2; y++) {
			top = raster.getDataElements(0, y, width, 1, top);
			bottom = raster.getDataElements(0, height - 1 - y, width, 1, bottom);
			raster.setDataElements(0, y, width, 1, bottom);
			raster.setDataElements(0, height - 1 - y, width, 1, top);
		}
	}
}
