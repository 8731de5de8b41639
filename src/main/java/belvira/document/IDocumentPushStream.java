/*
 * Receives pushed document data from a stream or array slice, returning a status code.
 */
package belvira.document;

import belvira.ILeadStream;
import belvira.RasterExceptionCode;

public interface IDocumentPushStream {
	RasterExceptionCode write(ILeadStream input);
	RasterExceptionCode write(byte[] buffer, int offset, int count);	
}
