// Replacement for the outside caching library's Tools: string checks.
package belvira.caching;

public final class Tools {
	private Tools() {
	}

	public static boolean stringIsNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
