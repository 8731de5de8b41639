// Replacement for the outside imaging kernel's LeadSize: a size in whole pixels.
package belvira;

import java.io.Serializable;

public class LeadSize implements Serializable {
	private static final long serialVersionUID = 1L;

	private int _width;
	private int _height;

	public LeadSize(int width, int height) {
		_width = width;
		_height = height;
	}

	public static LeadSize create(int width, int height) {
		return new LeadSize(width, height);
	}

	public static LeadSize getEmpty() {
		return new LeadSize(0, 0);
	}

	public boolean isEmpty() {
		return _width == 0 && _height == 0;
	}

	public int getWidth() {
		return _width;
	}

	public void setWidth(int value) {
		_width = value;
	}

	public int getHeight() {
		return _height;
	}

	public void setHeight(int value) {
		_height = value;
	}

	public LeadSizeD toLeadSizeD() {
		return new LeadSizeD(_width, _height);
	}

	@Override
	public String toString() {
		return _width + "," + _height;
	}
}
