package belvira.document;

import java.util.HashMap;

/**
 * Specifies how the link target is specified.
 */
public enum DocumentLinkType {
	/**
	 * The Value property is set to a string representing the link value. The application must determine how to interpret the link and how the link should be traversed when clicked. For example, the string could be interpreted as a URL or a document name.
	 */
	VALUE(0),

	/**
	 * The Target property is set to the target of the link when it is clicked.
	 */
	TARGET_PAGE(1);
	
	
	private int intValue;
	/**
	 * Filled by each constant's constructor, which runs before other static fields are set. A
	 * field initializer would replace the filled map, hence the lazy creation.
	 */
	private static HashMap<Integer, DocumentLinkType> mappings;

	private static HashMap<Integer, DocumentLinkType> getMappings() {
		if (mappings == null) {
			synchronized (DocumentLinkType.class) {
				if (mappings == null) {
					mappings = new HashMap<Integer, DocumentLinkType>();
				}
			}
		}
		return mappings;
	}

	private DocumentLinkType(int value) {
		intValue = value;
		DocumentLinkType.getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	/**
	 * Codes 0 and 1 are what DocumentLink stores. Any other code returns null.
	 */
	public static DocumentLinkType forValue(int value) {
		return getMappings().get(value);
	}
}
