package belvira.document;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import belvira.document.internal.InternalTools;

/**
 * Specifies the MimeType records.
 * 
 * 
 * 
*/
public class DocumentMimeTypes
{
	/**
	 * The map is returned live, so callers add and remove statuses directly. Lookups are exact
	 * string matches.
	 */
	private Map<String, DocumentMimeTypeStatus> _entries = new HashMap<String, DocumentMimeTypeStatus>();
	public Map<String, DocumentMimeTypeStatus> getEntries()
	{
		return _entries;
	}
	
	private DocumentMimeTypeStatus _defaultStatus = DocumentMimeTypeStatus.UNSPECIFIED;
	private UserGetDocumentStatusHandler _userGetDocumentStatus;

	/**
	 *  Gets or sets the default status of the mime types.
	 * 
	 * <p>
	 * The default status is returned by {@link #getStatus(String)} when the mime type is not found in the entries.
	 * The default value is UNSPECIFIED.
	 * </p>
	 *
	 * @see #getUserGetDocumentStatus()
	 * @see #setUserGetDocumentStatus(UserGetDocumentStatusHandler)
	 * @see #getStatus(String)	 
	 * @see #internalGetDocumentStatus(URI, LoadDocumentOptions, DocumentMimeTypeSource, String)
	*/
	public DocumentMimeTypeStatus getDefaultStatus()
	{
		return _defaultStatus;
	}

	public void setDefaultStatus(DocumentMimeTypeStatus value)
	{
		_defaultStatus = value;
	}

	/**
	 *  Returns the status of the mime type.
	 *
	 * @see #getDefaultStatus()
	 * @see #getEntries()	 
	*/
	public DocumentMimeTypeStatus getStatus(String mimeType)
	{
		// A null or empty mime type is always UNSPECIFIED. Neither the entries nor the default
		// status are consulted.
		if (InternalTools.stringIsNullOrEmpty(mimeType))
			return DocumentMimeTypeStatus.UNSPECIFIED;

		// A key mapped to null returns null, not the default status.
		if (_entries.containsKey(mimeType))
			return _entries.get(mimeType);

		return getDefaultStatus();
	}

	public DocumentMimeTypeStatus internalGetDocumentStatus(URI uri, LoadDocumentOptions options,
			DocumentMimeTypeSource source, String mimeType)
	{
		// A handler, when set, replaces getDocumentStatus completely. An override of
		// getDocumentStatus is then never called.
		if (_userGetDocumentStatus != null)
			return _userGetDocumentStatus.userGetDocumentStatus(uri, options, source, mimeType);
		else
			return getDocumentStatus(uri, options, source, mimeType);
	}

	/**
	 *  Returns whether a document with the given mime type information is allowed or denied.
	 * 
	 * <p>
	 * By default this returns the status of the mime type from {@link #getStatus(String)}. Applications can
	 * override this method, or set a handler with {@link #setUserGetDocumentStatus(UserGetDocumentStatusHandler)},
	 * to allow only predetermined sets of mime types based on the uri, source or mime type.
	 * </p>
	 *
	 * @param uri
	 *           The Uri being loaded.
	 * @param options
	 *           The options used to load the Uri.
	 * @param source
	 *           The source of the mime type.
	 * @param mimeType
	 *           The mimeType determined.
	 * @return
	 *           The status of the provided mime type information.
	 *
	 * @see #getDefaultStatus()
	 * @see #getEntries()	 
	 * @see #getUserGetDocumentStatus()
	 * @see #setUserGetDocumentStatus(UserGetDocumentStatusHandler)
	*/
	public DocumentMimeTypeStatus getDocumentStatus(URI uri, LoadDocumentOptions options,
			DocumentMimeTypeSource source, String mimeType)
	{
		return this.getStatus(mimeType);
	}
	
    public UserGetDocumentStatusHandler getUserGetDocumentStatus()
	{
		return _userGetDocumentStatus;
	}
    
	public void setUserGetDocumentStatus(UserGetDocumentStatusHandler value)
	{
		_userGetDocumentStatus = value;
	}
	
	/**
	 * Decides allow or deny per load from the uri, the options, the mime type source and the mime
	 * type.
	 */
	public interface UserGetDocumentStatusHandler{
		public DocumentMimeTypeStatus userGetDocumentStatus(URI uri, LoadDocumentOptions options,
				DocumentMimeTypeSource source, String mimeType);
	}
}
