// Replacement for the outside SVG engine's SvgFilterElementsCallback: says whether an element is drawn by rasterize/render.
package belvira.svg;

public interface SvgFilterElementsCallback {
	boolean onFilter(SvgDocument document, SvgNodeHandle node, Object userData);
}
