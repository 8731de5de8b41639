// Replacement for the outside imaging kernel's ILeadStream: a seekable stream of bytes, without checked exceptions.
package belvira;

import java.io.InputStream;

public interface ILeadStream extends AutoCloseable {
	long seek(LeadSeekOrigin origin, long offset);

	int read(byte[] buffer, int count);

	int write(byte[] buffer, int count);

	InputStream toInputStream();

	void dispose();

	@Override
	void close();
}
