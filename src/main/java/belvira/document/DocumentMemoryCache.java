package belvira.document;

import belvira.ArgumentNullException;
import belvira.caching.CacheItem;
import belvira.caching.CacheItemPolicy;
import belvira.codecs.CodecsOptimizedLoadData;
import belvira.document.internal.ExpiryMemoryCache;
import belvira.document.internal.InternalTools;

/**
 * Used to cache documents into memory
 * 
 * 
 * 
*/
public class DocumentMemoryCache
{
	private ExpiryMemoryCache _cache;
	private Disposer _disposer;
	private DocumentMemoryCacheStartOptions _startOptions;

	DocumentMemoryCache()
	{

	}

   /**
    * Returns whether the cache is started.
    * 
   */
   public boolean isStarted()
   {
	   // Started means a live cache exists. Stop clears it, so every internal method returns early
	   // after stop.
	   return _cache != null;
   }

   /**
    * Starts the memory cache, stopping it first if it is already started.
    * 
    * @see  #hasDocument(String, boolean)
    * @see  #stop()
    * 
    * @param startOptions
    *           The options for caching.
	* @throws java.lang.IllegalArgumentException 
	*            <i>startOptions</i> is <b>null</b>.
   */
   public void start(DocumentMemoryCacheStartOptions startOptions)
   {
	   if (startOptions == null)
		   throw new ArgumentNullException("startOptions");

	   // Any running cache is stopped and replaced, so restarting with new options drops every
	   // cached item.
	   _startOptions = startOptions;
	   stop();

	   long timerInterval = _startOptions.getTimerInterval();
	   long slidingExpiration = _startOptions.getSlidingExpiration();
	   // An interval equal to the sliding expiration is stretched by half. With both at the
	   // default of 60000, the timer interval becomes 90000.
	   if (timerInterval == slidingExpiration)
		   timerInterval += timerInterval / 2;

	   _cache = new ExpiryMemoryCache(timerInterval, _startOptions.getMaximumItems());
	   _disposer = new Disposer();
	   _cache.setDisposer(_disposer);
   }

   /**
    * Stops the memory cache and disposes of its items.
    * 
    * @see  #hasDocument(String, boolean)
    * @see  #start(DocumentMemoryCacheStartOptions)
    * 
   */
   public void stop()
   {
	   if (_cache != null)
	   {
		   // The disposer is cleared together with the cache, so the next start always builds a
		   // fresh pair.
		   _cache.setDisposer(null);
		   _cache.dispose();
		   _cache = null;
		   _disposer = null;
	   }
   }

   /**
    * Returns whether the document is in the cache.
    * 
    * @see  #start(DocumentMemoryCacheStartOptions)
    * @see  #stop()
    * 
    * @param documentId
    *           The unique identifier of the document.
    * @param touch
    *           <b>true</b> to reset the time-out period for the document.
    * @return
    *           <b>true</b> if the document was found in the cache; <b>false</b> otherwise.
   */
   public boolean hasDocument(String documentId, boolean touch)
   {
	   if (!isStarted() || InternalTools.stringIsNullOrEmpty(documentId))
		   return false;

	   // With touch, the document is fetched with get, which resets its time-out. Without touch,
	   // contains is used, which only checks for it.
	   if (touch)
	   {
		   return internalGet(documentId) != null;
	   }

	   return (_cache != null) && _cache.contains(documentId, null);
   }

   /**
    * Every cached item is a CodecsOptimizedLoadData, so the cast fails for anything else. The item
    * is always reported as disposed.
    */
   private class Disposer implements ExpiryMemoryCache.IDisposer
   {
	   @Override
	   public boolean tryDispose(Object obj)
	   {
		   CodecsOptimizedLoadData optimizedLoadData = (CodecsOptimizedLoadData)obj;
		   assert (optimizedLoadData != null);
		   optimizedLoadData.dispose();

		   return true;
	   }
   }

   private final static Class<?> _codecsOptimizedLoadDataClazz = CodecsOptimizedLoadData.class;

   /**
    * Returns null, caching nothing, when the cache is stopped, when the data is null or its
    * unmanaged data is 0, when it is not safe across threads, or when it loaded faster than the
    * minimum load duration. Otherwise it returns the item held for documentId, which may be an
    * earlier item rather than newItem.
    */
   public CacheItem<CodecsOptimizedLoadData> internalTryAdd(String documentId, CodecsOptimizedLoadData optimizedLoadData,
         long loadDuration)
   {
	   if (_cache == null || optimizedLoadData == null || optimizedLoadData.getUnmanagedData() == 0)
		   return null;

	   if (optimizedLoadData.isMultiThreadedSafe() == false)
		   return null;

	   if (loadDuration < _startOptions.getMinimumLoadDuration())
		   return null;

	   CacheItemPolicy policy = new CacheItemPolicy();
	   policy.setSlidingExpiration(_startOptions.getSlidingExpiration());

	   CacheItem<CodecsOptimizedLoadData> newItem = new CacheItem<CodecsOptimizedLoadData>(documentId,
			   optimizedLoadData);

	   CacheItem<CodecsOptimizedLoadData> existingItem = _cache
			   .addOrGetExisting(newItem, _codecsOptimizedLoadDataClazz, policy);
	   assert (existingItem != null);

	   return existingItem;
   }

   public CodecsOptimizedLoadData internalGet(String documentId)
   {
	   if (!isStarted())
		   return null;

	   return (CodecsOptimizedLoadData)_cache.get(documentId,
			   _codecsOptimizedLoadDataClazz, null);
   }

   public void internalRemove(String documentId)
   {
	   if (!isStarted())
		   return;

	   _cache.deleteItem(documentId, null);
   }

   /**
    * Lowers the reference count for the document, passing the current sliding expiration again.
    */
   public void internalRelease(String documentId)
   {
	   if (!isStarted())
		   return;

	   CacheItemPolicy policy = new CacheItemPolicy();
	   policy.setSlidingExpiration(_startOptions.getSlidingExpiration());

	   _cache.decrementReferenceCount(documentId, policy);
   }
}
