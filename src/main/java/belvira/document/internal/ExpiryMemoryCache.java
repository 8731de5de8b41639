package belvira.document.internal;

import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import belvira.ArgumentNullException;
import belvira.caching.CacheItem;
import belvira.caching.CacheItemExpiredEvent;
import belvira.caching.CacheItemExpiringEvent;
import belvira.caching.CacheItemPolicy;
import belvira.caching.CacheSerializationMode;
import belvira.caching.CacheStatistics;
import belvira.caching.DefaultCacheCapabilities;
import belvira.caching.EnumerateCacheEntriesCallback;
import belvira.caching.ObjectCache;

/**
 * Holds reference-counted entries keyed by string, with no regions. All access to _cache goes
 * through _cacheLock, and a Timer periodically removes entries that have expired and have no
 * references left.
 */
public class ExpiryMemoryCache extends ObjectCache
{
	enum CacheEntryRemovedReason
	{
		/// **************************************************************************************************
		/// <summary>
		/// The cache item was removed from the cache by a caller.
		/// </summary>
		/// **************************************************************************************************
		REMOVED,

		/// **************************************************************************************************
		/// <summary>
		/// The cache item was removed from the cache by the cache
		/// because the lifetime of the item expired.
		/// </summary>
		/// **************************************************************************************************
		EXPIRED,

		/// **************************************************************************************************
		/// <summary>
		/// The cache item was deleted from the cache, either explicitly or to make room
		/// for a new item.
		/// </summary>
		/// **************************************************************************************************
		EVICTED;
	}

	private class CacheEntryRemovedArguments
	{
		/// **************************************************************************************************
		/// <summary>
		/// Gets a value that indicates the reason why the cache item was removed.
		/// </summary>
		/// **************************************************************************************************
		public CacheEntryRemovedReason removedReason;

		/// **************************************************************************************************
		/// <summary>
		/// Gets the key of the cache item that was removed from the cache.
		/// </summary>
		/// **************************************************************************************************
		public String key;

		public Object value;

		public CacheEntryRemovedArguments(CacheEntryRemovedReason reason, String key, Object value)
		{
			this.removedReason = reason;
			this.key = key;
			this.value = value;
		}
	}

	// Whether to log the performed operations to standard output.
	public static boolean LOG = false;
	public static boolean TIME_STAMP_LOG = true;

	private final static DateFormat LOG_DATE_FORMAT = new SimpleDateFormat("hh:mm:ss a");

	/// **************************************************************************************************
	/// <summary>
	/// Log the specified parameters.
	/// </summary>
	/// <param name="method">
	/// The performed method.
	/// </param>
	/// <param name="key">
	/// The cache item key.
	/// </param>
	/// <param name="value">
	/// The result of the operation.
	/// </param>
	/// **************************************************************************************************
	private static void log(String method, String key, boolean value)
	{
		// If we should not log, then exit
		if (LOG == false)
			return;

		// Log the method and other data
		String message = String.format("%1$s %2$s %3$s %4$s", NAME, method, key, value);

		// If we should add timestamp
		if (TIME_STAMP_LOG)
		{
			// Get the date and format it
			Date now = new Date();
			String dateFormat;
			// SimpleDateFormat keeps mutable state, so calls on this one shared instance are
			// serialized.
			synchronized (ExpiryMemoryCache.LOG_DATE_FORMAT)
			{
				dateFormat = ExpiryMemoryCache.LOG_DATE_FORMAT.format(now);
			}
			message = message + " " + dateFormat;
		}
	
		// Finally, print the message
		System.out.println(message);
	}


	//#region Fields
	private transient boolean _isDisposed;
	private long _timerInterval;
	/**
	 * 0 means no limit on the number of items.
	 */
	private int _maximumItems;
	private HashMap<String, Entry> _cache;
	//#endregion

	//#region Class Entry
	private class Entry
	{
		public Object value;
		/**
		 * Set to 1 when an entry is added, raised by addOrGetExisting hits, and lowered by
		 * decrementReferenceCount. It never drops below 0.
		 */
		public int referenceCount;
		public SerializableCacheItemPolicy policy;

		public Entry(Object value, int referenceCount, SerializableCacheItemPolicy policy)
		{
			this.value = value;
			this.referenceCount = referenceCount;
			this.policy = policy;
		}
	}
	//#endregion

