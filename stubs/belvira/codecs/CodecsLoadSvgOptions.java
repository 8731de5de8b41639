// Replacement for the outside codecs engine's CodecsLoadSvgOptions: which parts of a page its SVG keeps.
package belvira.codecs;

public class CodecsLoadSvgOptions {
	private boolean _forConversion;
	private boolean _dropImages;
	private boolean _dropText;
	private boolean _dropShapes;

	public CodecsLoadSvgOptions() {
	}

	public boolean getForConversion() {
		return _forConversion;
	}

	public void setForConversion(boolean value) {
		_forConversion = value;
	}

	public boolean getDropImages() {
		return _dropImages;
	}

	public boolean getDropText() {
		return _dropText;
	}

	public void setDropText(boolean value) {
		_dropText = value;
	}

	public boolean getDropShapes() {
		return _dropShapes;
	}

	public void setDropShapes(boolean value) {
		_dropShapes = value;
	}
}
