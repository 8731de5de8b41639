/*
 * Pairs each redaction mode with a fixed int code, so a stored number can be turned back into its
 * mode.
 */
package belvira.document;

/**
 * Describes how redactions are applied to a document.
 */
public enum DocumentRedactionMode {
	NONE(0),
	APPLY(1),
	APPLY_THEN_RASTERIZE(2);

	private int intValue;
	private static java.util.HashMap<Integer, DocumentRedactionMode> mappings;
	/**
	 * Creates the map lazily because each constant's constructor calls this before any static
	 * initializer of the enum would run.
	 */
	private static java.util.HashMap<Integer, DocumentRedactionMode> getMappings() {
		if (mappings == null) {
			synchronized (DocumentRedactionMode.class) {
				if (mappings == null) {
					mappings = new java.util.HashMap<Integer, DocumentRedactionMode>();
				}
			}
		}
		return mappings;
	}

	DocumentRedactionMode(int value) {
		intValue = value;
		DocumentRedactionMode.getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	/**
	 * Returns null for a code with no constant, such as 3.
	 */
	public static DocumentRedactionMode forValue(int value) {
		return getMappings().get(value);
	}
}
