// Replacement for the outside imaging kernel's RasterImage: an image held in a java.awt BufferedImage, with its
// resolution and bits per pixel. Serializable: its pixels travel as PNG bytes.
package belvira;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class RasterImage implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** The null image, a placeholder in caches. */
	public static RasterImage nullInstance = new RasterImage();

	private static final Map<Long, BufferedImage> _bitmapHandles = new ConcurrentHashMap<Long, BufferedImage>();
	private static final AtomicLong _nextBitmapHandle = new AtomicLong(1);

	private transient BufferedImage _image;
	private int _xResolution = 96;
	private int _yResolution = 96;

	private RasterImage() {
	}

	public RasterImage(BufferedImage image) {
		_image = image;
	}

	public RasterImage(int memoryFlags, int width, int height, int bitsPerPixel, RasterByteOrder order,
			RasterViewPerspective viewPerspective, RasterColor[] palette, byte[] userData, int userDataLength) {
		// In this stub the memory flags, byte order, view perspective, palette and user data are
		// ignored, and only a blank image of the given size and depth is made, unlike the
		// library's RasterImage, which builds the image with them.
		_image = createBufferedImage(width, height, bitsPerPixel);
	}

	static BufferedImage createBufferedImage(int width, int height, int bitsPerPixel) {
		int type;
		if (bitsPerPixel == 1) {
			type = BufferedImage.TYPE_BYTE_BINARY;
		} else if (bitsPerPixel == 8) {
			type = BufferedImage.TYPE_BYTE_GRAY;
		} else if (bitsPerPixel == 32) {
			type = BufferedImage.TYPE_INT_ARGB;
		} else {
			// Any depth other than 1, 8 and 32 bits, such as 4, 16 or 48, becomes 24-bit RGB in
			// this stub, so getBitsPerPixel then reports 24, whereas the library's RasterImage
			// keeps the depth asked for.
			type = BufferedImage.TYPE_INT_RGB;
		}
		return new BufferedImage(Math.max(1, width), Math.max(1, height), type);
	}

	public static RasterImage create(int width, int height, int bitsPerPixel, int resolution, RasterColor backgroundColor) {
		RasterImage image = new RasterImage(createBufferedImage(width, height, bitsPerPixel));
		image.setXResolution(resolution);
		image.setYResolution(resolution);
		Graphics2D g = image._image.createGraphics();
		try {
			g.setComposite(java.awt.AlphaComposite.Src);
			g.setColor(new Color(backgroundColor.r(), backgroundColor.g(), backgroundColor.b(), backgroundColor.a()));
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
		} finally {
			g.dispose();
		}
		return image;
	}

	public static RasterImage createFromBitmapHandle(long hbitmap, boolean autoDispose) {
		BufferedImage image = autoDispose ? _bitmapHandles.remove(hbitmap) : _bitmapHandles.get(hbitmap);
		if (image == null) {
			throw new IllegalArgumentException("Invalid bitmap handle");
		}
		return new RasterImage(copy(image));
	}

	/** Registers a copy of the pixels and returns its handle, for createFromBitmapHandle. */
	public long getCurrentBitmapHandle() {
		long handle = _nextBitmapHandle.getAndIncrement();
		_bitmapHandles.put(handle, copy(_image));
		return handle;
	}

	public static LeadRect calculatePaintModeRectangle(int imageWidth, int imageHeight, LeadRect destRect,
			RasterPaintSizeMode sizeMode, RasterPaintAlignMode horizontalAlignMode, RasterPaintAlignMode verticalAlignMode) {
		double scale = Math.min(1.0, Math.min((double)destRect.getWidth() / imageWidth, (double)destRect.getHeight() / imageHeight));
		int width = (int)Math.round(imageWidth * scale);
		int height = (int)Math.round(imageHeight * scale);
		return new LeadRect(destRect.getLeft() + align(destRect.getWidth() - width, horizontalAlignMode),
				destRect.getTop() + align(destRect.getHeight() - height, verticalAlignMode), width, height);
	}

	private static int align(int space, RasterPaintAlignMode mode) {
		if (mode == RasterPaintAlignMode.CENTER) {
			return space / 2;
		}
		return mode == RasterPaintAlignMode.FAR ? space : 0;
	}

	/** Scales the image to fit width x height, keeping its aspect ratio. */
	public RasterImage createThumbnail(int width, int height, int bitsPerPixel, RasterViewPerspective viewPerspective, int sizeFlags) {
		double scale = Math.min((double)width / getWidth(), (double)height / getHeight());
		int w = Math.max(1, (int)Math.round(getWidth() * scale));
		int h = Math.max(1, (int)Math.round(getHeight() * scale));
		RasterImage thumbnail = new RasterImage(scaled(_image, w, h, bitsPerPixel));
		thumbnail.setXResolution(_xResolution);
		thumbnail.setYResolution(_yResolution);
		return thumbnail;
	}

	/** Returns the image scaled to width x height at bitsPerPixel. */
	public static BufferedImage scaled(BufferedImage source, int width, int height, int bitsPerPixel) {
		BufferedImage target = createBufferedImage(width, height, bitsPerPixel);
		Graphics2D g = target.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			if (bitsPerPixel != 32) {
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, width, height);
			}
			g.drawImage(source, 0, 0, width, height, null);
		} finally {
			g.dispose();
		}
		return target;
	}

	private static BufferedImage copy(BufferedImage source) {
		return new BufferedImage(source.getColorModel(), source.copyData(null), source.isAlphaPremultiplied(), null);
	}

	public boolean isNull() {
		return _image == null;
	}

	@Override
	public RasterImage clone() {
		RasterImage image = new RasterImage(_image != null ? copy(_image) : null);
		image._xResolution = _xResolution;
		image._yResolution = _yResolution;
		return image;
	}

	public void dispose() {
		if (this != nullInstance) {
			_image = null;
		}
	}

	public BufferedImage getBufferedImage() {
		return _image;
	}

	public void setBufferedImage(BufferedImage value) {
		_image = value;
	}

	public int getWidth() {
		return _image.getWidth();
	}

	public int getHeight() {
		return _image.getHeight();
	}

	public int getImageWidth() {
		return getWidth();
	}

	public int getImageHeight() {
		return getHeight();
	}

	public LeadSize getImageSize() {
		return new LeadSize(getWidth(), getHeight());
	}

	public int getBitsPerPixel() {
		switch (_image.getType()) {
			case BufferedImage.TYPE_BYTE_BINARY:
				return _image.getColorModel().getPixelSize();
			case BufferedImage.TYPE_BYTE_GRAY:
			case BufferedImage.TYPE_BYTE_INDEXED:
				return 8;
			case BufferedImage.TYPE_USHORT_GRAY:
				return 16;
			default:
				return _image.getColorModel().hasAlpha() ? 32 : 24;
		}
	}

	public int getXResolution() {
		return _xResolution;
	}

	public void setXResolution(int value) {
		_xResolution = value;
	}

	public int getYResolution() {
		return _yResolution;
	}

	public void setYResolution(int value) {
		_yResolution = value;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		if (_image == null) {
			out.writeInt(-1);
			return;
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(_image, "png", png);
		out.writeInt(png.size());
		png.writeTo(out);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		int length = in.readInt();
		if (length >= 0) {
			byte[] png = in.readNBytes(length);
			_image = ImageIO.read(new ByteArrayInputStream(png));
		}
	}
}
