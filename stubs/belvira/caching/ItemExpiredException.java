// Replacement for the outside caching library's ItemExpiredException: an unchecked exception for a cache item that is gone.
package belvira.caching;

public class ItemExpiredException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ItemExpiredException(String key, String regionName) {
		super("Cache item '" + key + "' in region '" + regionName + "' has expired or does not exist");
	}
}
