// Plain stand-in for the outside caching library's EnumerateCacheEntriesCallback: only named as a parameter type by ExpiryMemoryCache.
package belvira.caching;

public interface EnumerateCacheEntriesCallback {
}
