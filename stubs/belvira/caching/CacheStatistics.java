// Plain stand-in for the outside caching library's CacheStatistics: only named as a return type by ExpiryMemoryCache.
package belvira.caching;

public class CacheStatistics {
}
