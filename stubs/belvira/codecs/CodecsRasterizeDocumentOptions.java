// Replacement for the outside codecs engine's rasterize-document options: holds their load options.
package belvira.codecs;

public class CodecsRasterizeDocumentOptions {
	private final CodecsRasterizeDocumentLoadOptions _load = new CodecsRasterizeDocumentLoadOptions();

	CodecsRasterizeDocumentOptions() {
	}

	public CodecsRasterizeDocumentLoadOptions getLoad() {
		return _load;
	}
}
