// Replacement for the outside annotations engine's container mapper (type of AnnContainer.getMapper()): keeps the mapped resolutions.
package belvira.annotations.engine;

public class AnnContainerMapper {
	private double _sourceDpiX = 96;
	private double _sourceDpiY = 96;
	private double _targetDpiX = 96;
	private double _targetDpiY = 96;

	AnnContainerMapper() {
	}

	public void mapResolutions(double sourceDpiX, double sourceDpiY, double targetDpiX, double targetDpiY) {
		_sourceDpiX = sourceDpiX;
		_sourceDpiY = sourceDpiY;
		_targetDpiX = targetDpiX;
		_targetDpiY = targetDpiY;
	}

	public double getSourceDpiX() {
		return _sourceDpiX;
	}

	public double getSourceDpiY() {
		return _sourceDpiY;
	}

	public double getTargetDpiX() {
		return _targetDpiX;
	}

	public double getTargetDpiY() {
		return _targetDpiY;
	}
}
