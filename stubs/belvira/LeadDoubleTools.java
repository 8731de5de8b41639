// Replacement for the outside imaging kernel's LeadDoubleTools: comparisons of doubles with a tolerance.
package belvira;

public final class LeadDoubleTools {
	private static final double EPSILON = 0.00001;

	private LeadDoubleTools() {
	}

	public static boolean isOne(double value) {
		return Math.abs(value - 1.0) < EPSILON;
	}

	public static boolean isZero(double value) {
		return Math.abs(value) < EPSILON;
	}

	public static boolean lessThan(double a, double b) {
		return a < b && !isZero(a - b);
	}
}
