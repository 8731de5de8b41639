// Replacement for the outside SVG engine's SvgEnumerateOptions: the options of SvgDocument.enumerateElements.
package belvira.svg;

public class SvgEnumerateOptions {
	private SvgEnumerateDirection _enumerateDirection = SvgEnumerateDirection.TOP_TO_BOTTOM;

	public SvgEnumerateOptions() {
	}

	SvgEnumerateDirection getEnumerateDirection() {
		return _enumerateDirection;
	}

	public void setEnumerateDirection(SvgEnumerateDirection value) {
		_enumerateDirection = value;
	}
}
