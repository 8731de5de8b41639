package belvira.document;

import java.util.HashMap;

/**
 *  Used to get and set metadata for a document.
 * 
 * <p>
 * A single metadata item is simply a name with an associated value.
 * You can retrieve and set metadata values by accessing a specific metadata item by Name.
 * </p>
 * 
*/
public class DocumentMetadata extends HashMap<String, String>
{
	private static final long serialVersionUID = 1L;
	/**
	 * Transient, so the owning document is not serialized with the entries. It stays null after
	 * deserialization until it is set again.
	 */
	private transient /*internal*/ LEADDocument _document;

	public LEADDocument getDocument() { return _document; }
	/*internal*/ void setDocument(LEADDocument value) { _document = value; }
}
