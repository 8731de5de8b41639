// Replacement for the outside imaging kernel's RasterExceptionCode: the error codes of RasterException.
package belvira;

public enum RasterExceptionCode {
	SUCCESS(0),
	FAILURE(-1),
	FEATURE_NOT_SUPPORTED(-2),
	FEATURE_NOT_SUPPORTED_ON_THIS_PLATFORM(-3),
	FILE_FORMAT(-4),
	FILE_READ(-5),
	FILE_WRITE(-6),
	INVALID_FORMAT(-7),
	DOCUMENT_NOT_ENABLED(-8),
	DOCUMENT_EDITING_NOT_ENABLED(-9);

	private final int _value;

	RasterExceptionCode(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}

	public static RasterExceptionCode forValue(int value) {
		for (RasterExceptionCode code : values()) {
			if (code._value == value) {
				return code;
			}
		}
		return FAILURE;
	}
}
