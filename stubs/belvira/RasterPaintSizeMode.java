// Replacement for the outside imaging kernel's RasterPaintSizeMode: FIT shrinks an image to fit a rectangle, keeping its aspect ratio.
package belvira;

public enum RasterPaintSizeMode {
	FIT
}
