// Plain stand-in for the outside rendering engine's DrwEngineType: the kinds of engine (only Java 2D here).
package belvira.drawing.internal;

public enum DrwEngineType {
	JAVA2D(0);

	private final int _value;

	DrwEngineType(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}

	/** The type with that value, or null. */
	public static DrwEngineType forValue(int value) {
		for (DrwEngineType type : values()) {
			if (type._value == value) {
				return type;
			}
		}
		return null;
	}
}
