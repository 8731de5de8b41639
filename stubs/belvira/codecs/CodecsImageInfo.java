// Replacement for the outside codecs engine's CodecsImageInfo: a page's size, resolution and format, and the file's page count.
package belvira.codecs;

import belvira.RasterImageFormat;

public class CodecsImageInfo {
	private final int _totalPages;
	private final int _width;
	private final int _height;
	private final int _xResolution;
	private final int _yResolution;
	private final RasterImageFormat _format;

	CodecsImageInfo(int totalPages, int width, int height, int xResolution, int yResolution, RasterImageFormat format) {
		_totalPages = totalPages;
		_width = width;
		_height = height;
		_xResolution = xResolution;
		_yResolution = yResolution;
		_format = format;
	}

	public int getTotalPages() {
		return _totalPages;
	}

	/** In pixels. */
	public int getWidth() {
		return _width;
	}

	/** In pixels. */
	public int getHeight() {
		return _height;
	}

	public int getXResolution() {
		return _xResolution;
	}

	public int getYResolution() {
		return _yResolution;
	}

	public RasterImageFormat getFormat() {
		return _format;
	}
}
