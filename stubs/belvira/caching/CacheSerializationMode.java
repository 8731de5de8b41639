// Replacement for the outside caching library's CacheSerializationMode: how a cache stores values (binary only).
package belvira.caching;

public enum CacheSerializationMode {
	BINARY
}
