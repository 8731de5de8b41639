// Replacement for the outside codecs engine's vector options: holds their load options.
package belvira.codecs;

public class CodecsVectorOptions {
	private final CodecsVectorLoadOptions _load = new CodecsVectorLoadOptions();

	CodecsVectorOptions() {
	}

	public CodecsVectorLoadOptions getLoad() {
		return _load;
	}
}
