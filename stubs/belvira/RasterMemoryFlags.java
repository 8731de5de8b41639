// Replacement for the outside imaging kernel's RasterMemoryFlags: where an image's memory lives (all images are in memory here).
package belvira;

public enum RasterMemoryFlags {
	NONE(0),
	CONVENTIONAL(1),
	NO_TILED(2),
	DISK(4);

	private final int _value;

	RasterMemoryFlags(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
