// Replacement for the outside imaging kernel's LeadRect: a rectangle in whole pixels.
package belvira;

import java.io.Serializable;

public class LeadRect implements Serializable {
	private static final long serialVersionUID = 1L;

	private int _x;
	private int _y;
	private int _width;
	private int _height;

	public LeadRect(int x, int y, int width, int height) {
		_x = x;
		_y = y;
		_width = width;
		_height = height;
	}

	public static LeadRect getEmpty() {
		return new LeadRect(0, 0, 0, 0);
	}

	public static LeadRect fromLTRB(int left, int top, int right, int bottom) {
		return new LeadRect(left, top, right - left, bottom - top);
	}

	public boolean isEmpty() {
		return _width <= 0 || _height <= 0;
	}

	public int getX() {
		return _x;
	}

	public int getY() {
		return _y;
	}

	public int getLeft() {
		return _x;
	}

	public int getTop() {
		return _y;
	}

	public int getRight() {
		return _x + _width;
	}

	public int getBottom() {
		return _y + _height;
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

	@Override
	public String toString() {
		return _x + "," + _y + "," + _width + "," + _height;
	}
}
