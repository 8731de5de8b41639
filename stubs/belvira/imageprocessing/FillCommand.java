// Replacement for the outside image-processing engine's FillCommand: fills a whole image with one colour, with Java 2D.
package belvira.imageprocessing;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;

import belvira.RasterColor;
import belvira.RasterImage;

public class FillCommand {
	private final RasterColor _color;

	public FillCommand(RasterColor color) {
		_color = color;
	}

	public void run(RasterImage image) {
		Graphics2D g = image.getBufferedImage().createGraphics();
		try {
			g.setComposite(AlphaComposite.Src);
			g.setColor(new Color(_color.toArgb(), true));
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
		} finally {
			g.dispose();
		}
	}
}
