// Plain stand-in for the outside rendering engine, which is not rebuilt: DrwEngine only opens the image's Java 2D graphics to draw into.
package belvira.drawing.internal;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

import belvira.RasterImage;

public class DrwEngine {
	private Graphics2D _graphics;

	/** type: the one engine there is draws whatever type is asked for. */
	public DrwEngine(DrwEngineType type, RasterImage image) {
		_graphics = image.getBufferedImage().createGraphics();
		_graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		_graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	/** The graphics that draw into the image, or null once disposed. */
	public Graphics2D getGraphics() {
		return _graphics;
	}

	public void dispose() {
		if (_graphics != null) {
			_graphics.dispose();
			_graphics = null;
		}
	}
}
