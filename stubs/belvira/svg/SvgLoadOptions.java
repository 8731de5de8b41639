// Replacement for the outside SVG engine's SvgLoadOptions: the options of SvgDocument's loads (SvgLoadFlags bits).
package belvira.svg;

public class SvgLoadOptions {
	private int _loadFlags;

	public SvgLoadOptions() {
	}

	int getLoadFlags() {
		return _loadFlags;
	}

	public void setLoadFlags(int value) {
		_loadFlags = value;
	}
}
