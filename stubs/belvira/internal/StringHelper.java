// Replacement for the outside imaging kernel's StringHelper: string checks.
package belvira.internal;

public final class StringHelper {
	private StringHelper() {
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean compareStrings(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
