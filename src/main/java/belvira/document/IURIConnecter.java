/*
 * Opens a URLConnection for a URI; DownloadHelper uses it when given one.
 */
package belvira.document;

import java.net.URI;
import java.net.URLConnection;

public interface IURIConnecter {
	URLConnection open(URI uri);
}
