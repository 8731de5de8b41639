/*
 * Plain holder for a flip flag and a rotation angle, which default to false and 0 and are stored
 * as given.
 */
package belvira.document;

public class DocumentRotateFlip {
	public boolean isFlipped() { return _isFlipped; }
	public void setFlipped(boolean flipped) { this._isFlipped = flipped; }
	
	public int getRotationAngle() { return _rotationAngle; }
	public void setRotationAngle(int rotationAngle) { this._rotationAngle = rotationAngle; }

	private boolean _isFlipped;
	private int _rotationAngle;
}
