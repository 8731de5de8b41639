// Replacement for the outside imaging kernel's LeadSizeD: a size in doubles.
package belvira;

import java.io.Serializable;

public class LeadSizeD implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private double _width;
	private double _height;

	public LeadSizeD() {
	}

	public LeadSizeD(double width, double height) {
		_width = width;
		_height = height;
	}

	public static LeadSizeD create(double width, double height) {
		return new LeadSizeD(width, height);
	}

	public static LeadSizeD getEmpty() {
		return new LeadSizeD(0, 0);
	}

	public boolean isEmpty() {
		return _width == 0 && _height == 0;
	}

	public double getWidth() {
		return _width;
	}

	public double getHeight() {
		return _height;
	}

	@Override
	public LeadSizeD clone() {
		return new LeadSizeD(_width, _height);
	}

	public LeadSize toLeadSize() {
		return new LeadSize((int)Math.round(_width), (int)Math.round(_height));
	}

	@Override
	public String toString() {
		return _width + "," + _height;
	}
}
