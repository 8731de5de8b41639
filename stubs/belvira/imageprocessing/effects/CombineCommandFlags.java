// Replacement for the outside image-processing engine's CombineCommandFlags: how CombineCommand combines (copy only here).
package belvira.imageprocessing.effects;

public enum CombineCommandFlags {
	/** The source pixels replace the destination's. */
	SOURCE_COPY(1);

	private final int _value;

	CombineCommandFlags(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
