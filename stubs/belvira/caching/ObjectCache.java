// Replacement for the outside caching library's ObjectCache: the abstract cache API, the members the library calls on any cache (built on it) and the date helpers.
package belvira.caching;

import java.net.URI;
import java.time.Instant;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

import belvira.ArgumentNullException;

public abstract class ObjectCache {
	// 9999-12-31T23:59:59.999Z: no absolute expiration
	public static final Date INFINITE_ABSOLUTE_EXPIRATION = new Date(253402300799999L);

	// Whether the date means no absolute expiration (null or INFINITE_ABSOLUTE_EXPIRATION and later)
	public static boolean isInfinite(Date value) {
		return value == null || value.getTime() >= INFINITE_ABSOLUTE_EXPIRATION.getTime();
	}

	// ISO-8601 in UTC, e.g. 2024-05-01T10:00:00.123Z; null stays null
	public static String dateToString(Date value) {
		return value != null ? value.toInstant().toString() : null;
	}

	public static Date dateFromString(String value) {
		return value != null && !value.isEmpty() ? Date.from(Instant.parse(value)) : null;
	}

	public abstract String getName();

	public abstract EnumSet<DefaultCacheCapabilities> getDefaultCacheCapabilities();

	public abstract boolean contains(String key, String regionName);

	// Adds the item unless its key is there; returns the existing value, or an item with a null value when it added
	public abstract <T> CacheItem<T> addOrGetExisting(CacheItem<T> item, Class<?> classOfT, CacheItemPolicy policy);

	// The item, or null when it is absent or expired
	public abstract <T> CacheItem<T> getCacheItem(String key, Class<?> classOfT, String regionName);

	public abstract void deleteItem(String key, String regionName);

	public abstract void deleteRegion(String regionName);

	// Replaces the value of an existing item, keeping its policy; false when the item is absent
	public abstract <T> boolean updateCacheItem(CacheItem<T> item, Class<?> classOfT);

	public abstract void updatePolicy(String key, CacheItemPolicy policy, String regionName);

	public abstract URI beginAddExternalResource(String key, String regionName, boolean readWrite);

	public abstract <T> void endAddExternalResource(boolean commit, String key, T value, Class<?> classOfT, CacheItemPolicy policy, String regionName);

	public abstract URI getItemExternalResource(String key, String regionName, boolean readWrite);

	public abstract URI getItemVirtualDirectoryUrl(String key, String regionName);

	// The value, or null when the item is absent or expired
	public <T> T get(String key, Class<?> classOfT, String regionName) {
		CacheItem<T> item = getCacheItem(key, classOfT, regionName);
		return item != null ? item.getValue() : null;
	}

	// Adds the item, replacing any item with the same key
	public synchronized <T> void add(CacheItem<T> item, Class<?> classOfT, CacheItemPolicy policy) {
		if (item == null) {
			throw new ArgumentNullException("item");
		}
		deleteItem(item.getKey(), item.getRegionName());
		addOrGetExisting(item, classOfT, policy);
	}

	public <T> void update(String key, T value, Class<?> classOfT, String regionName) {
		updateCacheItem(new CacheItem<T>(key, value, regionName), classOfT);
	}

	// The policy of an item, or null when it is absent; a cache that keeps policies overrides this
	public CacheItemPolicy getPolicy(String key, String regionName) {
		throw new UnsupportedOperationException();
	}

	public EnumSet<DefaultCacheCapabilities> getItemCapabilities(String key, String regionName) {
		return EnumSet.copyOf(getDefaultCacheCapabilities());
	}

	// What an item of this length would get
	public EnumSet<DefaultCacheCapabilities> getItemCapabilities(long length) {
		return EnumSet.copyOf(getDefaultCacheCapabilities());
	}

	public synchronized void deleteAll(String regionName, Set<String> keys) {
		if (keys == null) {
			return;
		}
		for (String key : keys) {
			deleteItem(key, regionName);
		}
	}
}
