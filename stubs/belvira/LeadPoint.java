// Replacement for the outside imaging kernel's LeadPoint: a point in whole pixels.
package belvira;

import java.io.Serializable;

public class LeadPoint implements Serializable {
	private static final long serialVersionUID = 1L;

	private int _x;
	private int _y;

	public LeadPoint(int x, int y) {
		_x = x;
		_y = y;
	}

	public static LeadPoint create(int x, int y) {
		return new LeadPoint(x, y);
	}

	public static LeadPoint getEmpty() {
		return new LeadPoint(0, 0);
	}

	public int getX() {
		return _x;
	}

	public int getY() {
		return _y;
	}
}
