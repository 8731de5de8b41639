// Replacement for the outside imaging kernel's LeadRectD: a rectangle in doubles; toString and parse round-trip ("x,y,width,height").
package belvira;

import java.io.Serializable;

public class LeadRectD implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private double _x;
	private double _y;
	private double _width;
	private double _height;

	public LeadRectD() {
	}

	public LeadRectD(double x, double y, double width, double height) {
		_x = x;
		_y = y;
		_width = width;
		_height = height;
	}

	public static LeadRectD getEmpty() {
		return new LeadRectD();
	}

	public static LeadRectD create(double x, double y, double width, double height) {
		return new LeadRectD(x, y, width, height);
	}

	public static LeadRectD fromLTRB(double left, double top, double right, double bottom) {
		return new LeadRectD(left, top, right - left, bottom - top);
	}

	public static LeadRectD parse(String value) {
		String[] parts = value.split(",");
		if (parts.length != 4) {
			throw new IllegalArgumentException("Invalid rectangle: " + value);
		}
		return new LeadRectD(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
				Double.parseDouble(parts[2].trim()), Double.parseDouble(parts[3].trim()));
	}

	public boolean isEmpty() {
		return _width <= 0 || _height <= 0;
	}

	public double getX() {
		return _x;
	}

	public double getY() {
		return _y;
	}

	public double getLeft() {
		return _x;
	}

	public double getTop() {
		return _y;
	}

	public double getRight() {
		return _x + _width;
	}

	public double getBottom() {
		return _y + _height;
	}

	public double getWidth() {
		return _width;
	}

	public double getHeight() {
		return _height;
	}

	public LeadSizeD getSize() {
		return new LeadSizeD(_width, _height);
	}

	public boolean intersectsWith(LeadRectD rect) {
		return rect._x < getRight() && _x < rect.getRight() && rect._y < getBottom() && _y < rect.getBottom();
	}

	public LeadRect toLeadRect() {
		return new LeadRect((int)Math.round(_x), (int)Math.round(_y), (int)Math.round(_width), (int)Math.round(_height));
	}

	@Override
	public LeadRectD clone() {
		return new LeadRectD(_x, _y, _width, _height);
	}

	@Override
	public String toString() {
		return _x + "," + _y + "," + _width + "," + _height;
	}
}
