// Replacement for the outside SVG engine's SvgEnumerateDirection: the order of SvgDocument.enumerateElements (document order).
package belvira.svg;

public enum SvgEnumerateDirection {
	TOP_TO_BOTTOM
}
