/*
 * Each kind of page content has a public view entry point and a public convert entry point that
 * pick the matching option set from the annotations' redaction options and pass it to one private
 * applyRedaction overload. For images, SVG and text, the areas are the rectangles of the
 * AnnRedactionObject children read from the page's annotations with ApplyRedactionType.NONE. For
 * an annotation container, they are read from the container that was passed in. Containers are
 * compared in their own coordinates, while images and SVG are scaled from the page size in
 * document units to their own size before areas are filled or tested.
 */
package belvira.document.internal;

import java.awt.Color;
import java.awt.Graphics2D;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import belvira.LeadRectD;
import belvira.LeadSizeD;
import belvira.RasterImage;
import belvira.annotations.engine.AnnContainer;
import belvira.annotations.engine.AnnObject;
import belvira.annotations.engine.AnnRedactionObject;
import belvira.document.AnnotationsRedactionOptions;
import belvira.document.DocumentAnnotations;
import belvira.document.DocumentCharacter;
import belvira.document.DocumentPage;
import belvira.document.DocumentPageText;
import belvira.document.DocumentRedactionMode;
import belvira.svg.SvgDocument;
import belvira.svg.SvgElementType;
import belvira.svg.SvgEnumerateOptions;
import belvira.svg.SvgMergeOptions;
import belvira.svg.SvgNodeHandle;

/**
 * @hide
 * @internal
 * Applies the redaction objects (AnnRedactionObject) of a page's annotations to the page's content, with the view or
 * the conversion redaction options: unless their mode is NONE, the areas are filled black on images, their text
 * characters are replaced by the replace character, their SVG text is removed and covered, and the other annotation
 * objects under them are removed. An object or a character counts when at least the intersection percentage of it
 * lies inside a redaction area.
 */
public final class DocumentRedactionHelper {
	private DocumentRedactionHelper() {
	}

	/**
	 * True when the page's annotations hold at least one non-empty AnnRedactionObject, whatever
	 * mode the redaction options are in.
	 */
	public static boolean hasRedactionObjects(DocumentPage page) {
		return !getRedactionAreas(page.internalGetAnnotations(false, ApplyRedactionType.NONE)).isEmpty();
	}

	private static List<LeadRectD> getRedactionAreas(AnnContainer container) {
		List<LeadRectD> areas = new ArrayList<LeadRectD>();
		if (container != null) {
			for (AnnObject child : container.getChildren()) {
				// Only the container's direct children are checked, and zero-size redaction
				// objects are skipped, so they never cover anything.
				if (child instanceof AnnRedactionObject && !child.getRect().isEmpty()) {
					areas.add(child.getRect());
				}
			}
		}
		return areas;
	}

	// The redaction areas of the page when the options apply them, else none
	private static List<LeadRectD> getRedactionAreas(AnnotationsRedactionOptions options, DocumentPage page) {
		// In NONE mode the page's annotations are not read at all and the caller sees no areas.
		if (options.getMode() == DocumentRedactionMode.NONE) {
			return new ArrayList<LeadRectD>();
		}
		return getRedactionAreas(page.internalGetAnnotations(false, ApplyRedactionType.NONE));
	}

	/**
	 * The overlap is compared in whole percents by cross-multiplying instead of dividing. Example:
	 * a 10 x 10 box (area 100) overlapped 6 x 10 gives 60 * 100 = 6000 >= 50 * 100 = 5000 at 50
	 * percent, so it is redacted; at 70 percent (7000) it is not.
	 */
	private static boolean isRedacted(LeadRectD bounds, List<LeadRectD> areas, int intersectionPercentage) {
		double area = bounds.getWidth() * bounds.getHeight();
		for (LeadRectD redaction : areas) {
			double width = Math.min(bounds.getRight(), redaction.getRight()) - Math.max(bounds.getLeft(), redaction.getLeft());
			double height = Math.min(bounds.getBottom(), redaction.getBottom()) - Math.max(bounds.getTop(), redaction.getTop());
			// Edges that only touch give a width or height of 0 and do not count, so zero-size
			// bounds are never redacted.
			if (width > 0 && height > 0 && width * height * 100 >= intersectionPercentage * area) {
				return true;
			}
		}
		return false;
	}

