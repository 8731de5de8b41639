// Replacement for the outside codecs engine's text load options: holds whether text files are loaded.
package belvira.codecs;

import java.util.Properties;

public class CodecsTxtLoadOptions {
	private boolean _enabled;

	CodecsTxtLoadOptions() {
	}

	public void setEnabled(boolean value) {
		_enabled = value;
	}

	void write(Properties properties) {
		properties.setProperty("txt.load.enabled", Boolean.toString(_enabled));
	}

	void read(Properties properties) {
		_enabled = Boolean.parseBoolean(properties.getProperty("txt.load.enabled", Boolean.toString(_enabled)));
	}
}
