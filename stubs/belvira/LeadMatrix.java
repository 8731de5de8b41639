// Replacement for the outside imaging kernel's LeadMatrix: a 2D affine matrix (row vectors, x' = x*m11 + y*m21 + offsetX).
// Each transform changes this matrix and is applied after the transforms already in it.
package belvira;

public class LeadMatrix {
	private double _m11 = 1;
	private double _m12;
	private double _m21;
	private double _m22 = 1;
	private double _offsetX;
	private double _offsetY;

	public LeadMatrix() {
	}

	public LeadMatrix(double m11, double m12, double m21, double m22, double offsetX, double offsetY) {
		_m11 = m11;
		_m12 = m12;
		_m21 = m21;
		_m22 = m22;
		_offsetX = offsetX;
		_offsetY = offsetY;
	}

	public static LeadMatrix getIdentity() {
		return new LeadMatrix();
	}

	public double getM11() {
		return _m11;
	}

	public double getM12() {
		return _m12;
	}

	public double getM21() {
		return _m21;
	}

	public double getM22() {
		return _m22;
	}

	public double getOffsetX() {
		return _offsetX;
	}

	public double getOffsetY() {
		return _offsetY;
	}

	// this = this * other
	private void append(double m11, double m12, double m21, double m22, double offsetX, double offsetY) {
		double a = _m11 * m11 + _m12 * m21;
		double b = _m11 * m12 + _m12 * m22;
		double c = _m21 * m11 + _m22 * m21;
		double d = _m21 * m12 + _m22 * m22;
		double e = _offsetX * m11 + _offsetY * m21 + offsetX;
		double f = _offsetX * m12 + _offsetY * m22 + offsetY;
		_m11 = a;
		_m12 = b;
		_m21 = c;
		_m22 = d;
		_offsetX = e;
		_offsetY = f;
	}

	public void scale(double scaleX, double scaleY) {
		append(scaleX, 0, 0, scaleY, 0, 0);
	}

	public void scaleAt(double scaleX, double scaleY, double centerX, double centerY) {
		append(scaleX, 0, 0, scaleY, centerX - scaleX * centerX, centerY - scaleY * centerY);
	}

	public void rotate(double angle) {
		rotateAt(angle, 0, 0);
	}

	public void rotateAt(double angle, double centerX, double centerY) {
		double radians = Math.toRadians(angle % 360.0);
		double cos = Math.cos(radians);
		double sin = Math.sin(radians);
		// keep exact values for the right angles
		if (angle % 90.0 == 0) {
			cos = Math.round(cos);
			sin = Math.round(sin);
		}
		append(cos, sin, -sin, cos, centerX * (1 - cos) + centerY * sin, centerY * (1 - cos) - centerX * sin);
	}

	public void translate(double offsetX, double offsetY) {
		_offsetX += offsetX;
		_offsetY += offsetY;
	}

	public LeadPointD transform(LeadPointD point) {
		return new LeadPointD(point.getX() * _m11 + point.getY() * _m21 + _offsetX, point.getX() * _m12 + point.getY() * _m22 + _offsetY);
	}

	public void transformPoints(LeadPointD[] points) {
		for (int i = 0; i < points.length; i++) {
			points[i] = transform(points[i]);
		}
	}
}
