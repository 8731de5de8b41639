// Replacement for the outside SVG engine's SvgLoadFlags: bit flags of the kinds of elements SvgDocument leaves out when loading.
package belvira.svg;

public enum SvgLoadFlags {
	DROP_IMAGES(1),
	DROP_SHAPES(2),
	DROP_TEXT(4);

	private final int _value;

	SvgLoadFlags(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
