// Replacement for the outside annotations engine's AnnContainer: a page of annotations whose flip and rotate move its children.
package belvira.annotations.engine;

import java.util.ArrayList;
import java.util.List;

import belvira.LeadRectD;
import belvira.LeadSizeD;
import belvira.RasterViewPerspective;

/** Its size and its children's bounds are in document units (1/720 inch). */
public class AnnContainer {
	private LeadSizeD _size = LeadSizeD.getEmpty();
	private int _pageNumber = 1;
	private final AnnContainerMapper _mapper = new AnnContainerMapper();
	private RasterViewPerspective _viewPerspective = RasterViewPerspective.TOP_LEFT;
	private final List<AnnObject> _children = new ArrayList<AnnObject>();

	public AnnContainer() {
	}

	public LeadSizeD getSize() {
		return _size;
	}

	public void setSize(LeadSizeD value) {
		_size = value != null ? value : LeadSizeD.getEmpty();
	}

	public int getPageNumber() {
		return _pageNumber;
	}

	public void setPageNumber(int value) {
		_pageNumber = value;
	}

	public AnnContainerMapper getMapper() {
		return _mapper;
	}

	public RasterViewPerspective getViewPerspective() {
		return _viewPerspective;
	}

	public void setViewPerspective(RasterViewPerspective value) {
		_viewPerspective = value;
	}

	public List<AnnObject> getChildren() {
		return _children;
	}

	/** Mirrors the children left-right (horizontal) or top-bottom (not horizontal) within the container. */
	public void flip(boolean horizontal) {
		for (AnnObject child : _children) {
			LeadRectD rect = child.getRect();
			if (horizontal) {
				child.setRect(new LeadRectD(_size.getWidth() - rect.getRight(), rect.getY(), rect.getWidth(), rect.getHeight()));
			} else {
				child.setRect(new LeadRectD(rect.getX(), _size.getHeight() - rect.getBottom(), rect.getWidth(), rect.getHeight()));
			}
		}
	}

	/**
	 * Rotates the children clockwise by angle degrees about the container's centre; for 90 and 270 the size is swapped
	 * and the children are moved into the turned container.
	 */
	public void rotate(double angle) {
		double degrees = ((angle % 360) + 360) % 360;
		if (degrees == 0) {
			return;
		}
		double radians = Math.toRadians(degrees);
		double cos = Math.cos(radians);
		double sin = Math.sin(radians);
		if (degrees % 90 == 0) {
			cos = Math.rint(cos);
			sin = Math.rint(sin);
		}
		double width = _size.getWidth();
		double height = _size.getHeight();
		boolean swap = degrees == 90 || degrees == 270;
		double newWidth = swap ? height : width;
		double newHeight = swap ? width : height;
		for (AnnObject child : _children) {
			LeadRectD rect = child.getRect();
			double left = Double.MAX_VALUE, top = Double.MAX_VALUE, right = -Double.MAX_VALUE, bottom = -Double.MAX_VALUE;
			double[][] corners = { { rect.getLeft(), rect.getTop() }, { rect.getRight(), rect.getTop() },
					{ rect.getRight(), rect.getBottom() }, { rect.getLeft(), rect.getBottom() } };
			for (double[] corner : corners) {
				double dx = corner[0] - width / 2;
				double dy = corner[1] - height / 2;
				double x = newWidth / 2 + dx * cos - dy * sin;
				double y = newHeight / 2 + dx * sin + dy * cos;
				left = Math.min(left, x);
				top = Math.min(top, y);
				right = Math.max(right, x);
				bottom = Math.max(bottom, y);
			}
			child.setRect(LeadRectD.fromLTRB(left, top, right, bottom));
		}
		_size = new LeadSizeD(newWidth, newHeight);
	}
}
