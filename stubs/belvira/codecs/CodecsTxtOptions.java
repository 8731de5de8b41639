// Replacement for the outside codecs engine's text options: holds their load options.
package belvira.codecs;

public class CodecsTxtOptions {
	private final CodecsTxtLoadOptions _load = new CodecsTxtLoadOptions();

	CodecsTxtOptions() {
	}

	public CodecsTxtLoadOptions getLoad() {
		return _load;
	}
}
