// Replacement for the outside codecs engine's rasterize-document load options: the resolution PDF pages are rendered at.
package belvira.codecs;

import java.util.Properties;

public class CodecsRasterizeDocumentLoadOptions {
	private int _xResolution = 150;
	private int _yResolution = 150;

	CodecsRasterizeDocumentLoadOptions() {
	}

	public void setResolution(int value) {
		_xResolution = value;
		_yResolution = value;
	}

	public int getXResolution() {
		return _xResolution;
	}

	public int getYResolution() {
		return _yResolution;
	}

	void write(Properties properties) {
		properties.setProperty("rasterizeDocument.load.xResolution", Integer.toString(_xResolution));
		properties.setProperty("rasterizeDocument.load.yResolution", Integer.toString(_yResolution));
	}

	void read(Properties properties) {
		_xResolution = Integer.parseInt(properties.getProperty("rasterizeDocument.load.xResolution", Integer.toString(_xResolution)));
		_yResolution = Integer.parseInt(properties.getProperty("rasterizeDocument.load.yResolution", Integer.toString(_yResolution)));
	}
}
