// Replacement for the outside caching library's DefaultCacheCapabilities: what a cache (or one of its items) can do.
package belvira.caching;

public enum DefaultCacheCapabilities {
	NONE,
	SERIALIZATION,
	EXTERNAL_RESOURCES,
	VIRTUAL_DIRECTORY,
	CACHE_REGIONS
}
