// Replacement for the outside SVG engine's SvgEnumerateElementsCallback: called for each element; false stops the enumeration.
package belvira.svg;

public interface SvgEnumerateElementsCallback {
	boolean onEnumerateElement(SvgDocument document, SvgNodeHandle node, Object userData);
}
