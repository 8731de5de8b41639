package belvira.document;

import java.util.HashMap;

/**
 * Indicates the type of modification that occurred to the document.
 *
 */
public enum DocumentHistoryModifyType {

	/**
	 * First history item for this document.
	 */
	CREATED(0),

	/**
	 * The document was decrypted.
	 */
	DECRYPTED(1),

	/**
	 * The pages of the document were changed.
	 */
	PAGES(2),

	/**
	 * The view perspective of a page was changed.
	 */
	PAGE_VIEW_PERSPECTIVE(3),

	/**
	 * The annotations of a page were changed.
	 */
	PAGE_ANNOTATIONS(4),

	/**
	 * Current state of this page flagged as deleted.
	 */
	PAGE_MARK_DELETED(5),

	/**
	 * The image data of a page was changed.
	 */
	PAGE_IMAGE(6),

	/**
	 * The SVG back image of a page was changed.
	 */
	PAGE_SVG_BACK_IMAGE(7),

	/**
	 * The SVG data of a page was changed.
	 */
	PAGE_SVG(8),

	/**
	 * The text of a page was changed.
	 */
	PAGE_TEXT(9),

	/**
	 * The links of a page were changed.
	 */
	PAGE_LINKS(10),

	/**
	 * The attachments of the document were changed.
	 */
	ATTACHMENTS(11),

	/**
	 * The form fields of a page were changed.
	 */
	PAGE_FORM_FIELDS(12);

	
	private int intValue;
	/**
	 * Filled by each constant's constructor, which runs before the enum's other static fields are
	 * set. A field initializer here would run afterwards and replace the filled map, hence the
	 * lazy creation.
	 */
	private static HashMap<Integer, DocumentHistoryModifyType> mappings;

	private static HashMap<Integer, DocumentHistoryModifyType> getMappings() {
		if (mappings == null) {
			synchronized (DocumentHistoryModifyType.class) {
				if (mappings == null) {
					mappings = new HashMap<Integer, DocumentHistoryModifyType>();
				}
			}
		}
		return mappings;
	}

	private DocumentHistoryModifyType(int value) {
		intValue = value;
		DocumentHistoryModifyType.getMappings().put(value, this);
	}

	/**
	 * These codes are what DocumentHistoryItem stores, so renumbering a constant changes the
	 * meaning of stored history.
	 */
	public int getValue() {
		return intValue;
	}

	/**
	 * Returns null for a code with no constant.
	 */
	public static DocumentHistoryModifyType forValue(int value) {
		return getMappings().get(value);
	}
}
