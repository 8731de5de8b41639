// Replacement for the outside image-processing engine's SizeCommand: resizes an image in place with Java 2D.
package belvira.imageprocessing;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import belvira.RasterImage;
import belvira.RasterSizeFlags;

public class SizeCommand {
	private final int _width;
	private final int _height;
	private final int _flags;

	/** flags: RasterSizeFlags values; RESAMPLE interpolates, otherwise the nearest pixel is taken. */
	public SizeCommand(int width, int height, int flags) {
		_width = width;
		_height = height;
		_flags = flags;
	}

	public void run(RasterImage image) {
		BufferedImage source = image.getBufferedImage();
		BufferedImage target = ImageTools.createLike(source, _width, _height);
		Graphics2D g = target.createGraphics();
		try {
			boolean resample = (_flags & RasterSizeFlags.RESAMPLE.getValue()) != 0;
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					resample ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			g.setComposite(AlphaComposite.Src);
			g.drawImage(source, 0, 0, target.getWidth(), target.getHeight(), null);
		} finally {
			g.dispose();
		}
		image.setBufferedImage(target);
	}
}
