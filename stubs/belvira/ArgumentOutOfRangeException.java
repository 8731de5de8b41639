// Replacement for the outside imaging kernel's ArgumentOutOfRangeException: an unchecked exception for an argument out of range.
package belvira;

public class ArgumentOutOfRangeException extends IllegalArgumentException {
	private static final long serialVersionUID = 1L;

	public ArgumentOutOfRangeException(String paramName, Object actualValue, String message) {
		super("'" + paramName + "' (" + actualValue + "): " + message);
	}
}
