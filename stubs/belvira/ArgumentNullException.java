// Replacement for the outside imaging kernel's ArgumentNullException: an unchecked exception for a null argument.
package belvira;

public class ArgumentNullException extends IllegalArgumentException {
	private static final long serialVersionUID = 1L;

	public ArgumentNullException(String paramName) {
		super("'" + paramName + "' cannot be null");
	}
}
