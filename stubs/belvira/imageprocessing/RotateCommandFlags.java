// Replacement for the outside image-processing engine's RotateCommandFlags: how RotateCommand rotates.
package belvira.imageprocessing;

public enum RotateCommandFlags {
	/** Grow the image to hold the whole rotated image. */
	RESIZE(1),
	/** Interpolate the pixels. */
	RESAMPLE(2);

	private final int _value;

	RotateCommandFlags(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
