// Replacement for the outside imaging kernel's InvalidOperationException: an unchecked exception for a call made in the wrong state.
package belvira;

public class InvalidOperationException extends IllegalStateException {
	private static final long serialVersionUID = 1L;

	public InvalidOperationException(String message) {
		super(message);
	}
}
