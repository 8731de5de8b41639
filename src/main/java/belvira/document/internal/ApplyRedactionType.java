package belvira.document.internal;

/**
 * @hide
 * @internal
 * Which redaction options are applied to page content: none, the view options or the conversion options.
 */
public enum ApplyRedactionType {
	NONE, VIEW, CONVERSION
}
