// Replacement for the outside SVG engine's SvgBounds: an SVG page's bounds in pixels and its resolution (dots per inch).
package belvira.svg;

import belvira.LeadRectD;
import belvira.LeadSizeD;

public class SvgBounds {
	private final LeadRectD _bounds;
	private final LeadSizeD _resolution;

	SvgBounds(LeadRectD bounds, LeadSizeD resolution) {
		_bounds = bounds;
		_resolution = resolution;
	}

	public LeadRectD getBounds() {
		return _bounds.clone();
	}

	public LeadSizeD getResolution() {
		return _resolution.clone();
	}

	/** True when the bounds have an area. */
	public boolean isValid() {
		return _bounds.getWidth() > 0 && _bounds.getHeight() > 0;
	}
}
