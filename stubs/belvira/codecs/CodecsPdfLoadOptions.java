// Replacement for the outside codecs engine's PDF load options: the display depth it keeps, whether annotations are hidden, and
// the password that opens an encrypted PDF (neither saved with the options nor copied by their clone).
package belvira.codecs;

import java.util.Properties;

public class CodecsPdfLoadOptions {
	private int _displayDepth;
	private boolean _hideAnnotations;
	private String _password;

	CodecsPdfLoadOptions() {
	}

	public void setDisplayDepth(int value) {
		_displayDepth = value;
	}

	// Whether the PDF annotations are left out of the rendered page
	boolean getHideAnnotations() {
		return _hideAnnotations;
	}

	public void setHideAnnotations(boolean value) {
		_hideAnnotations = value;
	}

	String getPassword() {
		return _password != null ? _password : "";
	}

	public void setPassword(String value) {
		_password = value;
	}

	void write(Properties properties) {
		properties.setProperty("pdf.load.displayDepth", Integer.toString(_displayDepth));
		properties.setProperty("pdf.load.hideAnnotations", Boolean.toString(_hideAnnotations));
	}

	void read(Properties properties) {
		_displayDepth = Integer.parseInt(properties.getProperty("pdf.load.displayDepth", Integer.toString(_displayDepth)));
		_hideAnnotations = Boolean.parseBoolean(properties.getProperty("pdf.load.hideAnnotations", Boolean.toString(_hideAnnotations)));
	}
}
