/*
 * Lists when images in a document are sent to recognition, each mode with a fixed int code;
 * DocumentText keeps the existing zoning flags when the mode is ALWAYS.
 */
package belvira.document;

public enum DocumentTextImagesRecognitionMode {
	AUTO(0),
	DISABLED(1),
	ALWAYS(2);

	private int intValue;
	private static java.util.HashMap<Integer, DocumentTextImagesRecognitionMode> mappings;

	private static java.util.HashMap<Integer, DocumentTextImagesRecognitionMode> getMappings() {
		if (mappings == null) {
			synchronized (DocumentTextImagesRecognitionMode.class) {
				if (mappings == null) {
					mappings = new java.util.HashMap<Integer, DocumentTextImagesRecognitionMode>();
				}
			}
		}
		return mappings;
	}

	private DocumentTextImagesRecognitionMode(int value) {
		intValue = value;
		// Self-registration during enum initialization fills the map that forValue reads; an
		// unknown code returns null.
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	public static DocumentTextImagesRecognitionMode forValue(int value) {
		return getMappings().get(value);
	}
}
