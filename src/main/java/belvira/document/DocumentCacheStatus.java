/*
 * Marks whether a document's state matches its cached copy. DocumentAttachments sets NOT_SYNCED
 * after edits made outside internal adds.
 */
package belvira.document;

import java.util.HashMap;

public enum DocumentCacheStatus {
	SYNCED(0),
	NOT_SYNCED(1);

	private int intValue;
	private static HashMap<Integer, DocumentCacheStatus> mappings;

	private static HashMap<Integer, DocumentCacheStatus> getMappings() {
		if (mappings == null) {
			synchronized (DocumentCacheStatus.class) {
				if (mappings == null) {
					mappings = new HashMap<Integer, DocumentCacheStatus>();
				}
			}
		}
		return mappings;
	}

	private DocumentCacheStatus(int value) {
		intValue = value;
		DocumentCacheStatus.getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	/**
	 * Any int other than 0 or 1 returns null.
	 */
	public static DocumentCacheStatus forValue(int value) {
		return getMappings().get(value);
	}
}
