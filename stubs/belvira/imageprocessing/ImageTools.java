// Helper of the image-processing replacement: a new image of another size with the pixel layout of a given one.
package belvira.imageprocessing;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

final class ImageTools {
	private ImageTools() {
	}

	static BufferedImage createLike(BufferedImage image, int width, int height) {
		ColorModel model = image.getColorModel();
		return new BufferedImage(model, model.createCompatibleWritableRaster(Math.max(1, width), Math.max(1, height)),
				model.isAlphaPremultiplied(), null);
	}
}
