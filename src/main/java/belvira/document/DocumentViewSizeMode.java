package belvira.document;

import java.util.HashMap;

/**
 * Document view size mode.
 * 
 */
public enum DocumentViewSizeMode {
	/**
	 * Actual-size mode.
	 */
	ACTUAL_SIZE(0),
	
	/**
	 * Fit the page width to the control client area.
	 */
	FIT_WIDTH(1),
	
	/**
	 * Fit the entire page to the control client area.
	 */
	FIT_PAGE(2);

	private int intValue;
	private static HashMap<Integer, DocumentViewSizeMode> mappings;
	/**
	 * Enum constants are constructed before other static fields initialise, so the constructor
	 * reaches the map through this lazy getter instead of an initializer.
	 */
	private static HashMap<Integer, DocumentViewSizeMode> getMappings() {
		if (mappings == null) {
			synchronized(DocumentViewSizeMode.class) {
				if (mappings == null)
					mappings = new HashMap<Integer, DocumentViewSizeMode>();
			}
		}
		return mappings;
	}
	
	private DocumentViewSizeMode(int value) {
		intValue = value;
		DocumentViewSizeMode.getMappings().put(value, this);
	}
	
	public int getValue() {
		return intValue;
	}
	
	/**
	 * Returns null for an int with no matching constant.
	 */
	public static DocumentViewSizeMode forValue(int value) {
		return getMappings().get(value);
	}
}
