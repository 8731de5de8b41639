// Replacement for the outside imaging kernel's RasterSizeFlags: how an image is resized.
package belvira;

public enum RasterSizeFlags {
	NONE(0),
	RESAMPLE(2);

	private final int _value;

	RasterSizeFlags(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
