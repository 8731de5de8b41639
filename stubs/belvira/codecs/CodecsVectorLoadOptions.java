// Replacement for the outside codecs engine's vector load options: holds the view size.
package belvira.codecs;

import java.util.Properties;

public class CodecsVectorLoadOptions {
	private int _viewWidth;
	private int _viewHeight;

	CodecsVectorLoadOptions() {
	}

	public void setViewWidth(int value) {
		_viewWidth = value;
	}

	public void setViewHeight(int value) {
		_viewHeight = value;
	}

	void write(Properties properties) {
		properties.setProperty("vector.load.viewWidth", Integer.toString(_viewWidth));
		properties.setProperty("vector.load.viewHeight", Integer.toString(_viewHeight));
	}

	void read(Properties properties) {
		_viewWidth = Integer.parseInt(properties.getProperty("vector.load.viewWidth", Integer.toString(_viewWidth)));
		_viewHeight = Integer.parseInt(properties.getProperty("vector.load.viewHeight", Integer.toString(_viewHeight)));
	}
}
