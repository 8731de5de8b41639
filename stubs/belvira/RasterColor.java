// Replacement for the outside imaging kernel's RasterColor: an ARGB colour.
package belvira;

import java.io.Serializable;

public class RasterColor implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int _a;
	private final int _r;
	private final int _g;
	private final int _b;

	public RasterColor(int r, int g, int b) {
		this(255, r, g, b);
	}

	public RasterColor(int a, int r, int g, int b) {
		_a = a;
		_r = r;
		_g = g;
		_b = b;
	}

	public int a() {
		return _a;
	}

	public int r() {
		return _r;
	}

	public int g() {
		return _g;
	}

	public int b() {
		return _b;
	}

	public int toArgb() {
		return (_a << 24) | (_r << 16) | (_g << 8) | _b;
	}

	// "#RRGGBB", "#RRGGBBAA" or "#RGB"; none (null or empty) is transparent black, the colour of a form field that has not set one
	public static RasterColor fromHtml(String html) {
		if (html == null || html.isEmpty()) {
			return new RasterColor(0, 0, 0, 0);
		}
		if (!html.startsWith("#")) {
			throw new IllegalArgumentException("Invalid HTML colour: " + html);
		}
		String hex = html.substring(1);
		if (hex.length() == 3) {
			hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
		}
		if (hex.length() == 6) {
			hex = hex + "FF";
		}
		if (hex.length() != 8) {
			throw new IllegalArgumentException("Invalid HTML colour: " + html);
		}
		return fromKnownColor(Long.parseLong(hex.substring(6) + hex.substring(0, 6), 16));
	}

	// The known colour's value is its ARGB value (-1 is opaque white)
	public static RasterColor fromKnownColor(long knownColor) {
		int argb = (int)knownColor;
		return new RasterColor((argb >>> 24) & 0xFF, (argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF);
	}
}
