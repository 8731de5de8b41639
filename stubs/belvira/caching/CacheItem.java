// Replacement for the outside caching library's CacheItem: a key, a value and the region that holds it.
package belvira.caching;

public class CacheItem<T> {
	private String _key;
	private T _value;
	private String _regionName;

	public CacheItem(String key, T value) {
		this(key, value, null);
	}

	public CacheItem(String key, T value, String regionName) {
		_key = key;
		_value = value;
		_regionName = regionName;
	}

	public String getKey() {
		return _key;
	}

	public T getValue() {
		return _value;
	}

	public void setValue(T value) {
		_value = value;
	}

	public String getRegionName() {
		return _regionName;
	}
}
