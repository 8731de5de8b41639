// Replacement for the outside imaging kernel's LeadStreamFactory: makes memory and file streams.
package belvira;

import java.io.RandomAccessFile;

public final class LeadStreamFactory {
	private LeadStreamFactory() {
	}

	public static ILeadStream create() {
		return new LeadDynamicStream();
	}

	public static ILeadStream create(byte[] data) {
		return new LeadDynamicStream(data);
	}

	public static ILeadStream create(String fileName) {
		return new LeadFileStream(fileName);
	}

	public static ILeadStream create(RandomAccessFile file, boolean autoClose) {
		return new LeadFileStream(file, autoClose);
	}
}
