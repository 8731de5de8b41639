// Replacement for the outside imaging kernel's LeadPlatform: Base64 through java.util.Base64.
package belvira.internal;

import java.util.Base64;

public final class LeadPlatform {
	private LeadPlatform() {
	}

	public static byte[] fromBase64String(String value) {
		return Base64.getDecoder().decode(value);
	}

	public static String toBase64String(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
