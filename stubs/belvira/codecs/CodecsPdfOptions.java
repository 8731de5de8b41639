// Replacement for the outside codecs engine's PDF options: holds their load options.
package belvira.codecs;

public class CodecsPdfOptions {
	private final CodecsPdfLoadOptions _load = new CodecsPdfLoadOptions();

	CodecsPdfOptions() {
	}

	public CodecsPdfLoadOptions getLoad() {
		return _load;
	}
}
