// Replacement for the outside codecs engine's JPEG save options: the quality factor JPEG files are written at.
package belvira.codecs;

import java.util.Properties;

public class CodecsJpegSaveOptions {
	// As the engine counts it: 2 is the best quality, 255 the smallest file
	private int _qualityFactor = 20;

	CodecsJpegSaveOptions() {
	}

	int getQualityFactor() {
		return _qualityFactor;
	}

	public void setQualityFactor(int value) {
		_qualityFactor = value;
	}

	void write(Properties properties) {
		properties.setProperty("jpeg.save.qualityFactor", Integer.toString(_qualityFactor));
	}

	void read(Properties properties) {
		_qualityFactor = Integer.parseInt(properties.getProperty("jpeg.save.qualityFactor", Integer.toString(_qualityFactor)));
	}
}
