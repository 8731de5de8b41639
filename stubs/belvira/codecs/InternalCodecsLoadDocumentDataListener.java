// Replacement for the outside codecs engine's InternalCodecsLoadDocumentDataListener: receives the chunks of document data.
package belvira.codecs;

public interface InternalCodecsLoadDocumentDataListener {
	void onLoadDocument(InternalCodecsDocumentDataEvent e);
}
