// Replacement for the outside imaging kernel's RasterPaintAlignMode: how a fitted rectangle is aligned.
package belvira;

public enum RasterPaintAlignMode {
	NEAR, CENTER, FAR
}
