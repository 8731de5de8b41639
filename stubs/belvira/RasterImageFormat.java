// Replacement for the outside imaging kernel's RasterImageFormat: the file formats the codecs replacement reads and writes.
package belvira;

public enum RasterImageFormat {
	UNKNOWN(0),
	PNG(1),
	JPEG(2),
	GIF(3),
	BMP(4),
	TIF(5),
	TIFLZW(6),
	RAS_PDF(7);

	private final int _value;

	RasterImageFormat(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}

	public static RasterImageFormat forValue(int value) {
		for (RasterImageFormat format : values()) {
			if (format._value == value) {
				return format;
			}
		}
		return UNKNOWN;
	}
}
