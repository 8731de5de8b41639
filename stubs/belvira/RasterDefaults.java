// Replacement for the outside imaging kernel's RasterDefaults: global memory thresholds and temporary files under java.io.tmpdir.
package belvira;

import java.io.File;
import java.util.UUID;

public final class RasterDefaults {
	private static GlobalMemoryThresholds _globalMemoryThresholds = new GlobalMemoryThresholds();

	private RasterDefaults() {
	}

	public static GlobalMemoryThresholds getGlobalMemoryThresholds() {
		return _globalMemoryThresholds;
	}

	public static void setGlobalMemoryThresholds(GlobalMemoryThresholds value) {
		_globalMemoryThresholds = value;
	}

	public static String getTemporaryFileName() {
		return new File(System.getProperty("java.io.tmpdir"), "belvira_" + UUID.randomUUID() + ".tmp").getPath();
	}

	public static void deleteTemporaryFile(String fileName) {
		if (fileName != null) {
			new File(fileName).delete();
		}
	}
}
