// Plain stand-in for the outside caching library's CacheItemExpiringEvent: only named as a return type by ExpiryMemoryCache.
package belvira.caching;

public class CacheItemExpiringEvent {
}
