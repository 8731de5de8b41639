// Replacement for the outside caching library's CacheItemPolicy: when an item expires (absolute date, sliding time in milliseconds).
package belvira.caching;

import java.io.Serializable;
import java.util.Date;

public class CacheItemPolicy implements Serializable {
	private static final long serialVersionUID = 1L;

	private Date _absoluteExpiration = ObjectCache.INFINITE_ABSOLUTE_EXPIRATION;
	private long _slidingExpiration;

	public CacheItemPolicy() {
	}

	// The date after which the item is gone; ObjectCache.INFINITE_ABSOLUTE_EXPIRATION (the default) for none
	public Date getAbsoluteExpiration() {
		return _absoluteExpiration;
	}

	// null stands for no absolute expiration
	public void setAbsoluteExpiration(Date value) {
		_absoluteExpiration = value != null ? value : ObjectCache.INFINITE_ABSOLUTE_EXPIRATION;
	}

	// Milliseconds the item lives after it was last used; 0 (the default) for none
	public long getSlidingExpiration() {
		return _slidingExpiration;
	}

	public void setSlidingExpiration(long value) {
		_slidingExpiration = value;
	}

	// Whether the item never expires
	public boolean isInfinite() {
		return ObjectCache.isInfinite(_absoluteExpiration) && _slidingExpiration <= 0;
	}

	@Override
	public CacheItemPolicy clone() {
		CacheItemPolicy policy = new CacheItemPolicy();
		policy.setAbsoluteExpiration(_absoluteExpiration != null ? (Date)_absoluteExpiration.clone() : null);
		policy.setSlidingExpiration(_slidingExpiration);
		return policy;
	}
}
