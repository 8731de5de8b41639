// Licence stand-in for the outside imaging kernel's RasterSupport. No licence can be had here, so every feature is
// locked. No key, file, setting, environment variable or date unlocks it; only a test's own call to
// internalSetLockedForTests can.
package belvira;

import java.util.EnumMap;
import java.util.Map;

public final class RasterSupport {
	private static final Map<RasterSupportType, Boolean> _unlockedForTests = new EnumMap<RasterSupportType, Boolean>(RasterSupportType.class);

	private RasterSupport() {
	}

	public static synchronized boolean isLocked(RasterSupportType type) {
		return !Boolean.TRUE.equals(_unlockedForTests.get(type));
	}

	/**
	 * For tests only: locks or unlocks a feature in this process. Nothing else calls it.
	 */
	public static synchronized void internalSetLockedForTests(RasterSupportType type, boolean locked) {
		_unlockedForTests.put(type, !locked);
	}
}
