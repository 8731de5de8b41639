// Replacement for the outside document writer's DocumentFormat: the formats a recognised document can be written in.
package belvira.document.writer;

public enum DocumentFormat {
	TEXT,
	PDF,
	SVG
}
