package belvira.document.internal;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

import belvira.ILeadStream;
import belvira.LeadSeekOrigin;
import belvira.LeadStreamFactory;

/**
 * @hide
 * @internal
 * The data of a document or of its annotations, held as a stream, as bytes or as a file name, behind a lock.
 * A stream handed in stays the caller's: it is disposed only when disposeStream(true) was set, and with restore
 * set its position goes back to where it was after each use.
 */
public class StreamWrapper {
	private final ReentrantLock _lock = new ReentrantLock();
	private ILeadStream _stream;
	private final byte[] _data;
	private final String _fileName;
	private final boolean _restore;
	private long _position;
	private boolean _disposeStream;

	/**
	 * @hide
	 * @internal
	 * One use of the data as a stream: the document's stream from its start, or a stream opened on the bytes or on
	 * the file, closed with the use.
	 */
	public class Use implements AutoCloseable {
		private final ILeadStream _useStream;

		Use() {
			if (_stream != null) {
				_useStream = _stream;
				_useStream.seek(LeadSeekOrigin.BEGIN, 0);
			} else if (_data != null) {
				_useStream = LeadStreamFactory.create(_data);
			} else {
				_useStream = LeadStreamFactory.create(_fileName);
			}
		}

		public ILeadStream stream() {
			return _useStream;
		}

		@Override
		public void close() {
			if (_useStream == _stream) {
				if (_restore) {
					restore();
				}
			} else {
				_useStream.close();
			}
		}
	}

	public StreamWrapper(ILeadStream stream, byte[] data, String fileName, boolean restore) {
		_stream = stream;
		_data = data;
		_fileName = fileName;
		_restore = restore;
		if (stream != null) {
			_position = stream.seek(LeadSeekOrigin.CURRENT, 0);
		}
	}

	public void lock() {
		_lock.lock();
	}

	public void unlock() {
		_lock.unlock();
	}

	public Use use() {
		return new Use();
	}

	public ILeadStream getStream() {
		return _stream;
	}

	public void setStream(ILeadStream value) {
		_stream = value;
	}

	public byte[] getData() {
		return _data;
	}

	public boolean hasData() {
		return _data != null;
	}

	public InputStream createDataStream() {
		return new ByteArrayInputStream(_data);
	}

	public String getFileName() {
		return _fileName;
	}

	public long getLength() {
		if (_stream != null) {
			long length = _stream.seek(LeadSeekOrigin.END, 0);
			restore();
			return length;
		}
		if (_data != null) {
			return _data.length;
		}
		return _fileName != null ? new File(_fileName).length() : 0;
	}

	// Puts the stream back where it was when it was handed in
	public void restore() {
		if (_stream != null) {
			_stream.seek(LeadSeekOrigin.BEGIN, _position);
		}
	}

	public void disposeStream(boolean value) {
		_disposeStream = value;
	}

	public void close() {
		if (_stream != null && _disposeStream) {
			_stream.dispose();
			_stream = null;
		}
	}
}
