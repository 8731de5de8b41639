// Replacement for the outside imaging kernel's RasterException: an unchecked exception that carries its RasterExceptionCode.
package belvira;

public class RasterException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final RasterExceptionCode _code;

	public RasterException(RasterExceptionCode code) {
		super(code.toString());
		_code = code;
	}

	public RasterException(String message) {
		super(message);
		_code = RasterExceptionCode.FAILURE;
	}

	public RasterException(String message, RasterExceptionCode code, Throwable cause) {
		super(message, cause);
		_code = code;
	}

	public RasterExceptionCode getCode() {
		return _code;
	}

	// A RasterException stays as it is; anything else is wrapped
	public static RasterException fromThrowable(Throwable t) {
		if (t instanceof RasterException) {
			return (RasterException)t;
		}
		RasterExceptionCode code = RasterExceptionCode.FAILURE;
		if (t instanceof java.io.FileNotFoundException || t instanceof java.nio.file.NoSuchFileException) {
			code = RasterExceptionCode.FILE_READ;
		}
		return new RasterException(String.valueOf(t.getMessage()), code, t);
	}
}
