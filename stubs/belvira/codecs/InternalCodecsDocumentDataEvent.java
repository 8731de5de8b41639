// Replacement for the outside codecs engine's InternalCodecsDocumentDataEvent: one chunk of document data, and the listener's cancel.
package belvira.codecs;

import belvira.ILeadStream;

public class InternalCodecsDocumentDataEvent {
	private final ILeadStream _stream;
	private boolean _cancel;

	InternalCodecsDocumentDataEvent(ILeadStream stream) {
		_stream = stream;
	}

	/** A LeadDynamicStream holding the chunk. */
	public ILeadStream getStream() {
		return _stream;
	}

	boolean getCancel() {
		return _cancel;
	}

	public void setCancel(boolean value) {
		_cancel = value;
	}
}
