// Replacement for the outside imaging kernel's LeadPointD: a point in doubles.
package belvira;

import java.io.Serializable;

public class LeadPointD implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private double _x;
	private double _y;

	public LeadPointD() {
	}

	public LeadPointD(double x, double y) {
		_x = x;
		_y = y;
	}

	public static LeadPointD create(double x, double y) {
		return new LeadPointD(x, y);
	}

	public static LeadPointD getEmpty() {
		return new LeadPointD(0, 0);
	}

	public boolean isEmpty() {
		return _x == 0 && _y == 0;
	}

	public double getX() {
		return _x;
	}

	public void setX(double value) {
		_x = value;
	}

	public double getY() {
		return _y;
	}

	public void setY(double value) {
		_y = value;
	}

	@Override
	public LeadPointD clone() {
		return new LeadPointD(_x, _y);
	}

	@Override
	public String toString() {
		return _x + "," + _y;
	}
}