	public static boolean applyViewRedaction(DocumentAnnotations annotations, AnnContainer container) {
		return applyRedaction(annotations.getRedactionOptions().getViewOptions(), container);
	}

	public static boolean applyConvertRedaction(DocumentAnnotations annotations, AnnContainer container) {
		return applyRedaction(annotations.getRedactionOptions().getConvertOptions(), container);
	}

	// Removes the objects under the redaction areas; returns whether the container changed
	private static boolean applyRedaction(AnnotationsRedactionOptions options, AnnContainer container) {
		// A null container or NONE mode leaves the annotations untouched and reports no change.
		if (container == null || options.getMode() == DocumentRedactionMode.NONE) {
			return false;
		}
		List<LeadRectD> areas = getRedactionAreas(container);
		List<AnnObject> redacted = new ArrayList<AnnObject>();
		for (AnnObject child : container.getChildren()) {
			// Redaction objects themselves are never removed; only the other objects under them
			// are.
			if (!(child instanceof AnnRedactionObject) && isRedacted(child.getRect(), areas, options.getIntersectionPercentage())) {
				redacted.add(child);
			}
		}
		// Removal waits until after the loop so the children list is not changed while it is being
		// iterated; the result of removeAll is the changed flag.
		return container.getChildren().removeAll(redacted);
	}

	public static void applyViewRedaction(DocumentAnnotations annotations, DocumentPage page, RasterImage image) {
		applyRedaction(annotations.getRedactionOptions().getViewOptions(), page, image);
	}

	public static void applyConvertRedaction(DocumentAnnotations annotations, DocumentPage page, RasterImage image) {
		applyRedaction(annotations.getRedactionOptions().getConvertOptions(), page, image);
	}

	// Fills the areas black; the image covers the whole page, at any size
	private static void applyRedaction(AnnotationsRedactionOptions options, DocumentPage page, RasterImage image) {
		if (image == null || image.isNull()) {
			return;
		}
		List<LeadRectD> areas = getRedactionAreas(options, page);
		if (areas.isEmpty()) {
			return;
		}
		// Example: a 6120 x 7920 unit page rendered at 612 x 792 pixels gives a scale of 0.1, so
		// an area from 100.5 to 250 across fills columns 10 through 24, with floor on near edges
		// and ceil on far edges so partly covered pixels are filled.
		LeadSizeD size = page.getSize();
		double scaleX = image.getWidth() / size.getWidth();
		double scaleY = image.getHeight() / size.getHeight();
		// The graphics context is disposed in finally, so it is released even when a fill throws.
		Graphics2D g = image.getBufferedImage().createGraphics();
		try {
			g.setColor(Color.BLACK);
			for (LeadRectD area : areas) {
				int left = (int)Math.floor(area.getLeft() * scaleX);
				int top = (int)Math.floor(area.getTop() * scaleY);
				g.fillRect(left, top, (int)Math.ceil(area.getRight() * scaleX) - left, (int)Math.ceil(area.getBottom() * scaleY) - top);
			}
		} finally {
			g.dispose();
		}
	}

	public static void applyViewRedaction(DocumentAnnotations annotations, DocumentPage page, SvgDocument svg) {
		applyRedaction(annotations.getRedactionOptions().getViewOptions(), page, svg);
	}

	public static void applyConvertRedaction(DocumentAnnotations annotations, DocumentPage page, SvgDocument svg) {
		applyRedaction(annotations.getRedactionOptions().getConvertOptions(), page, svg);
	}

