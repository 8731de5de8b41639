// Replacement for the outside image-processing engine's CombineCommand: copies a source image into a rectangle of the image, scaled to it, with Java 2D.
package belvira.imageprocessing.effects;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import belvira.LeadPoint;
import belvira.LeadRect;
import belvira.RasterImage;

public class CombineCommand {
	private RasterImage _sourceImage;
	private LeadRect _destinationRectangle;
	private final LeadPoint _sourcePoint;

	/**
	 * The part of sourceImage from sourcePoint to its bottom right corner is copied (its pixels replace the destination's,
	 * alpha included) into destinationRectangle, scaled to it; an empty rectangle means the whole image. flags: only
	 * CombineCommandFlags.SOURCE_COPY is done.
	 */
	public CombineCommand(RasterImage sourceImage, LeadRect destinationRectangle, LeadPoint sourcePoint, int flags) {
		_sourceImage = sourceImage;
		_destinationRectangle = destinationRectangle;
		_sourcePoint = sourcePoint != null ? sourcePoint : LeadPoint.getEmpty();
	}

	public void setSourceImage(RasterImage value) {
		_sourceImage = value;
	}

	public void setDestinationRectangle(LeadRect value) {
		_destinationRectangle = value;
	}

	public void run(RasterImage image) {
		LeadRect destination = _destinationRectangle;
		if (destination == null || destination.isEmpty()) {
			destination = new LeadRect(0, 0, image.getWidth(), image.getHeight());
		}
		BufferedImage source = _sourceImage.getBufferedImage();
		Graphics2D g = image.getBufferedImage().createGraphics();
		try {
			g.setComposite(AlphaComposite.Src);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(source, destination.getLeft(), destination.getTop(), destination.getRight(), destination.getBottom(),
					_sourcePoint.getX(), _sourcePoint.getY(), source.getWidth(), source.getHeight(), null);
		} finally {
			g.dispose();
		}
	}
}
