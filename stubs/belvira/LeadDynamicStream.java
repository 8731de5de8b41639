// Replacement for the outside imaging kernel's LeadDynamicStream: a growable stream held in memory.
package belvira;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;

public class LeadDynamicStream implements ILeadStream {
	private byte[] _data;
	private int _length;
	private int _position;

	public LeadDynamicStream() {
		_data = new byte[1024];
	}

	// Over the caller's array, as LeadStreamFactory.create(byte[]): writes within it land in it (downloadDocument's data)
	public LeadDynamicStream(byte[] data) {
		_data = data;
		_length = data.length;
	}

	@Override
	public synchronized long seek(LeadSeekOrigin origin, long offset) {
		long position = offset;
		if (origin == LeadSeekOrigin.CURRENT) {
			position += _position;
		} else if (origin == LeadSeekOrigin.END) {
			position += _length;
		}
		if (position < 0) {
			throw new IllegalArgumentException("Cannot seek before the start of the stream");
		}
		_position = (int)position;
		return _position;
	}

	@Override
	public synchronized int read(byte[] buffer, int count) {
		int available = Math.max(0, _length - _position);
		int n = Math.min(count, available);
		System.arraycopy(_data, _position, buffer, 0, n);
		_position += n;
		return n;
	}

	@Override
	public synchronized int write(byte[] buffer, int count) {
		int end = _position + count;
		if (end > _data.length) {
			_data = Arrays.copyOf(_data, Math.max(end, _data.length * 2));
		}
		System.arraycopy(buffer, 0, _data, _position, count);
		_position = end;
		_length = Math.max(_length, end);
		return count;
	}

	@Override
	public synchronized InputStream toInputStream() {
		return new ByteArrayInputStream(toByteArray());
	}

	public synchronized byte[] toByteArray() {
		return Arrays.copyOf(_data, _length);
	}

	public synchronized void reset() {
		_length = 0;
		_position = 0;
	}

	@Override
	public void dispose() {
		close();
	}

	@Override
	public synchronized void close() {
		_data = new byte[0];
		_length = 0;
		_position = 0;
	}
}