	private static void applyRedaction(AnnotationsRedactionOptions options, DocumentPage page, SvgDocument svg) {
		if (svg == null || svg.isNull()) {
			return;
		}
		final List<LeadRectD> areas = getRedactionAreas(options, page);
		if (areas.isEmpty()) {
			return;
		}
		// From document coordinates to the SVG's pixels
		final LeadRectD bounds = svg.getBounds().getBounds();
		// The scale maps document units to SVG units: text boxes are divided by it to be tested in
		// document units, and cover rectangles are multiplied by it.
		final double scaleX = bounds.getWidth() / page.getSize().getWidth();
		final double scaleY = bounds.getHeight() / page.getSize().getHeight();
		final int intersectionPercentage = options.getIntersectionPercentage();

		// The redacted text elements are removed, and the areas covered
		svg.enumerateElements(new SvgEnumerateOptions(), (SvgDocument document, SvgNodeHandle node, Object userData) -> {
			if (node.getElementType() == SvgElementType.TEXT) {
				// Text bounds come from the same reading of x, y, font-size and textLength that
				// DocumentPageText uses, so removal and text extraction agree on where a text
				// element sits.
				LeadRectD text = DocumentPageText.internalGetTextBounds(node);
				LeadRectD box = LeadRectD.fromLTRB(text.getLeft() / scaleX, text.getTop() / scaleY, text.getRight() / scaleX, text.getBottom() / scaleY);
				if (isRedacted(box, areas, intersectionPercentage)) {
					// Only text elements are removed; other elements under an area stay and are
					// covered by the black rectangles merged below.
					node.remove();
				}
			}
			return true;
		}, null);

		// Locale.ROOT keeps a dot as the decimal separator, so the numbers parse whatever the
		// default locale is.
		StringBuilder cover = new StringBuilder(String.format(Locale.ROOT, "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%f\" height=\"%f\">",
				bounds.getWidth(), bounds.getHeight()));
		for (LeadRectD area : areas) {
			cover.append(String.format(Locale.ROOT, "<rect x=\"%f\" y=\"%f\" width=\"%f\" height=\"%f\" fill=\"black\"/>", area.getLeft() * scaleX,
					area.getTop() * scaleY, area.getWidth() * scaleX, area.getHeight() * scaleY));
		}
		byte[] data = cover.append("</svg>").toString().getBytes(StandardCharsets.UTF_8);
		// The cover is a separate SVG the size of the page SVG's bounds, with one black rect per
		// area; it is merged into the page SVG and disposed in finally.
		SvgDocument coverSvg = SvgDocument.loadFromMemory(data, 0, data.length, null);
		try {
			svg.mergeWith(coverSvg, new SvgMergeOptions());
		} finally {
			coverSvg.dispose();
		}
	}

	public static void applyViewRedaction(DocumentAnnotations annotations, DocumentPage page, DocumentPageText text) {
		applyRedaction(annotations.getRedactionOptions().getViewOptions(), page, text);
	}

	public static void applyConvertRedaction(DocumentAnnotations annotations, DocumentPage page, DocumentPageText text) {
		applyRedaction(annotations.getRedactionOptions().getConvertOptions(), page, text);
	}

	// Replaces the redacted characters by the replace character
	private static void applyRedaction(AnnotationsRedactionOptions options, DocumentPage page, DocumentPageText text) {
		if (text == null) {
			return;
		}
		// Unlike the image and SVG overloads, this one runs the character loop even with no areas,
		// and then nothing changes.
		List<LeadRectD> areas = getRedactionAreas(options, page);
		for (DocumentCharacter character : text.getCharacters()) {
			// Each character is tested on its own, so a word can be partly replaced: at 50 percent
			// with '*', only the characters at least half inside an area become '*'.
			if (!areas.isEmpty() && isRedacted(character.getBounds(), areas, options.getIntersectionPercentage())) {
				character.setCode(options.getReplaceCharacter());
			}
		}
	}
}