	//#region Class SerializableCacheItemPolicy
	private class SerializableCacheItemPolicy
	{
		private Date absoluteExpiration;
		private long slidingExpiration;

		public void updateAbsoluteExpiration()
		{
			// Sliding expiration moves the absolute time to now plus the sliding span. For
			// example, a span of 30000 at 10:00:00 gives 10:00:30. With a span of 0 or less, the
			// absolute time from the policy is kept.
			if (slidingExpiration > 0)
			{
				// We need to change abosulte expiration
				Calendar cal = Calendar.getInstance();
				long value = cal.getTimeInMillis() + slidingExpiration;
				cal.setTimeInMillis(value);
				absoluteExpiration = cal.getTime();
			}
		}

		public boolean isExpired(long time)
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(absoluteExpiration);
			// An entry counts as expired only when its time is strictly earlier than 'time'. This
			// needs a non-null absoluteExpiration.
			return cal.getTimeInMillis() < time;
		}

		public SerializableCacheItemPolicy(CacheItemPolicy policy)
		{
			if (policy == null)
				throw new ArgumentNullException("policy");

			absoluteExpiration = policy.getAbsoluteExpiration();
			slidingExpiration = policy.getSlidingExpiration();
		}
	}
	//#endregion

	public ExpiryMemoryCache(long timerInterval, int maximumItems)
	{
		this._timerInterval = timerInterval;
		this._maximumItems = maximumItems;
		this._cache = new HashMap<String, ExpiryMemoryCache.Entry>();

		createTimer();
	}

	@Override
	protected void finalize()
	{
		try
		{
			dispose(false);
		}
		catch (Throwable th)
		{
		}
	}

	/**
	 * Callers are serialized on this instance, while the cleanup itself takes _cacheLock.
	 */
	public synchronized void dispose()
	{
		dispose(true);
	}

	private void dispose(boolean disposing)
	{
		if (_isDisposed)
			return;

		// The flag is set before any cleanup, so a second call, whether from dispose() or
		// finalize(), returns immediately.
		_isDisposed = true;

		// If we should clean up managed resources
		if (disposing)
		{
			// Lock the cache
			_cacheLock.lock();
			try
			{
				// The timer is cancelled under the cache lock. A sweep already blocked on the lock
				// then finds _cache null.
				deleteTimer();

				// Clear and dispose cache items
				clearCache();

				// Drop the cache so a pending timer task does nothing
				_cache = null;
			}
			finally
			{
				// Release the lock
				_cacheLock.unlock();
			}
		}
	}

	public long getTimerInterval()
	{
		return _timerInterval;
	}

	public int getMaximumItems()
	{
		return _maximumItems;
	}

	private Lock _cacheLock = new ReentrantLock();
	private Timer _timer;

	private void clearCache()
	{
		// Lock the cache
		_cacheLock.lock();
		try
		{
			// Loop over all items
			for (Map.Entry<String, Entry> item : _cache.entrySet())
			{
				// Get the cache entry
				Entry entry = item.getValue();

				// Every value is reported as EXPIRED so the disposer sees it, including entries
				// that still have references.
				CacheEntryRemovedArguments argument = new CacheEntryRemovedArguments(CacheEntryRemovedReason.EXPIRED, item.getKey(), entry.value);
				removeCallback(argument);
			}

			_cache.clear();
		}
		finally
		{
			_cacheLock.unlock();
		}
	}

	private void deleteTimer()
	{
		if (_timer != null)
		{
			_timer.cancel();
			_timer = null;
		}
	}

	private void createTimer()
	{
		deleteTimer();
		// new Timer() starts a non-daemon thread that runs until dispose() cancels it.
		_timer = new Timer();

		long checkPoliciesTimeSpan = getTimerInterval();
		TimerTask timerTask = new Timer_Elapsed();
		// The first sweep runs at once (delay 0) on the Timer thread, then every timerInterval ms.
		// Timer.schedule rejects a period of zero or less, so the constructor needs timerInterval
		// > 0.
		_timer.schedule(timerTask, 0, checkPoliciesTimeSpan);
	}

	private class Timer_Elapsed extends TimerTask
	{
		public Timer_Elapsed()
		{
		}

		@Override
		public void run()
		{
			// Lock the cache
			_cacheLock.lock();

			// dispose() sets _cache to null under this lock, so a sweep that was waiting for the
			// lock stops here. The unlock is explicit because the try block below does not cover
			// this return.
			if (_cache == null)
			{
				_cacheLock.unlock();
				return;
			}

			try
			{
				// Keys are collected first and removed in a second pass, because removing from a
				// HashMap while iterating its entrySet would throw
				// ConcurrentModificationException.
				ArrayList<String> expiredEntries = null;
				// Get the current time
				Calendar cal = Calendar.getInstance();
				long now = cal.getTimeInMillis();

				// Loop over all items in the cache
				for (Map.Entry<String, Entry> item : _cache.entrySet())
				{
					// Get the cache item policy
					SerializableCacheItemPolicy policy = item.getValue().policy;

					// Has the cache item expired?
					if (item.getValue().referenceCount < 1 && policy.isExpired(now))
					{
						if (expiredEntries == null)
						{
							expiredEntries = new ArrayList<String>();
						}
						expiredEntries.add(item.getKey());
					}
				}

				// Did we find any expired item?
				if (expiredEntries != null)
				{
					// Loop over all expired items
					for (String key : expiredEntries)
					{
						Entry entry = _cache.get(key);

						// Remove it from the cache
						CacheEntryRemovedArguments argument = new CacheEntryRemovedArguments(CacheEntryRemovedReason.EXPIRED, key, entry.value);
						// The disposer runs while the entry is still in the map and the lock is
						// held, so a disposer that calls back into this cache re-enters the
						// ReentrantLock on the same thread.
						removeCallback(argument);
						_cache.remove(key);
					}
				}
			}
			finally
			{
				_cacheLock.unlock();
			}
		}
	}

	private void removeCallback(CacheEntryRemovedArguments arguments)
	{
		// Only EXPIRED and EVICTED removals reach the disposer. remove() never calls this method,
		// so values it returns are handed back to the caller undisposed.
		if (arguments.removedReason != CacheEntryRemovedReason.REMOVED)
		{
			// Try to dispose the cache item
			boolean isDisposed = tryDispose(arguments.value, arguments.key);
			log("RemoveCallback", arguments.key, isDisposed);
		}
	}

	public void decrementReferenceCount(String key, CacheItemPolicy policy)
	{
		// Lock the cache
		_cacheLock.lock();
		try
		{
			// Does the key exist? Try to find it
			boolean exists = _cache.containsKey(key);
			if (exists)
			{
				Entry entry = _cache.get(key);

				// When the count is already 0, neither the count nor the policy changes. Otherwise
				// the caller's policy replaces the stored one, so sliding expiry restarts from
				// now.
				if (entry.referenceCount > 0)
				{
					entry.referenceCount--;

					SerializableCacheItemPolicy thisPolicy = new SerializableCacheItemPolicy(policy);
					thisPolicy.updateAbsoluteExpiration();

					entry.policy = thisPolicy;
					_cache.put(key, entry);

				}
			}

			// The logged flag tells whether the key exists, not whether a reference was released.
			log("DecrementReferenceCount", key, exists);
		}
		finally
		{
			_cacheLock.unlock();
		}
	}

	public IDisposer _disposer;

	public IDisposer getDisposer()
	{
		return _disposer;
	}

	public void setDisposer(IDisposer value)
	{
		_disposer = value;
	}

	public static interface IDisposer
	{
		boolean tryDispose(Object obj);
	}

	private boolean tryDispose(Object obj, String key)
	{
		if (obj == null)
		{
			return false;
		}

		if (_disposer == null)
		{
			return false;
		}

		boolean res = _disposer.tryDispose(obj);
		log("Disposed", key, res);
		return res;
	}

	@Override
	public String getName()
	{
		return NAME;
	}

	//#region Public Properties
	public CacheSerializationMode getDataSerializationMode()
	{
		return CacheSerializationMode.BINARY;
	}

	public void setDataSerializationMode(CacheSerializationMode value)
	{
		throw new UnsupportedOperationException();
	}

	public CacheSerializationMode getPolicySerializationMode()
	{
		return CacheSerializationMode.BINARY;
	}

	public void setPolicySerializationMode(CacheSerializationMode value)
	{
		throw new UnsupportedOperationException();
	}
	//#endregion

	//#region Public Methods
	@Override
	public EnumSet<DefaultCacheCapabilities> getDefaultCacheCapabilities()
	{
		return EnumSet.of(DefaultCacheCapabilities.NONE);
	}

	@Override
	public boolean contains(String key, String regionName)
	{
		if (regionName != null)
			throw new IllegalArgumentException("'regionName' must be null");

		boolean ret = false;

		_cacheLock.lock();
		try
		{
			// Expiry is not checked here, so an expired entry is reported present until a sweep
			// removes it.
			ret = _cache.containsKey(key);
		}
		finally
		{
			_cacheLock.unlock();

			log("Contains", key, ret);

		}

		return ret;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> CacheItem<T> addOrGetExisting(CacheItem<T> item, Class<?> classOfT, CacheItemPolicy policy)
	{
		if (item == null)
			throw new ArgumentNullException("item");

		if (item.getRegionName() != null)
			throw new IllegalArgumentException("'regionName' Must be null");

		// The value stays null when the item is newly added. It carries the stored value when the
		// key already existed.
		CacheItem<T> result = new CacheItem<T>(item.getKey(), null, null);
		_cacheLock.lock();
		try
		{
			// Does the item exist?
			String key = item.getKey();
			boolean exists = _cache.containsKey(key);

			// Yes, then return the existing cache item value
			if (exists)
			{
				// Get the cache entry
				Entry entry = _cache.get(key);

				_cache.remove(key);

				SerializableCacheItemPolicy thisPolicy = new SerializableCacheItemPolicy(policy);
				thisPolicy.updateAbsoluteExpiration();

				// Update policy
				entry.policy = thisPolicy;
				// Each hit takes one more reference, which the caller releases through
				// decrementReferenceCount.
				entry.referenceCount++;
				_cache.put(key, entry);

				// return the exist entry
				result.setValue((T) entry.value);
			}
			else
			{
				// No, then try to evict LRU item from the cache
				// Try to see if the cache size exceeded the cache size then remove older entries
				tryEvictLRU();

				SerializableCacheItemPolicy thisPolicy = new SerializableCacheItemPolicy(policy);
				thisPolicy.updateAbsoluteExpiration();
				// Init out data
				Entry entry = new Entry(item.getValue(), 1, thisPolicy);
				_cache.put(key, entry);
			}

			// true means the item was newly added.
			log("AddOrGetExisting", key, result.getValue() == null);

		}
		finally
		{
			_cacheLock.unlock();
		}
		return result;
	}

	private void tryEvictLRU()
	{
		// Is there a limit on the number of items?
		if (getMaximumItems() == 0)
			return;

		// With maximumItems 3 and 3 entries, one entry is evicted and the insert brings the size
		// back to 3.
		if (_cache.size() < getMaximumItems())
			return;

		// Evict older item

		String lruKey = null;
		// This placeholder is replaced by the first unreferenced entry found.
		Date lru = new Date();

		// Loop over all items in the cache
		for (Map.Entry<String, Entry> item : _cache.entrySet())
		{
			// Items in use are not evicted
			if (item.getValue().referenceCount > 0)
				continue;

			// Get the cache item expiration
			Date absoluteExpiration = item.getValue().policy.absoluteExpiration;

			if (lruKey == null)
			{
				lruKey = item.getKey();
				lru = absoluteExpiration;
			}
			else
			{
				// The entry with the earliest absolute expiration is evicted, whatever its access
				// history.
				if (absoluteExpiration.before(lru))
				{
					lruKey = item.getKey();
					lru = absoluteExpiration;
				}
			}
		}

		// Did we find an item to evict?
		if (lruKey != null)
		{
			// EVICTED passes the value to the disposer.
			doDeleteItem(lruKey);
		}

	}

	private static final String NAME = "ExpiryMemoryCache";

	@Override
	@SuppressWarnings("unchecked")
	public <T> CacheItem<T> getCacheItem(String key, Class<?> classOfT, String regionName)
	{
		if (regionName != null)
			throw new IllegalArgumentException("'regionName' must be null");

		CacheItem<T> item=null ;

		_cacheLock.lock();
		try
		{
			// Does the item exist?
			if (_cache.containsKey(key))
			{
				// Yes, then return the existing cache item value
				Entry entry = _cache.get(key);
				// A read extends sliding expiry but takes no reference, so the entry can still be
				// swept or evicted.
				entry.policy.updateAbsoluteExpiration();
				item = new CacheItem<T>(key, (T) entry.value, null);
			}

			log("GetCacheItem", key, item != null);

		}
		finally
		{
			_cacheLock.unlock();
		}
		return item;
	}

	/// <summary>
	/// Remove item from the cache.
	/// </summary>
	/// <param name="key">
	/// The cache item key.
	/// </param>
	/// <param name="classOfT">
	/// The class of the cache item value.
	/// </param>
	/// <param name="regionName">
	/// The name of the region to remove the cache item, must be null.
	/// </param>
	/// <returns>
	/// The value of the cache item that was removed from the cache.
	/// </returns>
	@SuppressWarnings("unchecked")
	public <T> T remove(String key, Class<?> classOfT, String regionName)
	{
		// This method not support regions
		if (regionName != null)
		{
			throw new IllegalArgumentException("'regionName' must be null");
		}

		T value = null;

		// Lock the cache
		_cacheLock.lock();
		try
		{
			// Get the exists status
			boolean exists = _cache.containsKey(key);
			if (exists)
			{
				Entry entry = _cache.get(key);
				// Remove the entry from the cache
				_cache.remove(key);

				value = (T) entry.value;
			}

			// Log if needed
			log("RemoveItem", key, exists);

		}
		finally
		{
			// Release the lock
			_cacheLock.unlock();
		}

		// Return the result
		return value;
	}

	@Override
	public void deleteItem(String key, String regionName)
	{
		// This method not support regions
		if (regionName != null)
		{
			throw new IllegalArgumentException("'regionName' must be null");
		}

		// Lock the cache
		_cacheLock.lock();
		try
		{
			// Was the entry found?
			boolean exists = doDeleteItem(key);

			// Log if needed
			log("DeleteItem", key, exists);

		}
		finally
		{
			// Release the lock
			_cacheLock.unlock();
		}
	}

	/// **************************************************************************************************
	/// <summary>
	/// Delete an item from the cache.
	/// </summary>
	/// <param name="key">
	/// The item key.
	/// </param>
	/// <returns>
	/// <c>true</c> if we delete the item, otherwise <c>false</c>.
	/// </returns>
	/// **************************************************************************************************
	private boolean doDeleteItem(String key)
	{
		// Try to find the key
		boolean exists = _cache.containsKey(key);
		if (exists)
		{
			// Get the entry
			Entry entry = _cache.get(key);

			// Delete the item from the cache
			_cache.remove(key);

			// Notify the removal so the item can be disposed
			if (exists)
			{
				CacheEntryRemovedArguments arguments = new CacheEntryRemovedArguments(CacheEntryRemovedReason.EVICTED, key, entry.value);
				removeCallback(arguments);
			}

		}

		// Return the item was deleted or not
		return exists;
	}

	//#endregion


	//#region Unsupported 
	@Override
	public void deleteRegion(String regionName)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public <T> boolean updateCacheItem(CacheItem<T> item, Class<?> classOfT)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void updatePolicy(String key, CacheItemPolicy policy, String regionName)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public URI beginAddExternalResource(String key, String regionName, boolean readWrite)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public <T> void endAddExternalResource(boolean commit, String key, T value, Class<?> classOfT, CacheItemPolicy policy, String regionName)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public URI getItemExternalResource(String key, String regionName, boolean readWrite)
	{
		throw new UnsupportedOperationException();
	}

	public void removeItemExternalResource(String key, String regionName)
	{
		throw new UnsupportedOperationException();
	}

	public CacheItemExpiringEvent cacheItemExpiring()
	{
		return null;
	}

	public CacheItemExpiredEvent cacheItemExpired()
	{
		return null;
	}

	public <T> T get(String key, Class<?> classOfT)
	{
		throw new UnsupportedOperationException();
	}

	public <T> void set(String key, T value, Class<?> classOfT)
	{
		throw new UnsupportedOperationException();

	}

	public void enumerateRegions(EnumerateCacheEntriesCallback callback)
	{
		throw new UnsupportedOperationException();
	}

	public void enumerateKeys(String region, EnumerateCacheEntriesCallback callback)
	{
		throw new UnsupportedOperationException();
	}

	public Map<String, Object> getValues(Iterator<String> keys, String regionName)
	{
		throw new UnsupportedOperationException();
	}

	public long getCount(String regionName)
	{
		throw new UnsupportedOperationException();
	}

	public CacheStatistics getStatistics(String keyName, String regionName)
	{
		throw new UnsupportedOperationException();
	}

	public CacheStatistics getStatistics()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public URI getItemVirtualDirectoryUrl(String key, String regionName)
	{
		throw new UnsupportedOperationException();
	}

	//#endregion
}
