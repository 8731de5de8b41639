/*
 * Lists how text is taken from a document, each mode tied to a fixed int code that forValue maps
 * back, giving null for an unknown code.
 */
package belvira.document;

public enum DocumentTextExtractionMode {
	AUTO(0),
	SVG_ONLY(1),
	OCR_ONLY(2);

	private int intValue;
	private static java.util.HashMap<Integer, DocumentTextExtractionMode> mappings;

	private static java.util.HashMap<Integer, DocumentTextExtractionMode> getMappings() {
		if (mappings == null) {
			synchronized (DocumentTextExtractionMode.class) {
				if (mappings == null) {
					mappings = new java.util.HashMap<Integer, DocumentTextExtractionMode>();
				}
			}
		}
		return mappings;
	}

	private DocumentTextExtractionMode(int value) {
		intValue = value;
		// Constants register themselves while the enum initializes, so the map must be created
		// lazily here rather than in a static initializer.
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	public static DocumentTextExtractionMode forValue(int value) {
		return getMappings().get(value);
	}
}
