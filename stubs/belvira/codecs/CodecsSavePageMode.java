// Replacement for the outside codecs engine's CodecsSavePageMode: whether a save replaces the file or adds a page to it.
package belvira.codecs;

public enum CodecsSavePageMode {
	OVERWRITE,
	APPEND
}
