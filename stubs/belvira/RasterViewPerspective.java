// Replacement for the outside imaging kernel's RasterViewPerspective: the corner an image's first row starts at.
// The rotated names share the values of the corner names; forValue gives the rotated names (declared last).
package belvira;

import java.util.HashMap;
import java.util.Map;

public enum RasterViewPerspective {
	TOP_LEFT(1),
	TOP_RIGHT(2),
	BOTTOM_RIGHT(3),
	BOTTOM_LEFT(4),
	LEFT_TOP(5),
	RIGHT_TOP(6),
	RIGHT_BOTTOM(7),
	LEFT_BOTTOM(8),
	TOP_LEFT_90(6),
	TOP_LEFT_180(3),
	TOP_LEFT_270(8),
	BOTTOM_LEFT_90(5),
	BOTTOM_LEFT_180(2),
	BOTTOM_LEFT_270(7);

	private static final Map<Integer, RasterViewPerspective> _mappings = new HashMap<Integer, RasterViewPerspective>();

	static {
		for (RasterViewPerspective value : values()) {
			_mappings.put(value._value, value);
		}
	}

	private final int _value;

	RasterViewPerspective(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}

	public static RasterViewPerspective forValue(int value) {
		return _mappings.get(value);
	}
}
