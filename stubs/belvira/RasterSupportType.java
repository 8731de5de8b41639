// Replacement for the outside imaging kernel's RasterSupportType: the licensed features.
package belvira;

public enum RasterSupportType {
	DOCUMENT, DOCUMENTEDITING
}
