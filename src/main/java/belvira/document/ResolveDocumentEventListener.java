/*
 * Single-method callback contract that receives a ResolveDocumentEvent.
 */
package belvira.document;

public interface ResolveDocumentEventListener {
	public void onEvent(ResolveDocumentEvent e);
}
