// Replacement for the outside SVG engine's SvgSaveOptions: the options of SvgDocument's saves (none: the XML is written as it is).
package belvira.svg;

public class SvgSaveOptions {
	public SvgSaveOptions() {
	}
}
