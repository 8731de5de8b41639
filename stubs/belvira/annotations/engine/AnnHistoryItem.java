// Replacement for the outside annotations engine's AnnHistoryItem: one annotations change (pages changed, when); Serializable for the cache.
package belvira.annotations.engine;

import java.io.Serializable;
import java.util.Date;

public class AnnHistoryItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int[] _pageNumbers;
	private final Date _date;

	AnnHistoryItem(int[] pageNumbers, Date date) {
		_pageNumbers = pageNumbers;
		_date = date;
	}

	public int[] getPageNumbers() {
		return _pageNumbers.clone();
	}

	public Date getDate() {
		return (Date)_date.clone();
	}
}
