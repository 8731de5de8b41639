// Replacement for the outside codecs engine's load options: the resolution given to files that have none, and flags it keeps.
package belvira.codecs;

import java.util.Properties;

public class CodecsLoadOptions {
	private int _resolution;
	private boolean _loadCorrupted;
	private boolean _autoFixImageResolution;
	private String _name;

	CodecsLoadOptions() {
	}

	// The resolution of a loaded page whose file has none (0: 96)
	int getResolution() {
		return _resolution;
	}

	public void setResolution(int value) {
		_resolution = value;
	}

	public void setLoadCorrupted(boolean value) {
		_loadCorrupted = value;
	}

	public boolean getAutoFixImageResolution() {
		return _autoFixImageResolution;
	}

	public void setAutoFixImageResolution(boolean value) {
		_autoFixImageResolution = value;
	}

	public String getName() {
		return _name;
	}

	void write(Properties properties) {
		properties.setProperty("load.resolution", Integer.toString(_resolution));
		properties.setProperty("load.loadCorrupted", Boolean.toString(_loadCorrupted));
		properties.setProperty("load.autoFixImageResolution", Boolean.toString(_autoFixImageResolution));
		if (_name != null) {
			properties.setProperty("load.name", _name);
		}
	}

	void read(Properties properties) {
		_resolution = Integer.parseInt(properties.getProperty("load.resolution", Integer.toString(_resolution)));
		_loadCorrupted = Boolean.parseBoolean(properties.getProperty("load.loadCorrupted", Boolean.toString(_loadCorrupted)));
		_autoFixImageResolution = Boolean.parseBoolean(properties.getProperty("load.autoFixImageResolution", Boolean.toString(_autoFixImageResolution)));
		_name = properties.getProperty("load.name", _name);
	}
}
