// Replacement for the outside SVG engine's SvgDropFlags: bit flags of what SvgDocument.mergeWith leaves out, the text and the path
// elements whose id starts with "lead_text_path" (text drawn as glyph paths).
package belvira.svg;

public enum SvgDropFlags {
	NONE(0),
	LEAD_TEXT_PATH_TEXT(1),
	LEAD_TEXT_PATH_PATH(2);

	private final int _value;

	SvgDropFlags(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
