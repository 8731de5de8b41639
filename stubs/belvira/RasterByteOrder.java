// Replacement for the outside imaging kernel's RasterByteOrder: the colour order of image data.
package belvira;

public enum RasterByteOrder {
	RGB, BGR
}
