// Replacement for the outside SVG engine's SvgElementType: the kinds of drawn elements (shapes such as rect or circle count as PATH).
package belvira.svg;

public enum SvgElementType {
	IMAGE,
	PATH,
	TEXT
}
