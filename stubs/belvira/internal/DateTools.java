// Replacement for the outside imaging kernel's DateTools. A java.util.Date is an instant, the same in every time zone,
// so the conversions between local and universal time give the same instant.
package belvira.internal;

import java.util.Date;

public final class DateTools {
	private DateTools() {
	}

	public static Date toUniversalTime(Date value) {
		return value;
	}

	public static Date toLocalTime(Date value) {
		return value;
	}
}
