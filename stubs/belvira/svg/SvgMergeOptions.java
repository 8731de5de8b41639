// Replacement for the outside SVG engine's SvgMergeOptions: the SvgDropFlags bits of SvgDocument.mergeWith, for the merged-in
// document (source) and for the document merged into (destination).
package belvira.svg;

public class SvgMergeOptions {
	private int _sourceDropFlags;
	private int _destinationDropFlags;

	public SvgMergeOptions() {
	}

	int getSourceDropFlags() {
		return _sourceDropFlags;
	}

	public void setSourceDropFlags(int value) {
		_sourceDropFlags = value;
	}

	int getDestinationDropFlags() {
		return _destinationDropFlags;
	}

	public void setDestinationDropFlags(int value) {
		_destinationDropFlags = value;
	}
}
