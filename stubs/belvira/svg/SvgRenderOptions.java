// Replacement for the outside SVG engine's SvgRenderOptions: the options of SvgDocument.rasterize/render (destination bounds,
// clip, transform; empty bounds mean the whole image).
package belvira.svg;

import belvira.LeadMatrix;
import belvira.LeadRectD;

public class SvgRenderOptions {
	private boolean _useBackgroundColor = true;
	private LeadRectD _bounds = LeadRectD.getEmpty();
	private LeadRectD _clipBounds = LeadRectD.getEmpty();
	private LeadMatrix _transform = LeadMatrix.getIdentity();

	public SvgRenderOptions() {
	}

	boolean getUseBackgroundColor() {
		return _useBackgroundColor;
	}

	public void setUseBackgroundColor(boolean value) {
		_useBackgroundColor = value;
	}

	LeadRectD getBounds() {
		return _bounds;
	}

	public void setBounds(LeadRectD value) {
		_bounds = value;
	}

	LeadRectD getClipBounds() {
		return _clipBounds;
	}

	public void setClipBounds(LeadRectD value) {
		_clipBounds = value;
	}

	LeadMatrix getTransform() {
		return _transform;
	}

	public void setTransform(LeadMatrix value) {
		_transform = value;
	}
}
