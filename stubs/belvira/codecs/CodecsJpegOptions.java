// Replacement for the outside codecs engine's JPEG options: holds their save options.
package belvira.codecs;

public class CodecsJpegOptions {
	private final CodecsJpegSaveOptions _save = new CodecsJpegSaveOptions();

	CodecsJpegOptions() {
	}

	public CodecsJpegSaveOptions getSave() {
		return _save;
	}
}
