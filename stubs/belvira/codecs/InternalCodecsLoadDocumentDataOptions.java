// Replacement for the outside codecs engine's InternalCodecsLoadDocumentDataOptions: the largest chunk of document data pushed at once.
package belvira.codecs;

public class InternalCodecsLoadDocumentDataOptions {
	private int _maxDataSize;

	public InternalCodecsLoadDocumentDataOptions() {
	}

	/** 0: all the data in one chunk. */
	int getMaxDataSize() {
		return _maxDataSize;
	}

	public void setMaxDataSize(int value) {
		_maxDataSize = value;
	}
}
