// Replacement for the outside codecs engine's CodecsOptimizedLoadData: a document's bytes held in memory, with a handle while it holds them.
package belvira.codecs;

import java.util.concurrent.atomic.AtomicLong;

import belvira.ArgumentNullException;

public class CodecsOptimizedLoadData {
	private static final AtomicLong _nextHandle = new AtomicLong(1);

	private byte[] _data;
	private long _handle;

	public CodecsOptimizedLoadData(byte[] data) {
		if (data == null) {
			throw new ArgumentNullException("data");
		}
		_data = data;
		_handle = _nextHandle.getAndIncrement();
	}

	/** The document's bytes, or null once disposed. */
	public synchronized byte[] getData() {
		return _data;
	}

	/** A non-zero handle while the data is held, 0 once disposed. */
	public synchronized long getUnmanagedData() {
		return _handle;
	}

	public boolean isMultiThreadedSafe() {
		return true;
	}

	public synchronized void dispose() {
		_data = null;
		_handle = 0;
	}
}
