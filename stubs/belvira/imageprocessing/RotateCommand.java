// Replacement for the outside image-processing engine's RotateCommand: rotates an image in place with Java 2D.
package belvira.imageprocessing;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import belvira.RasterColor;
import belvira.RasterImage;

public class RotateCommand {
	private final int _angle;
	private final int _flags;
	private final RasterColor _fillColor;

	/**
	 * angle: in hundredths of a degree, clockwise. flags: RotateCommandFlags values. fillColor: the colour of the area the
	 * rotated image does not cover.
	 */
	public RotateCommand(int angle, int flags, RasterColor fillColor) {
		_angle = angle;
		_flags = flags;
		_fillColor = fillColor;
	}

	public void run(RasterImage image) {
		BufferedImage source = image.getBufferedImage();
		int width = source.getWidth();
		int height = source.getHeight();
		double radians = Math.toRadians(_angle / 100.0);
		double cos = Math.cos(radians);
		double sin = Math.sin(radians);
		// exact values for the right angles
		if (_angle % 9000 == 0) {
			cos = Math.round(cos);
			sin = Math.round(sin);
		}
		int targetWidth = width;
		int targetHeight = height;
		if ((_flags & RotateCommandFlags.RESIZE.getValue()) != 0) {
			targetWidth = (int)Math.ceil(Math.abs(width * cos) + Math.abs(height * sin) - 1e-9);
			targetHeight = (int)Math.ceil(Math.abs(width * sin) + Math.abs(height * cos) - 1e-9);
		}
		BufferedImage target = ImageTools.createLike(source, targetWidth, targetHeight);
		Graphics2D g = target.createGraphics();
		try {
			g.setComposite(AlphaComposite.Src);
			if (_fillColor != null) {
				g.setColor(new Color(_fillColor.toArgb(), true));
				g.fillRect(0, 0, target.getWidth(), target.getHeight());
			}
			boolean resample = (_flags & RotateCommandFlags.RESAMPLE.getValue()) != 0;
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					resample ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			g.translate(target.getWidth() / 2.0, target.getHeight() / 2.0);
			g.rotate(radians);
			g.translate(-width / 2.0, -height / 2.0);
			g.drawImage(source, 0, 0, null);
		} finally {
			g.dispose();
		}
		image.setBufferedImage(target);
	}
}
