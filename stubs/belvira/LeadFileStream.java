// Replacement for the outside imaging kernel's LeadFileStream: a stream on a file (java.io.RandomAccessFile).
package belvira;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class LeadFileStream implements ILeadStream {
	private final String _fileName;
	private RandomAccessFile _file;
	private final boolean _autoClose;

	public LeadFileStream(String fileName) {
		_fileName = fileName;
		try {
			// the library opens file streams only to read them: a missing file fails as a missing file
			_file = new RandomAccessFile(fileName, "r");
		} catch (IOException ex) {
			throw RasterException.fromThrowable(ex);
		}
		_autoClose = true;
	}

	public LeadFileStream(RandomAccessFile file, boolean autoClose) {
		_fileName = null;
		_file = file;
		_autoClose = autoClose;
	}

	public String getFileName() {
		return _fileName;
	}

	@Override
	public long seek(LeadSeekOrigin origin, long offset) {
		try {
			long position = offset;
			if (origin == LeadSeekOrigin.CURRENT) {
				position += _file.getFilePointer();
			} else if (origin == LeadSeekOrigin.END) {
				position += _file.length();
			}
			_file.seek(position);
			return position;
		} catch (IOException ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	@Override
	public int read(byte[] buffer, int count) {
		try {
			int n = _file.read(buffer, 0, count);
			return n < 0 ? 0 : n;
		} catch (IOException ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	@Override
	public int write(byte[] buffer, int count) {
		try {
			_file.write(buffer, 0, count);
			return count;
		} catch (IOException ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	@Override
	public InputStream toInputStream() {
		return new InputStream() {
			@Override
			public int read() {
				byte[] one = new byte[1];
				return LeadFileStream.this.read(one, 1) == 1 ? one[0] & 0xFF : -1;
			}

			@Override
			public int read(byte[] b, int off, int len) {
				byte[] buffer = new byte[len];
				int n = LeadFileStream.this.read(buffer, len);
				if (n == 0 && len > 0) {
					return -1;
				}
				System.arraycopy(buffer, 0, b, off, n);
				return n;
			}
		};
	}

	@Override
	public void dispose() {
		close();
	}

	@Override
	public void close() {
		if (_file != null && _autoClose) {
			try {
				_file.close();
			} catch (IOException ex) {
				throw RasterException.fromThrowable(ex);
			}
		}
		_file = null;
	}
}
