/*
 * Bit values that choose which kinds of page data are cached. Each constant maps to an int that
 * forValue turns back into a constant.
 */
package belvira.document;

import java.util.HashMap;

// Flag values; ALL is the bitwise OR of all other flags.
public enum DocumentCacheOptions {
	NONE(0),
	PAGE_IMAGE(1),
	PAGE_SVG(2),
	PAGE_SVG_BACK_IMAGE(4),
	PAGE_THUMBNAIL_IMAGE(8),
	PAGE_TEXT(16),
	PAGE_ANNOTATIONS(32),
	ALL(PAGE_IMAGE.getValue() | PAGE_SVG.getValue() | PAGE_SVG_BACK_IMAGE.getValue() | PAGE_THUMBNAIL_IMAGE.getValue() | PAGE_TEXT.getValue() | PAGE_ANNOTATIONS.getValue());

	private int intValue;
	/**
	 * This field has no initializer and is filled from the constructor. Enum constants are built
	 * before the class's other static fields are initialized, so getMappings creates the map
	 * lazily on first use.
	 */
	private static HashMap<Integer, DocumentCacheOptions> mappings;

	private static HashMap<Integer, DocumentCacheOptions> getMappings() {
		if (mappings == null) {
			synchronized (DocumentCacheOptions.class) {
				if (mappings == null) {
					mappings = new HashMap<Integer, DocumentCacheOptions>();
				}
			}
		}
		return mappings;
	}

	private DocumentCacheOptions(int value) {
		intValue = value;
		DocumentCacheOptions.getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	/**
	 * Only exact constant values are found. A combination such as 3 (PAGE_IMAGE | PAGE_SVG)
	 * returns null, while 63 returns ALL.
	 */
	public static DocumentCacheOptions forValue(int value) {
		return getMappings().get(value);
	}
}
