/*
 * Mutable settings read by DocumentMemoryCache.start; timer interval and maximum items are read
 * only there, while sliding expiration and minimum load duration are read again on each add or
 * release.
 */
package belvira.document;

public class DocumentMemoryCacheStartOptions 
{
	private long _slidingExpiration = 60 * 1000;
	public long getSlidingExpiration() { return _slidingExpiration; }
	public void setSlidingExpiration(long value) { _slidingExpiration = value; }
	
	/**
	 * When equal to the sliding expiration (both default 60000), start raises it by half, to
	 * 90000.
	 */
	private long _timerInterval = 60 * 1000;
	public long getTimerInterval() { return _timerInterval; }
	public void setTimerInterval(long value) { _timerInterval = value; }
	
	/**
	 * Loads shorter than this are not cached.
	 */
	private long _minimumLoadDuration = 2 * 1000;
	public long getMinimumLoadDuration() { return _minimumLoadDuration; }
	public void setMinimumLoadDuration(long value) { _minimumLoadDuration = value; }
	
	private int _maximumItems = 0;
	public int getMaximumItems() { return _maximumItems; }
	public void setMaximumItems(int value) { _maximumItems = value; }
}
