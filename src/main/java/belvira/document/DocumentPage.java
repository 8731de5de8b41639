/*
 * Wraps one page of a document. Its persistent state sits in a serializable InternalPageValues
 * object, and it holds a transient link back to the owning LEADDocument. Image, SVG, SVG back
 * image, thumbnail, text and annotation data are fetched lazily in the same order: first from the
 * document's ObjectCache under keys built from the page cache id, then from the original document
 * page when one exists, or else generated by the document, and the result is written back to the
 * cache when the document's cache options allow it. Setters check that the document can be
 * modified, replace the cache entries and raise modified flags, and those flags add history items.
 * Changing the view perspective removes cached text and links and marks the document cache as not
 * synced. Helper methods apply or remove the perspective on images, SVG, annotations and text, and
 * convert between document units and pixels using the page resolution.
 */
package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.InvalidOperationException;
import belvira.LeadMatrix;
import belvira.LeadPoint;
import belvira.LeadPointD;
import belvira.LeadRect;
import belvira.LeadRectD;
import belvira.LeadSize;
import belvira.LeadSizeD;
import belvira.RasterColor;
import belvira.RasterException;
import belvira.RasterExceptionCode;
import belvira.RasterImage;
import belvira.RasterImageFormat;
import belvira.RasterViewPerspective;
import belvira.annotations.engine.AnnCodecs;
import belvira.annotations.engine.AnnContainer;
import belvira.annotations.engine.AnnFormat;
import belvira.barcode.BarcodeData;
import belvira.barcode.BarcodeEngine;
import belvira.barcode.BarcodeSymbology;
import belvira.caching.CacheItem;
import belvira.caching.CacheItemPolicy;
import belvira.caching.DefaultCacheCapabilities;
import belvira.caching.ObjectCache;
import belvira.codecs.CodecsLoadSvgOptions;
import belvira.codecs.RasterCodecs;
import belvira.document.internal.ApplyRedactionType;
import belvira.document.internal.DocumentRedactionHelper;
import belvira.document.internal.InternalPageValues;
import belvira.document.internal.InternalTools;
import belvira.document.internal.InternalTools.CacheResult;
import belvira.imageprocessing.FlipCommand;
import belvira.imageprocessing.RotateCommand;
import belvira.imageprocessing.RotateCommandFlags;
import belvira.svg.SvgDocument;
import belvira.svg.SvgElementType;
import belvira.svg.SvgFilterElementsCallback;
import belvira.svg.SvgNodeHandle;

/**
 * This class represents an LEAD Document Page object
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, creatorVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentPage implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Java serialization skips this back reference, so a deserialized or cache-loaded page has no
	 * document until setDocument runs, and every method that calls checkDocument throws until
	 * then.
	 */
	private transient LEADDocument _document;

	/**
	 * The page has no values object after this constructor; create or loadFromCache must assign
	 * one before any accessor that reads _values is used.
	 */
	DocumentPage() {
	}

	/**
	 * The page keeps the given values object itself rather than a copy, so later changes through
	 * either reference are shared.
	 */
	void create(InternalPageValues values) {
		_values = values;
	}

	public LEADDocument getDocument() {
		return _document;
	}

	/**
	 * The document id is mirrored into the values so the serialized state records its owner.
	 * Detaching with a null document clears that id, but the page number is still stored in either
	 * case.
	 */
	void setDocument(LEADDocument value, int pageNumber) {
		_document = value;

		if (_document != null)
			_values.setDocumentId(_document.getDocumentId());
		else
			_values.setDocumentId(null);

		_values.setPageNumber(pageNumber);
	}

	/**
	 * Guard used by members that need the owning document or its page number; a detached page
	 * fails here with IllegalStateException.
	 */
	private void checkDocument() {
		if (_document == null)
			throw new IllegalStateException("This page is not part of a valid document");
	}

	/**
	 * Returns this page size
	 * 
	 * @return page size vector
	 */
	public LeadSizeD getSize() {
		// Returns a clone, so callers that resize the returned object do not change the stored
		// page size.
		return _values.getSize().clone();
	}

	/**
	 * True if the page view Perspective is rotated (TopLeft90, TopLeft270, BottomLeft90, and BottomLeft270)
	 * 
	 * @return True if Perspective rotated, otherwise False.
	 */
	public boolean isViewPerspectiveRotated() {
		// These are the four perspectives where the image's width and height swap, which
		// getViewPerspectiveSize relies on.
		RasterViewPerspective viewPerspective = getViewPerspective();
		return viewPerspective == RasterViewPerspective.TOP_LEFT_90 || viewPerspective == RasterViewPerspective.TOP_LEFT_270
				|| viewPerspective == RasterViewPerspective.BOTTOM_LEFT_90
				|| viewPerspective == RasterViewPerspective.BOTTOM_LEFT_270;
	}

	/**
	 * True if the page view Perspective is flipped (BottomLeft, BottomLeft90, BottomLeft180, and BottomLeft270)
	 * 
	 * @return True if Perspective flipped, otherwise False.
	 */
	public boolean isViewPerspectiveFlipped() {
		RasterViewPerspective viewPerspective = getViewPerspective();
		return viewPerspective == RasterViewPerspective.BOTTOM_LEFT
				|| viewPerspective == RasterViewPerspective.BOTTOM_LEFT_90
				|| viewPerspective == RasterViewPerspective.BOTTOM_LEFT_180
				|| viewPerspective == RasterViewPerspective.BOTTOM_LEFT_270;
	}

	/**
	 * Returns the swapped PageSize
	 * 
	 * @return swapped page size vector
	 */
	public LeadSizeD getViewPerspectiveSize() {
		// For example, a page stored as 8.5 x 11 with TOP_LEFT_90 reports 11 x 8.5, while any of
		// the flip-only or 180 perspectives keep 8.5 x 11.
		LeadSizeD size = getSize();
		if (isViewPerspectiveRotated())
			size = LeadSizeD.create(size.getHeight(), size.getWidth());
		return size;
	}

	void setSize(LeadSizeD size) {
		// Null and empty sizes are both rejected, and a clone is stored so later changes to the
		// caller's object cannot alter the page.
		if (size == null || size.isEmpty())
			throw new IllegalArgumentException("size must not be an empty size");

		_values.setSize(size.clone());
	}

	/**
	 * Converts a point from document units to pixel units
	 * 
	 * @param value
	 *            point in document units
	 * @return point in pixel units
	 */
	public LeadPoint pointToPixels(LeadPointD value) {
		// An empty point maps straight to the empty pixel point without consulting the resolution.
		if (value.isEmpty())
			return LeadPoint.getEmpty();

		// Each coordinate is converted on its own through LEADDocument.documentToPixels at the
		// page resolution.
		double resolution = getResolution();
		return LeadPoint.create(LEADDocument.documentToPixels(resolution, value.getX()),
				LEADDocument.documentToPixels(resolution, value.getY()));
	}

	/**
	 * Converts a point from pixel units to document units
	 * 
	 * @param value
	 *            point in pixel units
	 * @return point in document units
	 */
	public LeadPointD pointToDocument(LeadPoint value) {
		// There is no empty-point shortcut here; every input is converted through
		// LEADDocument.pixelsToDocument at the page resolution.
		double resolution = getResolution();
		return LeadPointD.create(LEADDocument.pixelsToDocument(resolution, value.getX()),
				LEADDocument.pixelsToDocument(resolution, value.getY()));
	}

	/**
	 * Converts a size from document units to pixel units
	 * 
	 * @param value
	 *            size in document units
	 * @return size in pixel units
	 */
	public LeadSize sizeToPixels(LeadSizeD value) {
		// An empty size short-circuits to the empty pixel size, as in pointToPixels.
		if (value.isEmpty())
			return LeadSize.getEmpty();

		double resolution = getResolution();
		return LeadSize.create(LEADDocument.documentToPixels(resolution, value.getWidth()),
				LEADDocument.documentToPixels(resolution, value.getHeight()));
	}

	/**
	 * Converts a size pixel units to document units
	 * 
	 * @param value
	 *            size in pixel units
	 * @return size in document units
	 */
	public LeadSizeD sizeToDocument(LeadSize value) {
		double resolution = getResolution();
		return LeadSizeD.create(LEADDocument.pixelsToDocument(resolution, value.getWidth()),
				LEADDocument.pixelsToDocument(resolution, value.getHeight()));
	}

	/**
	 * Converts a rectangle from document units to pixel units
	 * 
	 * @param value
	 *            rectangle in document units
	 * @return rectangle in pixel units
	 */
	public LeadRect rectToPixels(LeadRectD value) {
		// The four edges are converted independently and the rectangle is rebuilt from left, top,
		// right and bottom, so its width and height come from the converted edges rather than from
		// a converted size.
		if (value.isEmpty())
			return LeadRect.getEmpty();

		double resolution = getResolution();
		return LeadRect.fromLTRB(LEADDocument.documentToPixels(resolution, value.getLeft()),
				LEADDocument.documentToPixels(resolution, value.getTop()),
				LEADDocument.documentToPixels(resolution, value.getRight()),
				LEADDocument.documentToPixels(resolution, value.getBottom()));
	}

	/**
	 * Converts a rectangle from pixel units to document units
	 * 
	 * @param value
	 *            rectangle in pixel units
	 * @return rectangle in document units
	 */
	public LeadRectD rectToDocument(LeadRect value) {
		// Converts the rectangle edge by edge with no empty-rectangle shortcut, mirroring
		// rectToPixels in the other direction.
		double resolution = getResolution();
		return LeadRectD.fromLTRB(LEADDocument.pixelsToDocument(resolution, value.getLeft()),
				LEADDocument.pixelsToDocument(resolution, value.getTop()),
				LEADDocument.pixelsToDocument(resolution, value.getRight()),
				LEADDocument.pixelsToDocument(resolution, value.getBottom()));
	}

	/**
	 * Returns the current page resolution
	 * 
	 * @return resolution
	 */
	public double getResolution() {
		// This value drives every unit conversion in this class and is the resolution used to pick
		// cached images.
		return _values.getResolution();
	}

	/**
	 * Sets the current page resolution
	 * 
	 * @param value
	 *            resolution
	 */
	public void setResolution(double value) {
		// Zero is accepted and only negative values are rejected. Changing the resolution does not
		// touch the cache, history or modified flags.
		if (value < 0)
			throw new IllegalArgumentException("Resolution must be a value greater than or equal to 0");

		_values.setResolution(value);
	}

	/**
	 * Returns the current page view Perspective
	 * 
	 * @return Perspective
	 */
	public RasterViewPerspective getViewPerspective() {
		return _values.getViewPerspective();
	}

	/**
	 * Sets the current page view Perspective and adds a history item
	 * 
	 * @param viewPerspective
	 */
	public void setViewPerspective(RasterViewPerspective viewPerspective) {
		// Public changes always record history and pass no timestamp.
		doSetViewPerspective(viewPerspective, true, null);
	}

	/**
	 * Returns true if the page view perspective was modified
	 * 
	 * @return True if modified, otherwise False.
	 */
	public boolean isViewPerspectiveModified() {
		return _values.isViewPerspectiveModified();
	}

	/**
	 * This setter only stores the flag; unlike the other modified setters in this class it adds no
	 * history item.
	 */
	public void setViewPerspectiveModified(boolean value) {
		_values.setViewPerspectiveModified(value);
	}

	/**
	 * Rotates this page and adds a history item
	 * 
	 * @param angle
	 *            angle of rotation. It is expressed in degrees.
	 */
	public void rotate(int angle) {
		// The new perspective is derived from the current one; if it comes out equal,
		// doSetViewPerspective does nothing at all.
		RasterViewPerspective viewPerspective = getViewPerspective();
		viewPerspective = DocumentImages.rotateViewPerspective(viewPerspective, angle);
		doSetViewPerspective(viewPerspective, true, null);
	}

	/**
	 * Reverses this page and adds a history item
	 */
	public void reverse() {
		// Same flow as rotate: compute the reversed perspective from the current one and apply it
		// with history.
		RasterViewPerspective viewPerspective = getViewPerspective();
		viewPerspective = DocumentImages.reverseViewPerspective(viewPerspective);
		doSetViewPerspective(viewPerspective, true, null);
	}

	/**
	 * Flips this page and adds a history item
	 */
	public void flip() {
		// Same flow as rotate, using the flipped perspective.
		RasterViewPerspective viewPerspective = getViewPerspective();
		viewPerspective = DocumentImages.flipViewPerspective(viewPerspective);
		doSetViewPerspective(viewPerspective, true, null);
	}

	/**
	 * The whole body is skipped when the perspective is unchanged. Callers that replay history
	 * pass updateHistory false, which skips both the modify permission check and the new history
	 * item, but the modified flag and cache status are still updated.
	 */
	void doSetViewPerspective(RasterViewPerspective viewPerspective, boolean updateHistory, String timestamp) {
		if (viewPerspective != getViewPerspective()) {
			if (updateHistory)
				_document.canModify(true, false);

			// Must run before the new perspective is stored: getTextCacheId embeds the current
			// perspective, so calling it afterwards would delete the key of the new perspective
			// and leave the old text entry in the cache.
			deleteTextAndLinksFromCache();

			_values.setViewPerspective(viewPerspective);

			// The history item is tagged with this page's number and the optional timestamp passed
			// in by the caller.
			if (updateHistory)
				getDocument().addHistoryItem(DocumentHistoryModifyType.PAGE_VIEW_PERSPECTIVE, true, getPageNumber(), timestamp);

			// Set even when no history is recorded, so a replayed change still counts as a
			// perspective modification.
			setViewPerspectiveModified(true);

			// The page's state now differs from what was last saved to the cache, so the document
			// is flagged as not synced.
			getDocument().setCacheStatus(DocumentCacheStatus.NOT_SYNCED);
		}
	}

	/**
	 * Returns the Flip and the Rotation angle of the page
	 * 
	 * @return DocumentRotateFlip value
	 */
	public DocumentRotateFlip getRotateFlip() {
		// The flip and angle are computed relative to TOP_LEFT, so TOP_LEFT itself yields no
		// rotation and no flip.
		return DocumentImages.getRotateFlip(getViewPerspective(), RasterViewPerspective.TOP_LEFT);
	}

	/**
	 * Returns the View Perspective transform matrix of the page
	 * 
	 * @param apply
	 *            true if we want to apply the view perspective , false if we want to remove it
	 * @return Matrix
	 */
	public LeadMatrix getViewPerspectiveTransform(boolean apply) {
		// The matrix uses the stored (unrotated) page size; passing apply false gives the
		// transform that takes the perspective back off.
		return DocumentImages.getViewPerspectiveTransform(getViewPerspective(), getSize(), apply);
	}

	/**
	 * Returns the scale factor if the MaximumImagePixelSize property is set to a value greater than zero
	 * 
	 * @return scale
	 */
	public double getImageScale() {
		// A detached page reports a scale of 1, meaning no downscaling.
		if (_document == null)
			return 1;

		// The page size is converted to pixels at the page resolution and compared against the
		// document's maximum image pixel size.
		return DocumentImages.internalGetImageScale(sizeToPixels(_values.getSize()), _document.getImages().getMaximumImagePixelSize());
	}

	/**
	 * Read-only number that indicates the page number of the current document page.
	 * 
	 * @return page number
	 */
	public int getPageNumber() {
		// Although the number lives in the values object, reading it requires an attached
		// document.
		checkDocument();
		return _values.getPageNumber();
	}

	/**
	 * Read-only number that indicates the original page number of the page. If the page does not have an original page number, the value returned is -1.
	 * 
	 * @return original page number
	 */
	public int getOriginalPageNumber() {
		// A value of -1 means the page has no original page; doGetImage, getText, doGetSvg, the
		// thumbnail path and internalGetAnnotations use this to choose between loading from the
		// original document and generating the data.
		return _values.getOriginalPageNumber();
	}

	public void internalSetOriginalPageNumber(ObjectCache cache, int value) {
		_values.setOriginalPageNumber(value);
	}

	/**
	 * Kept outside the values object. getCustomData hands out this live map, so callers edit it in
	 * place rather than through a setter.
	 */
	private Map<String, Object> _customData = new HashMap<String, Object>();

	/**
	 * Returns the custom data associated with this page
	 * 
	 * @return custom data
	 */
	public Map<String, Object> getCustomData() {
		return _customData;
	}

	/**
	 * Indicates if this page is a Virtual page
	 * 
	 * @return True if virtual, otherwise False.
	 */
	public boolean isLocal() {
		// Only the VIRTUAL data type counts as local; setLocal(false) maps back to CACHED, so any
		// other data type also reads as not local.
		return getDataType() == DocumentDataType.VIRTUAL;
	}

	void setLocal(boolean value) {
		setDataType(value ? DocumentDataType.VIRTUAL : DocumentDataType.CACHED);
	}

	public DocumentDataType getDataType() {
		return _values.getDataType();
	}

	void setDataType(DocumentDataType value) {
		_values.setDataType(value);
	}

	/**
	 * Allows the application to set user data and associate it with the item
	 */
	public Object getUserData() {
		return _values.getUserData();
	}

	public void setUserData(Object value) {
		_values.setUserData(value);
	}

	/**
	 * Indicates if this page is marked as deleted
	 * 
	 * @return True if user mark page, otherwise False.
	 */
	public boolean isDeleted() {
		// Reads the deleted flag from the values object; marking a page deleted does not remove it
		// or its cache entries.
		return _values.getIsDeleted();
	}

	/**
	 * Sets or clears a deleted flag on this page
	 * 
	 * @param value
	 *            If True, the page will be marked as deleted. If False, the page deleted flag will be cleared
	 */
	public void setDeleted(boolean value) {
		// Public calls always record history and pass no timestamp.
		doSetDeleted(value, true, null);
	}

	/**
	 * Here the modify permission check runs before the no-change test, unlike doSetViewPerspective
	 * where it runs only on an actual change. History and cache status are updated only when the
	 * flag flips.
	 */
	void doSetDeleted(boolean value, boolean updateHistory, String timestamp) {
		if (updateHistory)
			_document.canModify(true, false);

		if (value != isDeleted()) {
			_values.setDeleted(value);

			if (updateHistory)
				getDocument().addHistoryItem(DocumentHistoryModifyType.PAGE_MARK_DELETED, true, getPageNumber(), timestamp);

			getDocument().setCacheStatus(DocumentCacheStatus.NOT_SYNCED);
		}
	}

	// cache

	String getCacheId() {
		// The cache id is the prefix of every cache key this page uses.
		return _values.getCacheId();
	}

	/**
	 * Suffixes for entries with no size bucket. The text entries with a numeric suffix match the
	 * form getTextCacheId produces for perspectives other than TOP_LEFT.
	 */
	private static final String[] _otherCacheKeys = new String[] { "thumbnailImage", "text", "text_2", "text_3", "text_4", "text_5", "text_6", "text_7",
			"annotations" };

	/**
	 * The digits match the four values getCacheImageSize can return, one entry for each size
	 * bucket.
	 */
	private static final String[] _imageCacheKeys = new String[] { "image_0", "image_1", "image_2", "image_4" };

	/**
	 * Laid out as svg_<options>_<size>: options 0 to 15 are every value getSvgOptionsId can build,
	 * and size is one of the four buckets, giving 16 x 4 = 64 keys.
	 */
	private static final String[] _svgCacheKeys = new String[] { "svg_0_0", "svg_0_1", "svg_0_2", "svg_0_4", "svg_1_0", "svg_1_1", "svg_1_2", "svg_1_4",
			"svg_2_0", "svg_2_1", "svg_2_2", "svg_2_4", "svg_3_0", "svg_3_1", "svg_3_2", "svg_3_4", "svg_4_0", "svg_4_1", "svg_4_2", "svg_4_4", "svg_5_0",
			"svg_5_1", "svg_5_2", "svg_5_4", "svg_6_0", "svg_6_1", "svg_6_2", "svg_6_4", "svg_7_0", "svg_7_1", "svg_7_2", "svg_7_4", "svg_8_0", "svg_8_1",
			"svg_8_2", "svg_8_4", "svg_9_0", "svg_9_1", "svg_9_2", "svg_9_4", "svg_10_0", "svg_10_1", "svg_10_2", "svg_10_4", "svg_11_0", "svg_11_1",
			"svg_11_2", "svg_11_4", "svg_12_0", "svg_12_1", "svg_12_2", "svg_12_4", "svg_13_0", "svg_13_1", "svg_13_2", "svg_13_4", "svg_14_0", "svg_14_1",
			"svg_14_2", "svg_14_4", "svg_15_0", "svg_15_1", "svg_15_2", "svg_15_4" };

	/**
	 * One back image entry for each of the four size buckets from getCacheImageSize.
	 */
	private static final String[] _svgBackImageCacheKeys = new String[] { "svgBackImage_0", "svgBackImage_1", "svgBackImage_2", "svgBackImage_4" };

	Set<String> getPossibleCacheKeys() {
		// Uses the page's own cache id; the static overload lets callers build the set from a bare
		// cache id.
		return getPossibleCacheKeys(_values.getCacheId());
	}

	/**
	 * Every suffix is joined to the cache id with an underscore, for example cache id "p1" gives
	 * "p1_image_0". That is 9 + 4 + 64 + 4 = 81 keys, enough for delete to remove any entry this
	 * page could have written in one deleteAll call.
	 */
	static Set<String> getPossibleCacheKeys(String cacheId) {
		Set<String> keys = new HashSet<String>();

		for (int i = 0; i < _otherCacheKeys.length; i++) {
			keys.add(String.format("%s_%s", cacheId, _otherCacheKeys[i]));
		}

		for (int i = 0; i < _imageCacheKeys.length; i++) {
			keys.add(String.format("%s_%s", cacheId, _imageCacheKeys[i]));
		}

		for (int i = 0; i < _svgCacheKeys.length; i++) {
			keys.add(String.format("%s_%s", cacheId, _svgCacheKeys[i]));
		}

		for (int i = 0; i < _svgBackImageCacheKeys.length; i++) {
			keys.add(String.format("%s_%s", cacheId, _svgBackImageCacheKeys[i]));
		}

		return keys;
	}

	/**
	 * Copies each kind of cached data to the target page's own keys. Every copy goes through the
	 * target page's setters with forceSet true, so items present in the source are written
	 * regardless of the target document's cache options.
	 */
	void internalClone(DocumentPage targetPage, ObjectCache targetCache, CacheItemPolicy targetPolicy) {

		cloneThumbnail(targetPage);
		cloneText(targetPage);
		cloneAnnotations(targetPage);
		cloneImages(targetPage);
		cloneSvgs(targetPage);
		cloneSvgBackImages(targetPage);
	}

	/**
	 * Removes every possible key from the document's region whether or not it exists. A detached
	 * page or a document with no cache skips that step, and the in-memory annotations are dropped
	 * in both cases.
	 */
	void delete() {
		if (_document != null && _document.hasCache()) {
			ObjectCache cache = _document.getCache();
			String documentId = _document.getDocumentId();

			Set<String> cacheKeys = getPossibleCacheKeys();

			cache.deleteAll(documentId, cacheKeys);
		}

		_noCacheContainer = null;

	}

	/**
	 * Callers must check hasCache first, because this method calls getCache directly. Each suffix
	 * is prefixed with the cache id in the same way as getPossibleCacheKeys.
	 */
	private void deleteCacheItems(String[] cacheKeys) {
		ObjectCache cache = _document.getCache();
		String cacheId = _values.getCacheId();

		Set<String> keys = new HashSet<String>();
		for (String cacheKey : cacheKeys) {
			keys.add(String.format("%s_%s", cacheId, cacheKey));
		}

		cache.deleteAll(_document.getDocumentId(), keys);
	}

	/**
	 * Unlike deleteCacheItems, this expects the full key, already prefixed with the cache id.
	 */
	private void deleteCacheItem(String key) {
		ObjectCache cache = _document.getCache();
		cache.deleteItem(key, _document.getDocumentId());
	}

	/**
	 * The page is first given throwaway values (original page -1, no cache id) and then switched
	 * to the supplied ones. No document is attached, so setDocument must follow before page-number
	 * or cache methods are used.
	 */
	static DocumentPage loadFromCache(InternalPageValues values) {
		DocumentPage page = new DocumentPage();

		InternalPageValues tempValues = page.internalCreateValues(-1, null);
		page.create(tempValues);

		page._values = values;

		return page;
	}

	// internal cache methods
	private RasterCodecs createRasterCodecs() {
		// Rounds half up to a whole number for the codecs, for example 96.4 becomes 96 and 96.5
		// becomes 97.
		int resolution = (int) (getResolution() + 0.5);

		return getDocument().internalCreateRasterCodecs(resolution);
	}

	/**
	 * ok tells "absent" apart from "stored as null": it stays false when there is no cache or no
	 * item, and it becomes true for any item found even if that item's value is null.
	 */
	private <T> CacheResult<T> getCacheObject(String cacheId, Class<T> classOfT, boolean clone) {
		CacheResult<T> result = new CacheResult<T>();
		result.value = null;
		result.ok = false;

		if (_document.hasCache()) {
			ObjectCache cache = _document.getCache();

			// A cache without SERIALIZATION would hand back its stored instance, so when the
			// caller asks for a clone, InternalTools.getFromCache is used to get a separate copy.
			if (clone && !cache.getDefaultCacheCapabilities().contains(DefaultCacheCapabilities.SERIALIZATION)) {
				// The cache provider returned the same instance
				result = InternalTools.getFromCache(cache, classOfT, cacheId, _document.getDocumentId());
			} else {
				CacheItem<T> item = cache.getCacheItem(cacheId, classOfT, _document.getDocumentId());
				if (item != null) {
					result.value = item.getValue();
					result.ok = true;
				}
			}
		}

		return result;
	}

	/**
	 * Writes only when the document has a cache and either forceSet is true or every bit of the
	 * requested option is set in the document's cache options. For example, with document options
	 * PAGE_IMAGE|PAGE_TEXT, a PAGE_TEXT write passes, while a PAGE_SVG write needs forceSet.
	 */
	private <T> void setCacheObject(String cacheId, T value, Class<T> classOfT, boolean forceSet, DocumentCacheOptions cacheOptions, boolean clone) {
		if (_document.hasCache()
				&& (forceSet || ((_document.getCacheOptions() & cacheOptions.getValue()) == cacheOptions.getValue()))) {
			ObjectCache cache = _document.getCache();
			CacheItemPolicy policy = _document.createCacheItemPolicy();

			// A cache without SERIALIZATION keeps the passed instance, so InternalTools.addToCache
			// is used to store a copy when cloning is requested.
			if (clone && !cache.getDefaultCacheCapabilities().contains(DefaultCacheCapabilities.SERIALIZATION)) {
				// The cache provider keeps the same instance so we need to clone it
				InternalTools.addToCache(cache, value, classOfT, cacheId, _document.getDocumentId(), policy);
			} else {
				CacheItem<T> item = new CacheItem<T>(cacheId, value, _document.getDocumentId());
				cache.add(item, classOfT, policy);
			}
		}
	}

	/**
	 * Has two storage modes. A cache without EXTERNAL_RESOURCES stores the image object itself.
	 * Otherwise the image is written as a file at a URI that the cache reserves, and the item's
	 * recorded value is just an Integer.
	 */
	private void setRasterImageCacheObject(String cacheId, RasterImage image, boolean forceSet, DocumentCacheOptions cacheOptions) {
		if (_document.hasCache()
				&& (forceSet || ((_document.getCacheOptions() & cacheOptions.getValue()) == cacheOptions.getValue()))) {
			ObjectCache cache = _document.getCache();

			if (!cache.getDefaultCacheCapabilities().contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
				// The caller keeps and may later dispose its image, so a cache that does not
				// serialize must hold its own clone.
				if (image != null && !cache.getDefaultCacheCapabilities().contains(DefaultCacheCapabilities.SERIALIZATION))
					image = image.clone();

				// A missing image is stored as the nullInstance marker so a "no image" result
				// still counts as cached; getRasterImageCacheObject turns the marker back into
				// null.
				if (image == null)
					image = RasterImage.nullInstance;

				// Cloning is already handled above, so the generic setter is told not to clone
				// again.
				setCacheObject(cacheId, image, RasterImage.class, forceSet, cacheOptions, false);
				return;
			}

			String region = _document.getDocumentId();
			CacheItemPolicy policy = _document.createCacheItemPolicy();
			boolean beginAdd = false;

			try {
				// URL
				String filePath = null;
				// The reserved location is only usable as a local file path; if no path can be
				// derived from it, the write fails before any file is touched.
				URI filePathUri = cache.beginAddExternalResource(cacheId, region, true);

				if (filePathUri != null)
					filePath = InternalTools.getFileUri(filePathUri);

				if (filePath == null)
					throw new InvalidOperationException("Cache external resource is not a reachable URL");

				// Set only after the resource is reserved and resolved, so the finally block ends
				// an add only when one was actually started.
				beginAdd = true;

				if (image != null) {
					RasterCodecs codecs = createRasterCodecs();
					try {
						// The image is saved as LZW TIFF at its own bits per pixel, and the codecs
						// are disposed even if the save throws.
						codecs.save(image, filePath, RasterImageFormat.TIFLZW, image.getBitsPerPixel());
					} finally {
						codecs.dispose();
					}
				} else {
					// Null image, just create an empty file
					File f = new File(filePath);
					// A zero-length file stands for a null image; the reader treats an empty file
					// as a cached null.
					f.createNewFile();
				}

				// Commits the resource. Clearing beginAdd afterwards stops the finally block from
				// ending the same add a second time as a failure.
				cache.endAddExternalResource(true, cacheId, 1, Integer.class, policy, region);
				beginAdd = false;
			} catch (Throwable t) {
				// Every failure, including the unreachable-URL case, is rethrown through
				// RasterException.fromThrowable.
				throw RasterException.fromThrowable(t);
			} finally {
				// Runs only when the commit was not reached, ending the add with false.
				if (beginAdd) {
					cache.endAddExternalResource(false, cacheId, 1, Integer.class, policy, region);
				}
			}
		}
	}

	/**
	 * Mirrors setRasterImageCacheObject. The object path returns ok true with a null value for the
	 * nullInstance marker, and the file path returns ok true with null when the file is missing or
	 * empty.
	 */
	private CacheResult<RasterImage> getRasterImageCacheObject(String cacheId) {
		CacheResult<RasterImage> result = new CacheResult<RasterImage>();
		result.value = null;
		result.ok = false;

		if (_document.hasCache()) {
			ObjectCache cache = _document.getCache();

			if (!cache.getDefaultCacheCapabilities().contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
				// Only clone the image if the cache entry was not supposed to be overwritten by the framework
				result = getCacheObject(cacheId, RasterImage.class, false);
				// The generic getter was told not to clone, so the clone is made here, and only
				// for real images; a null or nullInstance value is never cloned.
				if (result != null && result.value != null && !result.value.isNull() && !cache.getDefaultCacheCapabilities().contains(DefaultCacheCapabilities.SERIALIZATION))
					result.value = result.value.clone();

				if (result.value != null && result.value.isNull())
					result.value = null;

				return result;
			}

			String region = _document.getDocumentId();
			// In file mode, a key that is not present leaves ok false so the caller regenerates
			// the image.
			if (cache.contains(cacheId, region)) {
				// URL
				String filePath = null;
				URI filePathUri = cache.getItemExternalResource(cacheId, region, false);

				if (filePathUri != null)
					filePath = InternalTools.getFileUri(filePathUri);

				if (filePath == null)
					throw new InvalidOperationException("Cache external resource is not a reachable URL");

				File f = new File(filePath);

				if (f.exists() && f.length() > 0) {
					RasterCodecs codecs = createRasterCodecs();
					try {
						// Loads the first page of the stored TIFF at the page's rounded
						// resolution; the codecs are disposed even if loading throws.
						result.value = codecs.load(filePath, 1);
					} finally {
						codecs.dispose();
					}
				}

				// ok is set even when no image was loaded, so a cached empty file suppresses
				// regeneration just like the nullInstance marker.
				result.ok = true;
			}
		}

		return result;
	}

	/**
	 * SVG counterpart of setRasterImageCacheObject: it clones for caches that do not serialize,
	 * stores nullInstance for null, or writes the document with saveToFile into a reserved
	 * external file, with the same begin and end handling.
	 */
	private void setSvgDocumentCacheObject(String cacheId, SvgDocument svg, boolean forceSet, DocumentCacheOptions cacheOptions) {
		if (_document.hasCache()
				&& (forceSet || ((_document.getCacheOptions() & cacheOptions.getValue()) == cacheOptions.getValue()))) {
			ObjectCache cache = _document.getCache();

			if (!cache.getDefaultCacheCapabilities().contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
				if (svg != null && !cache.getDefaultCacheCapabilities().contains(DefaultCacheCapabilities.SERIALIZATION))
					svg = svg.clone();

				if (svg == null)
					svg = SvgDocument.nullInstance;

				setCacheObject(cacheId, svg, SvgDocument.class, forceSet, cacheOptions, false);
				return;
			}

			String region = _document.getDocumentId();

			CacheItemPolicy policy = _document.createCacheItemPolicy();
			boolean beginAdd = false;

			try {
				// URL
				String filePath = null;
				URI filePathUri = cache.beginAddExternalResource(cacheId, region, true);

				if (filePathUri != null)
					filePath = InternalTools.getFileUri(filePathUri);

				if (filePath == null)
					throw new InvalidOperationException("Cache external resource is not a reachable URL");

				beginAdd = true;

				// A non-null SVG is written with saveToFile; a null one becomes an empty file.
				if (svg != null) {
					svg.saveToFile(filePath, null);
				} else {

					// Null svg, just create an empty file
					File f = new File(filePath);
					f.createNewFile();

				}

				// Commits the external SVG resource; any failure before this point leaves beginAdd
				// true so the finally block ends the add as failed.
				cache.endAddExternalResource(true, cacheId, 1, Integer.class, policy, region);
				beginAdd = false;
			} catch (Throwable t) {
				throw RasterException.fromThrowable(t);
			} finally {
				if (beginAdd) {
					cache.endAddExternalResource(false, cacheId, 1, Integer.class, policy, region);
				}
			}
		}
	}

	/**
	 * SVG counterpart of getRasterImageCacheObject, with the same marker, clone and empty-file
	 * rules.
	 */
	private CacheResult<SvgDocument> getSvgDocumentCacheObject(String cacheId) {
		CacheResult<SvgDocument> result = new CacheResult<SvgDocument>();
		result.value = null;
		result.ok = false;

		if (_document.hasCache()) {
			ObjectCache cache = _document.getCache();

			if (!cache.getDefaultCacheCapabilities().contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
				// Only clone the image if the cache entry was not supposed to be overwritten by the framework
				result = getCacheObject(cacheId, SvgDocument.class, false);
				if (result != null && result.value != null && !result.value.isNull() && !cache.getDefaultCacheCapabilities().contains(DefaultCacheCapabilities.SERIALIZATION))
					result.value = result.value.clone();

				if (result.value != null && result.value.isNull())
					result.value = null;

				return result;
			}

			String region = _document.getDocumentId();
			if (cache.contains(cacheId, region)) {
				// URL
				String filePath = null;
				URI filePathUri = cache.getItemExternalResource(cacheId, region, false);

				if (filePathUri != null)
					filePath = InternalTools.getFileUri(filePathUri);

				if (filePath == null)
					throw new InvalidOperationException("Cache external resource is not a reachable URL");

				File f = new File(filePath);

				if (f.exists() && f.length() > 0) {
					// A non-empty file is parsed back with SvgDocument.loadFromFile.
					result.value = SvgDocument.loadFromFile(filePath, null);
				}

				result.ok = true;
			}
		}

		return result;
	}

	/**
	 * Maps the maximum pixel size to a cache bucket: 0 maps to 0, 4000 and above to 4, 2000 to
	 * 3999 to 2, and every other value (1 to 1999 and negatives) to 1. For example 1000 maps to 1
	 * and 3000 maps to 2, which is why the clone loops probe 0, 1000, 2000 and 4000.
	 */
	private static int getCacheImageSize(int maximumImagePixelSize) {
		if (maximumImagePixelSize == 0) {
			return 0;
		} else if (maximumImagePixelSize >= 4000) {
			return 4;
		} else if (maximumImagePixelSize >= 2000) {
			return 2;
		} else {
			return 1;
		}
	}

	// Images
	private String getImageCacheId(int maximumImagePixelSize) {
		// For example, cache id "p1" with a maximum of 2500 gives "p1_image_2".
		int cacheImageSize = getCacheImageSize(maximumImagePixelSize);
		return String.format("%s_image_%d", _values.getCacheId(), cacheImageSize);
	}

	/**
	 * Passes resolution 0 and ignores the maximum pixel size, so it always uses bucket 0 at the
	 * page resolution; no redaction is applied to the result.
	 */
	public RasterImage internalGetImageOriginalSize() {
		return doGetImage(0, false);
	}

	/**
	 * 
	 * Applies or revert PageViewPerspective on RasterImage
	 * 
	 * @apply boolean value indicates if the image respects the view perspective
	 * @rasterImage
	 */
	public void applyImageViewPerspective(RasterImage rasterImage, boolean apply) {
		// Applying flips first and then rotates; removing rotates back first and then flips, so
		// the two directions undo each other. The rotate command receives the angle multiplied by
		// 100 (90 becomes 9000), with RESIZE so the canvas follows the rotation and white used for
		// any exposed area.
		if (rasterImage == null)
			return;
		RasterViewPerspective viewPerspective = getViewPerspective();

		if (viewPerspective == RasterViewPerspective.TOP_LEFT)
			return;

		DocumentRotateFlip rotateFlip = LEADDocument.getRotateFlip(viewPerspective);
		if (apply) {
			if (rotateFlip.isFlipped())
				new FlipCommand().run(rasterImage);
			if (rotateFlip.getRotationAngle() != 0)
				new RotateCommand(rotateFlip.getRotationAngle() * 100,
						RotateCommandFlags.RESAMPLE.getValue() | RotateCommandFlags.RESIZE.getValue(), new RasterColor(255, 255, 255)).run(rasterImage);

		} else {
			if (rotateFlip.getRotationAngle() != 0)
				new RotateCommand(-rotateFlip.getRotationAngle() * 100,
						RotateCommandFlags.RESAMPLE.getValue() | RotateCommandFlags.RESIZE.getValue(), new RasterColor(255, 255, 255)).run(rasterImage);
			if (rotateFlip.isFlipped())
				new FlipCommand().run(rasterImage);

		}
	}

	/**
	 * 
	 * Applies or revert PageViewPerspective on SvgDocument
	 * 
	 * @apply boolean value indicates if the svg respects the view perspective
	 * @svg
	 */
	public void applySvgViewPerspective(SvgDocument svg, boolean apply) {
		if (svg == null)
			return;
		RasterViewPerspective viewPerspective = getViewPerspective();

		if (viewPerspective == RasterViewPerspective.TOP_LEFT)
			return;

		// The SVG is flattened and measured before the transform and measured again afterwards,
		// because applyViewPerspective changes its geometry.
		internalFlatAndCalculateBounds(svg);
		svg.applyViewPerspective(viewPerspective, apply);
		internalFlatAndCalculateBounds(svg);
	}

	/**
	 * TOP_LEFT gives the identity matrix. For 90 and 270 the rotation sign is opposite to the
	 * rotate-flip angle (-90 and +90), 180 stays 180, the flip part is not represented, and any
	 * other angle leaves the identity.
	 */
	LeadMatrix createTextViewPerspectiveMatrix(LeadSizeD size) {
		RasterViewPerspective viewPerspective = getViewPerspective();

		if (viewPerspective == RasterViewPerspective.TOP_LEFT)
			return LeadMatrix.getIdentity();

		DocumentRotateFlip rotateFlip = LEADDocument.getRotateFlip(viewPerspective);
		LeadMatrix matrix = LeadMatrix.getIdentity();
		switch (rotateFlip.getRotationAngle()) {
		case 90:
			matrix.rotateAt(-90d, size.getWidth() / 2, size.getWidth() / 2);
			break;

		case 180:
			matrix.rotateAt(180d, size.getWidth() / 2, size.getHeight() / 2);
			break;

		case 270:
			matrix.rotateAt(90d, size.getHeight() / 2, size.getHeight() / 2);
		}

		return matrix;
	}

	/**
	 * 
	 * Applies or revert PageViewPerspective on AnnContainer
	 * 
	 * @apply boolean value indicates if the annotations respect the view perspective
	 * @container
	 */
	public void applyAnnotationsViewPerspective(AnnContainer container, boolean apply) {
		// The perspective is recorded on the container before its objects are moved. Flip and
		// rotate run in the same mirrored order as applyImageViewPerspective, so applying and then
		// removing restores the original layout.
		if (container == null)
			return;
		RasterViewPerspective viewPerspective = getViewPerspective();

		if (viewPerspective == RasterViewPerspective.TOP_LEFT)
			return;

		DocumentRotateFlip rotateFlip = LEADDocument.getRotateFlip(viewPerspective);
		container.setViewPerspective(viewPerspective);

		if (apply) {
			if (rotateFlip.isFlipped())
				container.flip(false);
			if (rotateFlip.getRotationAngle() != 0)
				container.rotate(rotateFlip.getRotationAngle());

		} else {
			if (rotateFlip.getRotationAngle() != 0)
				container.rotate(-rotateFlip.getRotationAngle());
			if (rotateFlip.isFlipped())
				container.flip(false);

		}
	}

	/**
	 * 
	 * Applies or revert PageViewPerspective on DocumentPageText
	 * 
	 * @apply boolean value indicates if the text respects the view perspective
	 * @text
	 */
	public void applyTextViewPerspective(DocumentPageText text, boolean apply) {
		// Null text and text with no characters are left unchanged.
		if (text == null || text.getCharacters().size() == 0)
			return;

		RasterViewPerspective viewPerspective = getViewPerspective();

		if (viewPerspective == RasterViewPerspective.TOP_LEFT)
			return;

		// One matrix serves every character; apply false selects the transform that removes the
		// perspective.
		LeadMatrix transform = getViewPerspectiveTransform(apply);

		for (int i = 0; i < text.getCharacters().size(); i++) {
			DocumentCharacter character = text.getCharacters().get(i);
			LeadRectD characterBounds = character.getBounds();
			// Transforming only two corners would give a wrong box after a 90-degree turn, so all
			// four corners are moved and the axis-aligned box is rebuilt; a 10 x 2 box on a
			// TOP_LEFT_90 page comes out as 2 x 10.
			LeadPointD[] corners = InternalTools.getCornerPoints(characterBounds);
			transform.transformPoints(corners);
			characterBounds = InternalTools.getBoundingRect(corners);

			character.setBounds(characterBounds);
			text.getCharacters().set(i, character);
		}
	}

	/**
	 * Probes one representative size per bucket and copies only entries that exist. The loaded
	 * image is disposed after writing, because the getter returns a clone or a freshly loaded
	 * image while the target's setter stores its own copy or file.
	 */
	private void cloneImages(DocumentPage targetPage) {
		RasterImage rasterImage;
		String targetCacheId, sourceCacheId;

		int[] maximumImagePixelSizes = new int[] { 0, 1000, 2000, 4000 };
		for (int maximumImagePixelSize : maximumImagePixelSizes) {
			rasterImage = null;
			sourceCacheId = getImageCacheId(maximumImagePixelSize);

			CacheResult<RasterImage> res = getRasterImageCacheObject(sourceCacheId);

			if (res.ok) {
				rasterImage = res.value;

				try {
					targetCacheId = targetPage.getImageCacheId(maximumImagePixelSize);
					targetPage.setRasterImageCacheObject(targetCacheId, rasterImage, true, DocumentCacheOptions.PAGE_IMAGE);
				} finally {
					if (rasterImage != null)
						rasterImage.dispose();
				}
			}
		}
	}

	/**
	 * Returns the image of this page
	 * 
	 * @return image.
	 */
	public RasterImage getImage() {
		// Zero means the page's own resolution.
		return getImage(0);
	}

	/**
	 * Returns the image of this page using a specific resolution
	 * 
	 * @param resolution
	 *            resolution of the page to retrieve. If zero is specified, the current page resolution is used
	 * @return image.
	 */
	public RasterImage getImage(int resolution) {
		// The view redaction is applied to the returned image only. The cache write inside
		// doGetImage happens first, so the cache keeps the unredacted image.
		RasterImage image = doGetImage(resolution, true);
		internalApplyImageRedaction(image, ApplyRedactionType.VIEW);
		return image;
	}

	public void internalApplyImageRedaction(RasterImage image, ApplyRedactionType type) {
		_document.getAnnotations().internalApplyRedaction(this, image, type);
	}

	/**
	 * Negative resolutions are rejected. If the document does not support resolutions, the request
	 * is forced to 0, and 0 becomes the rounded page resolution.
	 */
	RasterImage doGetImage(int resolution, boolean useMaximumImagePixelSize) {
		if (resolution < 0)
			throw new IllegalArgumentException("resolution must be a value greater than or equal to 0");

		if (!_document.isResolutionsSupported())
			resolution = 0;

		if (resolution == 0)
			// Scale to current page resolution
			resolution = (int) (getResolution() + 0.5);

		checkDocument();

		// Callers that need full-size pixels pass false, which selects bucket 0.
		int maximumImagePixelSize = useMaximumImagePixelSize ? _document.getImages().getMaximumImagePixelSize() : 0;
		RasterImage rasterImage = null;
		String cacheId = null;

		// Try from cache, if the page resolution matches or it is not set
		if (resolution == 0 || resolution == getResolution()) {
			// Try cache
			cacheId = getImageCacheId(maximumImagePixelSize);

			CacheResult<RasterImage> cacheObject = getRasterImageCacheObject(cacheId);
			// A hit returns at once, possibly with a cached null.
			if (cacheObject.ok)
				return cacheObject.value;
		}

		// Not in cache
		if (getOriginalPageNumber() != -1) {
			// Load from the original document
			rasterImage = _document.internalGetPageOriginalImage(this, resolution, maximumImagePixelSize);
		} else {
			rasterImage = _document.internalCreatePageImage(this, resolution, maximumImagePixelSize);
		}

		// cacheId is set only when the request matched the page resolution. For example, asking
		// for 150 on a 300 page builds the image at 150 and never writes it to the cache.
		if (cacheId != null)
			setRasterImageCacheObject(cacheId, rasterImage, false, DocumentCacheOptions.PAGE_IMAGE);

		return rasterImage;
	}

	/**
	 * Sets the imagery associated with this page
	 * 
	 * @param image
	 *            Image
	 */
	public void setImage(RasterImage image) {
		// Clears all four size buckets before writing the current one, so no bucket keeps the old
		// imagery. Size, resolution, bits per pixel and the cached thumbnail are then refreshed
		// from the new image.
		checkDocument();

		_document.canModify(true, true, true);

		// Remove existing items
		if (_document.hasCache())
			deleteCacheItems(_imageCacheKeys);

		String cacheId = getImageCacheId(_document.getImages().getMaximumImagePixelSize());

		setRasterImageCacheObject(cacheId, image, true, DocumentCacheOptions.PAGE_IMAGE);
		updateInfoFromImage(image);
		updateThumbnailFromImage(image);

		// History is added only if the flag actually flips, so repeated setImage calls add one
		// item until the flag is cleared.
		setImageModified(true);
	}

	public boolean isImageModified() {
		return _values.getIsImageModified();
	}

	/**
	 * Flag setter shared by setImage; it adds a PAGE_IMAGE history item only on a real change.
	 */
	public void setImageModified(boolean value) {
		if (value != isImageModified()) {
			_values.setImageModified(value);
			getDocument().addHistoryItem(DocumentHistoryModifyType.PAGE_IMAGE, true, getPageNumber(), null);

		}
	}

	/**
	 * A null image resets the page to the document's default size, resolution and bits per pixel.
	 */
	void updateInfoFromImage(RasterImage image) {
		if (image != null) {
			_values.setSize(DocumentPages.internalGetSize(image.getImageWidth(), image.getImageHeight(), image.getXResolution(), image.getYResolution()));
			// The image's X and Y resolutions are reduced to a single page resolution, with 96
			// passed as the fallback.
			_values.setResolution(DocumentPages.internalGetResolution(image.getXResolution(), image.getYResolution(), 96));
			_values.setBitsPerPixel(image.getBitsPerPixel());
		} else {
			_values.setSize(_document.getPages().getDefaultPageSize());
			_values.setResolution(_document.getPages().getDefaultResolution());
			_values.setBitsPerPixel(_document.getImages().getDefaultBitsPerPixel());
		}
	}

	/**
	 * Same scheme as cloneImages, but for the SVG back image keys.
	 */
	private void cloneSvgBackImages(DocumentPage targetPage) {
		RasterImage rasterImage;
		String targetCacheId, sourceCacheId;

		int[] maximumImagePixelSizes = new int[] { 0, 1000, 2000, 4000 };
		for (int maximumImagePixelSize : maximumImagePixelSizes) {
			rasterImage = null;
			sourceCacheId = getSvgBackImageCacheId(maximumImagePixelSize);

			CacheResult<RasterImage> res = getRasterImageCacheObject(sourceCacheId);

			if (res.ok) {
				rasterImage = res.value;

				try {
					targetCacheId = targetPage.getSvgBackImageCacheId(maximumImagePixelSize);
					targetPage.setRasterImageCacheObject(targetCacheId, rasterImage, true, DocumentCacheOptions.PAGE_SVG_BACK_IMAGE);
				} finally {
					if (rasterImage != null)
						rasterImage.dispose();
				}
			}
		}
	}

	/**
	 * For example, cache id "p1" with a maximum of 4000 gives "p1_svgBackImage_4".
	 */
	String getSvgBackImageCacheId(int maximumImagePixelSize) {
		int cacheImageSize = getCacheImageSize(maximumImagePixelSize);
		return String.format("%s_svgBackImage_%d", _values.getCacheId(), cacheImageSize);
	}

	/**
	 * Returns the imagery generated from rendering the SVG data of this page onto the image. It is used as a background for the SVG objects.
	 * 
	 * @param backColor
	 *            background color of the image
	 * @return image.
	 */
	public RasterImage getSvgBackImage(RasterColor backColor) {
		// Uses resolution 0, meaning the page's own resolution.
		return getSvgBackImage(backColor, 0);
	}

	/**
	 * Returns the imagery generated from rendering the SVG data of this page onto the image. It is used as a background for the SVG objects.
	 * 
	 * @param resolution
	 *            resolution of the page to retrieve. If zero is specified, the current page resolution is used
	 * @return image.
	 */
	public RasterImage getSvgBackImage(RasterColor backColor, int resolution) {
		// Returns null, rather than throwing, when the document has no SVG support. A negative
		// resolution throws IllegalStateException here, where doGetImage throws
		// IllegalArgumentException.
		if (!_document.internalIsSvgSupported())
			return null;

		if (resolution < 0)
			throw new IllegalStateException("resolution must be a value greater than or equal to 0");

		if (!_document.isResolutionsSupported())
			resolution = 0;

		if (resolution == 0)
			// Scale to current page resolution
			resolution = (int) (getResolution() + 0.5);

		checkDocument();

		RasterImage rasterImage = null;
		int maximumImagePixelSize = _document.getImages().getMaximumImagePixelSize();
		String cacheId = null;

		// Try from cache, if the page resolution matches or it is not set
		boolean isWhiteColor = backColor.a() == 255 && backColor.r() == 255 && backColor.g() == 255 && backColor.b() == 255;
		// The cache key carries no color, so only an opaque white background (a, r, g and b all
		// 255) can be served from or written to the cache; any other color is rendered on every
		// call.
		if (isWhiteColor && (resolution == 0 || resolution == getResolution())) {
			// Try cache
			cacheId = getSvgBackImageCacheId(maximumImagePixelSize);
			CacheResult<RasterImage> cacheObject = getRasterImageCacheObject(cacheId);
			if (cacheObject.ok)
				return cacheObject.value;
		}

		// Not in cache

		// drop text & shapes
		CodecsLoadSvgOptions options = new CodecsLoadSvgOptions();
		// Shapes and text are dropped so the remaining SVG holds image content, which becomes the
		// background layer. getSvg applies the view redaction and caches that variant under
		// options id 12.
		options.setDropShapes(true);
		options.setDropText(true);
		SvgDocument svgDocument = getSvg(options);
		if (svgDocument != null) {
			try {
				// Without image elements nothing is rendered, rasterImage stays null, and that
				// null result can still be cached.
				boolean hasImageElements = svgDocument.hasElement(SvgElementType.IMAGE);

				if (hasImageElements) {

					internalFlatAndCalculateBounds(svgDocument);

					// The resolution was already resolved above; this repeat only matters if that
					// rounding produced 0.
					if (resolution == 0)
						// Scale to current page resolution
						resolution = (int) (getResolution() + 0.5);

					LeadSizeD pageSize = getSize();
					LeadSize size = new LeadSize(LEADDocument.documentToPixels(resolution, pageSize.getWidth()),
							LEADDocument.documentToPixels(resolution, pageSize.getHeight()));

					// For example, a 3001 x 4000 pixel page with a scale of 2 renders at 1501 x
					// 2000; each side is divided by the scale, rounded half up and kept at least
					// 1.
					double imageScale = DocumentImages.internalGetImageScale(size, maximumImagePixelSize);
					if (imageScale != 1) {
						size.setWidth(Math.max(1, (int) (size.getWidth() / imageScale + 0.5)));
						size.setHeight(Math.max(1, (int) (size.getHeight() / imageScale + 0.5)));
					}

					// The filter keeps IMAGE nodes only, so even elements that survived the drop
					// options are not painted.
					SvgFilterElementsCallback filterElementsCallback = new SvgFilterElementsCallback() {

						@Override
						public boolean onFilter(SvgDocument callbackSvgDocument, SvgNodeHandle node, Object userData) {
							if (node != null && node.getElementType() == SvgElementType.IMAGE)
								return true;
							else
								return false;
						}
					};

					svgDocument.setFilterElementsCallback(filterElementsCallback, null);

					// Render SVG to Image
					rasterImage = DocumentImages.internalSvgToRasterImage(svgDocument, backColor, resolution, size);
				}
			} finally {
				// The SVG is disposed whether or not rendering succeeds; only the raster result
				// leaves this method.
				svgDocument.dispose();
			}
		}

		if (cacheId != null)
			setRasterImageCacheObject(cacheId, rasterImage, false, DocumentCacheOptions.PAGE_SVG_BACK_IMAGE);

		return rasterImage;
	}

	/**
	 * Replaces every back image bucket with the given image under the current bucket. Unlike
	 * setImage, it leaves the page size, resolution and thumbnail unchanged.
	 */
	public void setSvgBackImage(RasterImage image) {
		checkDocument();

		_document.canModify(true, true, true);

		// Remove existing items
		if (_document.hasCache())
			deleteCacheItems(_svgBackImageCacheKeys);

		String cacheId = getSvgBackImageCacheId(_document.getImages().getMaximumImagePixelSize());

		setRasterImageCacheObject(cacheId, image, true, DocumentCacheOptions.PAGE_SVG_BACK_IMAGE);

		setSvgBackImageModified(true);
	}

	public boolean isSvgBackImageModified() {
		return _values.getIsSvgBackImageModified();
	}

	public void setSvgBackImageModified(boolean value) {
		// Adds a PAGE_SVG_BACK_IMAGE history item only when the flag actually changes.
		if (value != isSvgBackImageModified()) {
			_values.setSvgBackImageModified(value);
			getDocument().addHistoryItem(DocumentHistoryModifyType.PAGE_SVG_BACK_IMAGE, true, getPageNumber(), null);
		}
	}

	// Thumbnail
	String getThumbnailImageCacheId() {
		// The thumbnail has a single key with no size bucket, so a change of thumbnail size is
		// handled by validating the cached image when it is read.
		return _values.getCacheId() + "_thumbnailImage";
	}

	/**
	 * Copies the cached thumbnail if one exists and disposes the loaded copy after the target has
	 * stored its own.
	 */
	private void cloneThumbnail(DocumentPage targetPage) {
		RasterImage thumbnailImage = null;
		String targetCacheId, sourceCacheId;

		sourceCacheId = getThumbnailImageCacheId();
		CacheResult<RasterImage> res = getRasterImageCacheObject(sourceCacheId);

		if (res.ok) {
			thumbnailImage = res.value;

			try {
				targetCacheId = targetPage.getThumbnailImageCacheId();

				targetPage.setRasterImageCacheObject(targetCacheId, thumbnailImage, true, DocumentCacheOptions.PAGE_THUMBNAIL_IMAGE);
			} finally {
				if (thumbnailImage != null)
					thumbnailImage.dispose();
			}
		}
	}

	public RasterImage getThumbnailImage() {
		// Public access always allows writing the thumbnail back to the cache.
		return internalGetThumbnailImage(true);
	}

	/**
	 * Redaction is applied to the returned thumbnail after it is fetched or built.
	 */
	RasterImage internalGetThumbnailImage(boolean updateCache) {
		RasterImage thumbnailImage = privateGetThumbnailImage(updateCache);
		internalApplyImageRedaction(thumbnailImage, ApplyRedactionType.VIEW);
		return thumbnailImage;
	}

	/**
	 * A cached thumbnail is reused when one side equals the requested size and the other side fits
	 * inside it. For a 128 x 128 request, a cached 128 x 96 is kept, while 100 x 75 is disposed
	 * and its cache entry deleted. A cached null is returned as null.
	 */
	private RasterImage privateGetThumbnailImage(boolean updateCache) {
		checkDocument();

		RasterImage thumbnailImage = null;

		LeadSize thumbnailPixelSize = _document.getImages().getThumbnailPixelSize();

		String cacheId = getThumbnailImageCacheId();
		CacheResult<RasterImage> cacheObject = getRasterImageCacheObject(cacheId);
		if (cacheObject.ok) {
			thumbnailImage = cacheObject.value;
			if (thumbnailImage == null)
				return thumbnailImage;
			else if ((thumbnailImage.getImageWidth() == thumbnailPixelSize.getWidth() && thumbnailImage.getImageHeight() <= thumbnailPixelSize.getHeight())
					|| (thumbnailImage.getImageHeight() == thumbnailPixelSize.getHeight() && thumbnailImage.getImageWidth() <= thumbnailPixelSize
							.getWidth())) {
				// Optimization, use the cached value instead of the requested thumbnailPixelSize
				return thumbnailImage;
			} else {
				thumbnailImage.dispose();
				thumbnailImage = null;

				// Have to remove the cache thumbnail since it is not our required size
				_document.getCache().deleteItem(cacheId, _document.getDocumentId());
			}
		}

		// Not in cache
		if (getOriginalPageNumber() != -1) {
			// Load from the original document
			thumbnailImage = _document.internalGetPageOriginalThumbnailImage(this, thumbnailPixelSize);
			if (thumbnailImage != null) {
				// Thumbnails from the original document are stamped with a resolution of 96 on
				// both axes.
				thumbnailImage.setXResolution(96);
				thumbnailImage.setYResolution(96);
			}

			// updateCache false lets callers read the thumbnail without storing it; it affects
			// only this original-page branch.
			if (updateCache)
				setRasterImageCacheObject(cacheId, thumbnailImage, false, DocumentCacheOptions.PAGE_THUMBNAIL_IMAGE);

			return thumbnailImage;
		}

		// Build from the page's cache
		RasterImage rasterImage = getImage();

		RasterImage thumbnail = DocumentImages.createThumbnail(rasterImage, getSize(), getResolution(), thumbnailPixelSize);
		rasterImage.dispose();
		return thumbnail;
	}

	private void updateThumbnailFromImage(RasterImage image) {
		// Built from the new image using the page size and resolution that updateInfoFromImage has
		// just set; the local thumbnail is disposed after the cache has made its own copy or file.
		RasterImage thumbnailImage = DocumentImages.createThumbnail(image, getSize(), getResolution(), _document.getImages().getThumbnailPixelSize());

		String cacheId = getThumbnailImageCacheId();
		setRasterImageCacheObject(cacheId, thumbnailImage, true, DocumentCacheOptions.PAGE_THUMBNAIL_IMAGE);
		thumbnailImage.dispose();
	}

	// Text
	String getTextCacheId() {
		// The key includes the perspective, so each orientation has its own text entry: TOP_LEFT
		// uses "p1_text", and any other perspective appends "_" and its numeric value.
		String value = _values.getCacheId() + "_text";

		RasterViewPerspective viewPerspective = getViewPerspective();
		if (viewPerspective != RasterViewPerspective.TOP_LEFT)
			value = value + "_" + viewPerspective.getValue();
		return value;
	}

	/**
	 * Clone is requested on read and write so the source and target caches never share the same
	 * character array instance.
	 */
	private void cloneText(DocumentPage targetPage) {
		DocumentCharacter[] characters = null;
		String sourceCacheId, targetCacheId;

		sourceCacheId = getTextCacheId();

		CacheResult<DocumentCharacter[]> res = getCacheObject(sourceCacheId, DocumentCharacter[].class, true);

		if (res.ok) {
			characters = res.value;

			targetCacheId = targetPage.getTextCacheId();

			targetPage.setCacheObject(targetCacheId, characters, DocumentCharacter[].class, true, DocumentCacheOptions.PAGE_TEXT, true);
		}
	}

	/**
	 * Returns the page text
	 * 
	 * @return Text
	 */
	public DocumentPageText getText() {
		return getText(LeadRectD.getEmpty());
	}

	/**
	 * Returns the page text only inside a clipping rectangle
	 * 
	 * @param clip
	 *            clipping rectangle
	 * @return Text
	 */
	public DocumentPageText getText(LeadRectD clip) {
		// On a hit, the cached array is copied into a list, clipped if needed, redacted and
		// returned; a cached null returns null.
		checkDocument();

		DocumentPageText text = null;
		String cacheId = getTextCacheId();

		CacheResult<DocumentCharacter[]> cacheObject = getCacheObject(cacheId, DocumentCharacter[].class, true);
		if (cacheObject.ok) {
			if (cacheObject.value != null) {
				List<DocumentCharacter> list = new ArrayList<DocumentCharacter>();
				for (DocumentCharacter character : cacheObject.value)
					list.add(character);
				text = new DocumentPageText(list);
			}

			// Clipping is applied to the object built from the cache, so the cached array itself
			// stays whole.
			if (text != null && !clip.isEmpty())
				text = text.clipText(clip);

			_document.getAnnotations().internalApplyRedaction(this, text, ApplyRedactionType.VIEW);
			return text;
		}

		// Not in cache
		if (getOriginalPageNumber() != -1) {
			// Load from the original document
			text = _document.getPageOriginalText(this, clip);
		} else
			text = _document.internalCreatePageText(this);

		// The result is cached only when the request had no clip or the text reports that it came
		// from SVG; other clipped results are returned but not stored.
		if (clip.isEmpty() || (text != null && text.isFromSvg())) {
			DocumentCharacter[] characters;
			if (text != null) {
				List<DocumentCharacter> list = text.getCharacters();
				characters = new DocumentCharacter[list.size()];
				// The list is copied into an array, which is the form stored in the cache; a null
				// text is cached as a null array.
				list.toArray(characters);
			} else
				characters = null;

			setCacheObject(cacheId, characters, DocumentCharacter[].class, false, DocumentCacheOptions.PAGE_TEXT, true);
		}

		// Clipping happens after the cache write, so the stored entry keeps the page's full text.
		if (!clip.isEmpty() && text != null)
			text = text.clipText(clip);

		_document.getAnnotations().internalApplyRedaction(this, text, ApplyRedactionType.VIEW);

		return text;
	}

	/**
	 * Sets the page text
	 * 
	 * @param text
	 *            text
	 */
	public void setText(DocumentPageText text) {
		// A null text is stored as an empty array rather than null, so later reads return empty
		// text instead of regenerating it. The entry goes under the current perspective's key
		// only.
		checkDocument();

		_document.canModify(true, true, true);

		String cacheId = getTextCacheId();
		DocumentCharacter[] characters;
		if (text != null) {
			List<DocumentCharacter> list = text.getCharacters();
			characters = new DocumentCharacter[list.size()];
			list.toArray(characters);
		} else
			characters = new DocumentCharacter[0];

		setCacheObject(cacheId, characters, DocumentCharacter[].class, true, DocumentCacheOptions.PAGE_TEXT, true);

		setTextModified(true);
	}

	public boolean isTextModified() {
		return _values.getIsTextModified();
	}

	public void setTextModified(boolean value) {
		// Adds a PAGE_TEXT history item only when the flag actually changes.
		if (value != isTextModified()) {
			_values.setTextModified(value);
			getDocument().addHistoryItem(DocumentHistoryModifyType.PAGE_TEXT, true, getPageNumber(), null);
		}
	}

	/**
	 * Any failure while deleting is ignored, because the cached text only needs to be gone; the
	 * links are cleared whether or not the document has a cache.
	 */
	private void deleteTextAndLinksFromCache() {
		String cacheId = getTextCacheId();

		if (_document.hasCache()) {
			try {
				deleteCacheItem(cacheId);
			} catch (Throwable t) {
			}
		}

		_values.setLinks(null);
	}

	public boolean isSvgSupported() {
		return getDocument().internalIsSvgSupported();
	}

	/**
	 * For CONVERSION and VIEW, raster is preferred only when that mode is APPLY_THEN_RASTERIZE and
	 * the page has redaction objects. Any other type falls back to whether SVG is unsupported.
	 */
	public boolean internalIsRasterPreferred(ApplyRedactionType type) {
		switch (type) {
		case CONVERSION:
			return (getDocument().getAnnotations().getRedactionOptions().getConvertOptions().getMode() == DocumentRedactionMode.APPLY_THEN_RASTERIZE
					&& DocumentRedactionHelper.hasRedactionObjects(this));
		case VIEW:
			return (getDocument().getAnnotations().getRedactionOptions().getViewOptions().getMode() == DocumentRedactionMode.APPLY_THEN_RASTERIZE && DocumentRedactionHelper
					.hasRedactionObjects(this));
		default:
			return !isSvgSupported();
		}
	}

	/**
	 * Indicates whether the SVG version of the page is preferred for viewing over the raster image version.
	 * 
	 * @return True if Preferred, otherwise False.
	 */
	public boolean isSvgViewingPreferred() {
		// If redaction is Apply then rasterize, we should be rasterized if there
		// redaction objects
		if (internalIsRasterPreferred(ApplyRedactionType.VIEW))
			return false;

		if (!isSvgSupported())
			return false;

		// Tri-state value: 0 defers to the document's own rule, 1 means preferred, and any other
		// value means not preferred.
		int value = internalGetValues().getIsSvgViewingPreferred();
		if (value == 0)
			return getDocument().isPageSvgViewingPreferred(this);

		return value == 1;
	}

	/**
	 * Indicates whether the SVG version of the page is preferred to convert to another format over the raster image version.
	 * 
	 * @return True if preferred, Otherwise False.
	 */
	public boolean isSvgConversionPreferred() {
		// If redaction is Apply then rasterize, we should be rasterized if there
		// redaction objects
		if (internalIsRasterPreferred(ApplyRedactionType.CONVERSION))
			return false;

		// Same tri-state rule as viewing, but without the isSvgSupported check.
		int value = internalGetValues().getIsSvgConversionPreferred();
		if (value == 0)
			return getDocument().isPageSvgConversionPreferred(this);

		return value == 1;
	}

	public void internalSetSvgPreferred(int isSvgViewingPreferred, int isSvgConversionPreferred) {
		internalGetValues().setIsSvgViewingPreferred(isSvgViewingPreferred);
		internalGetValues().setIsSvgConversionPreferred(isSvgConversionPreferred);
	}

	// SVG
	private static int getSvgOptionsId(CodecsLoadSvgOptions loadSvgOptions) {
		// Builds a bitmask: forConversion adds 1, dropImages 2, dropText 4 and dropShapes 8, so
		// ids run from 0 to 15 and null options give 0. getSvgBackImage's options (drop text and
		// shapes) give 12.
		int id = 0;

		if (loadSvgOptions != null) {
			if (loadSvgOptions.getForConversion())
				id |= 1;
			if (loadSvgOptions.getDropImages())
				id |= 2;
			if (loadSvgOptions.getDropText())
				id |= 4;
			if (loadSvgOptions.getDropShapes())
				id |= 8;
		}

		return id;
	}

	private String getSvgCacheId(int maximumImagePixelSize, int options) {
		int cacheImageSize = getCacheImageSize(maximumImagePixelSize);
		// The options id is formatted with %s, which prints it in decimal: "p1_svg_12_4" for
		// options 12 in bucket 4.
		return String.format("%s_svg_%s_%d", _values.getCacheId(), options, cacheImageSize);
	}

	/**
	 * Probes all 4 size representatives x 16 option ids = 64 possible keys and copies only those
	 * that exist.
	 */
	private void cloneSvgs(DocumentPage targetPage) {
		SvgDocument svg;
		String targetCacheId, sourceCacheId;
		int[] maximumImagePixelSizes = new int[] { 0, 1000, 2000, 4000 };
		for (int maximumImagePixelSize : maximumImagePixelSizes) {
			for (int options = 0; options <= 0xF; options++) {
				svg = null;
				sourceCacheId = getSvgCacheId(maximumImagePixelSize, options);

				CacheResult<SvgDocument> res = getSvgDocumentCacheObject(sourceCacheId);
				if (res.ok) {
					svg = res.value;
					try {
						targetCacheId = targetPage.getSvgCacheId(maximumImagePixelSize, options);
						targetPage.setSvgDocumentCacheObject(targetCacheId, svg, true, DocumentCacheOptions.PAGE_SVG);
					} finally {
						if (svg != null)
							svg.dispose();
					}
				}

			}
		}
	}

	/**
	 * Ignores the maximum pixel size (bucket 0) and applies no redaction.
	 */
	public SvgDocument internalGetSvgOriginalSize(CodecsLoadSvgOptions options) {
		return doGetSvg(options, false);
	}

	/**
	 * Takes the full-size SVG, merges OCR results for its embedded images using the document's
	 * text, and then applies the view redaction.
	 */
	public SvgDocument internalGetSvgWithOCRData() {
		SvgDocument svg = doGetSvg(null, false);
		DocumentImages.ocrEmbededImagesAndMerge(getDocument().getText(), this, svg);
		internalApplySvgRedaction(svg, ApplyRedactionType.VIEW);
		return svg;
	}

	/**
	 * Returns the vector data of this page
	 * 
	 * @param options
	 *            Specifies loading options
	 * 
	 * @return SvgDocument
	 */
	public SvgDocument getSvg(CodecsLoadSvgOptions options) {
		// As with getImage, doGetSvg has already cached the unredacted SVG, and redaction changes
		// only the returned object.
		SvgDocument svg = doGetSvg(options, true);
		internalApplySvgRedaction(svg, ApplyRedactionType.VIEW);
		return svg;
	}

	public void internalApplySvgRedaction(SvgDocument svg, ApplyRedactionType type) {
		_document.getAnnotations().internalApplyRedaction(this, svg, type);
	}

	/**
	 * Returns null when SVG is unsupported. Null options are replaced by defaults, so they share
	 * options id 0.
	 */
	private SvgDocument doGetSvg(CodecsLoadSvgOptions options, boolean useMaximumImagePixelSize) {
		checkDocument();

		if (!_document.internalIsSvgSupported())
			return null;

		int maximumImagePixelSize = useMaximumImagePixelSize ? _document.getImages().getMaximumImagePixelSize() : 0;

		if (options == null)
			options = new CodecsLoadSvgOptions();

		// Try cache
		int optionsId = getSvgOptionsId(options);
		String cacheId = getSvgCacheId(maximumImagePixelSize, optionsId);
		CacheResult<SvgDocument> cacheObject = getSvgDocumentCacheObject(cacheId);
		if (cacheObject.ok)
			return cacheObject.value;

		SvgDocument svg = null;

		// Not in cache
		if (getOriginalPageNumber() != -1) {
			// Load from the original document
			svg = _document.internalGetPageOriginalSvg(this, options);

			// Scale document
			internalScaleSvg(svg, maximumImagePixelSize);
		} else {
			// Pages without an original page are generated by the document at the requested
			// maximum size, so no extra scaling is applied here.
			svg = _document.internalCreatePageSvg(this, maximumImagePixelSize);
		}

		boolean unembedSvgImages = _document.getImages().getUnembedSvgImages();

		// Images are unembedded before caching, so the cached and returned SVG both hold the
		// unembedded form.
		if (svg != null && unembedSvgImages)
			// Unembed images if needed
			_document.getImages().unembedImages(svg);

		// cacheId is always set by this point; the entry is written only if the PAGE_SVG option
		// allows it.
		if (cacheId != null)
			setSvgDocumentCacheObject(cacheId, svg, false, DocumentCacheOptions.PAGE_SVG);

		return svg;
	}

	/**
	 * Sets the vector data of this page
	 * 
	 * @param svg
	 * @param options
	 *            Specifies loading options
	 */
	public void setSvg(SvgDocument svg, CodecsLoadSvgOptions options) {
		// Unlike the getters, this throws when SVG is unsupported. All 64 SVG entries are removed
		// before the new one is stored under the current bucket and options id.
		checkDocument();

		if (!_document.internalIsSvgSupported())
			throw new RasterException(RasterExceptionCode.FEATURE_NOT_SUPPORTED);

		_document.canModify(true, true, true);

		// Remove existing items
		if (_document.hasCache())
			deleteCacheItems(_svgCacheKeys);

		int optionsId = getSvgOptionsId(options);

		boolean unembedSvgImages = _document.getImages().getUnembedSvgImages();

		SvgDocument svgToSave = svg;
		try {
			// Unembedding works on a clone so the caller's SVG is never changed; the finally block
			// disposes only that clone and never the caller's object.
			if (svg != null && unembedSvgImages && svg.hasElement(SvgElementType.IMAGE)) {
				svgToSave = svg.clone();
				_document.getImages().unembedImages(svgToSave);
			}

			String cacheId = getSvgCacheId(_document.getImages().getMaximumImagePixelSize(), optionsId);
			setSvgDocumentCacheObject(cacheId, svgToSave, true, DocumentCacheOptions.PAGE_SVG);

			setSvgModified(true);
		} finally {
			if (svgToSave != null && svgToSave != svg)
				svgToSave.dispose();
		}
	}

	public boolean isSvgModified() {
		return _values.getIsSvgModified();
	}

	public void setSvgModified(boolean value) {
		// Adds a PAGE_SVG history item only when the flag actually changes.
		if (value != isSvgModified()) {
			_values.setSvgModified(value);
			getDocument().addHistoryItem(DocumentHistoryModifyType.PAGE_SVG, true, getPageNumber(), null);
		}
	}

	// Annotations
	String getAnnotationsCacheId() {
		// Annotations are cached as serialized text under this single key.
		return _values.getCacheId() + "_annotations";
	}

	public boolean isAnnotationsModified() {
		return _values.getIsAnnotationsModified();
	}

	public void setAnnotationsModified(boolean value) {
		if (value != isAnnotationsModified()) {
			_values.setAnnotationsModified(value);
			// Adds a PAGE_ANNOTATIONS history item only when the flag actually changes.
			getDocument().addHistoryItem(DocumentHistoryModifyType.PAGE_ANNOTATIONS, true, getPageNumber(), null);
		}
	}

	public boolean hasEmbeddedAnnotations() {
		return _values.getHasEmbeddedAnnotations();
	}

	public void setHasEmbeddedAnnotations(boolean value) {
		_values.setHasEmbeddedAnnotations(value);
	}

	// Used when the document does not have a cache
	private transient AnnContainer _noCacheContainer = null;

	/**
	 * Reads only the cache: it does not fall back to the in-memory container or the original
	 * document, and it returns null when there is no cache, no entry, or a stored null.
	 */
	AnnContainer getCachedContainer() {

		AnnContainer container = null;
		String cacheId;

		cacheId = getAnnotationsCacheId();
		boolean hasCache = _document.hasCache();
		if (hasCache) {
			CacheResult<String> cacheObject = getCacheObject(cacheId, String.class, false);

			if (cacheObject.ok) {
				if (cacheObject.value != null)
					container = new AnnCodecs().load(cacheObject.value, 1);

				if (container != null)
					container.setPageNumber(getPageNumber());
			}
		}

		return container;
	}

	/**
	 * The serialized string is copied as it is; strings are immutable, so no clone is needed.
	 */
	private void cloneAnnotations(DocumentPage targetPage) {
		String containerAsString = null;
		String targetCacheId, sourceCacheId;

		sourceCacheId = getAnnotationsCacheId();

		CacheResult<String> res = getCacheObject(sourceCacheId, String.class, false);
		if (res.ok) {
			containerAsString = res.value;
			targetCacheId = targetPage.getAnnotationsCacheId();

			targetPage.setCacheObject(targetCacheId, containerAsString, String.class, true, DocumentCacheOptions.PAGE_ANNOTATIONS, false);
		}
	}

	/**
	 * Sources in order: the cache string, or the in-memory container when there is no cache; then
	 * the original document, whose errors are ignored; then an empty container when createEmpty is
	 * true. A newly obtained container is saved to the cache or kept in memory. With type NONE and
	 * no cache, the caller receives the page's own container instance.
	 */
	public AnnContainer internalGetAnnotations(boolean createEmpty, ApplyRedactionType type) {
		checkDocument();

		AnnContainer container = null;
		String cacheId;

		cacheId = getAnnotationsCacheId();

		boolean hasCache = _document.hasCache();
		if (hasCache) {
			CacheResult<String> cacheObject = getCacheObject(cacheId, String.class, false);

			if (cacheObject.ok) {
				if (cacheObject.value != null)
					container = new AnnCodecs().load(cacheObject.value, 1);

				if (container != null)
					container.setPageNumber(getPageNumber());
			}
		} else if (_noCacheContainer != null)
			container = _noCacheContainer;

		if (container == null) {
			if (getOriginalPageNumber() != -1) {
				try {
					// Load from the original document
					container = _document.internalGetPageOriginalAnnotations(this);
				} catch (Throwable t) {
				}
			}

			if (container == null && createEmpty)
				container = DocumentAnnotations.createEmptyContainer(this);

			if (container != null)
				container.setPageNumber(getPageNumber());

			if (hasCache) {

				if (container != null) {
					// Saved as page 1 to match the page number used when the cache string is
					// loaded back.
					String containerAsString = new AnnCodecs().save(container, AnnFormat.ANNOTATIONS, null, 1);
					setCacheObject(cacheId, containerAsString, String.class, false, DocumentCacheOptions.PAGE_ANNOTATIONS, false);
				}
			} else
				_noCacheContainer = container;
		}

		// The redaction removes objects: from a copy, not from the page's own container (kept without a cache)
		if (type != ApplyRedactionType.NONE && container != null)
			container = new AnnCodecs().load(new AnnCodecs().save(container, AnnFormat.ANNOTATIONS, null, 0), container.getPageNumber());

		// View and conversion redaction act on the copy made above; with type NONE the container
		// is returned unchanged.
		if (type == ApplyRedactionType.VIEW)
			DocumentRedactionHelper.applyViewRedaction(_document.getAnnotations(), container);
		else if (type == ApplyRedactionType.CONVERSION)
			DocumentRedactionHelper.applyConvertRedaction(_document.getAnnotations(), container);

		return container;
	}

	/**
	 * Public reads always get a copy with the view redaction applied, never the stored container.
	 */
	public AnnContainer getAnnotations(boolean createEmpty) {
		return internalGetAnnotations(createEmpty, ApplyRedactionType.VIEW);
	}

	/**
	 * The document's annotation collection is updated first, then the container is stored and the
	 * modified flag raised.
	 */
	public void setAnnotations(AnnContainer container) {
		_document.getAnnotations().update(new AnnContainer[] { container });
		internalSetAnnotations(container, true);
	}

	void internalSetAnnotationsWithoutHistory(AnnContainer container) {
		internalSetAnnotations(container, true);
	}

	/**
	 * With a cache, the container is serialized and force-written, and a null container deletes
	 * the entry. Without a cache the reference itself is kept. updateModified controls both the
	 * permission check and the modified flag.
	 */
	void internalSetAnnotations(AnnContainer container, boolean updateModified) {
		checkDocument();

		if (updateModified)
			_document.canModify(true, false);

		if (_document.hasCache()) {
			String cacheId = getAnnotationsCacheId();
			if (container != null) {
				String containerAsString = new AnnCodecs().save(container, AnnFormat.ANNOTATIONS, null, 1);
				setCacheObject(cacheId, containerAsString, String.class, true, DocumentCacheOptions.PAGE_ANNOTATIONS, false);
			} else {
				deleteCacheItem(cacheId);
			}
		} else
			_noCacheContainer = container;

		if (updateModified) {
			setAnnotationsModified(true);
		}
	}

	/**
	 * Indicates if the document page links such as hotspots are modified
	 */
	public boolean isLinksModified() {
		return _values.getIsLinksModified();
	}

	/**
	 * Adds a PAGE_LINKS history item only when the flag actually changes.
	 */
	public void setLinkedModified(boolean value) {
		if (value != isLinksModified()) {
			_values.setLinksModified(value);
			getDocument().addHistoryItem(DocumentHistoryModifyType.PAGE_LINKS, true, getPageNumber(), null);
		}
	}

	public boolean isFormFieldsModified() {
		return _values.getIsFormFieldsModified();
	}

	public void setFormFieldsModified(boolean value) {
		// Adds a PAGE_FORM_FIELDS history item only when the flag actually changes.
		if (value != isFormFieldsModified()) {
			_values.setFormFieldsModified(value);
			getDocument().addHistoryItem(DocumentHistoryModifyType.PAGE_FORM_FIELDS, true, getPageNumber(), null);
		}

	}

	/**
	 * Returns the links such as hotspots on this page
	 * 
	 * @return array of DocumentLink
	 */
	public DocumentLink[] getLinks() {
		checkDocument();
		// Returns the stored array itself, which is null after a perspective change until links
		// are set or merged again.
		return _values.getLinks();
	}

	/**
	 * Existing links come first, then each incoming link unless one with the same value and the
	 * same bounds text is already present. Because the list grows as it goes, duplicates inside
	 * the incoming list are dropped too. No modified flag or history is touched.
	 */
	public void internalMergeLinks(List<DocumentLink> links) {
		if (links == null || links.size() == 0)
			return;

		List<DocumentLink> newLinks = new ArrayList<DocumentLink>();
		if (_values.getLinks() != null) {
			DocumentLink[] valueLinks = _values.getLinks();
			for (DocumentLink valueLink : valueLinks)
				newLinks.add(valueLink);
		}

		// A link found again (same value and bounds) is not added twice
		for (DocumentLink link : links) {
			boolean found = false;
			for (DocumentLink newLink : newLinks)
				found |= InternalTools.stringCompare(newLink.getValue(), link.getValue()) && newLink.getBounds().toString().equals(link.getBounds().toString());
			if (!found)
				newLinks.add(link);
		}

		_values.setLinks(newLinks.toArray(new DocumentLink[newLinks.size()]));
	}

	/**
	 * Sets the links such as hotspots on this page
	 * 
	 * @param links
	 *            array of DocumentLink
	 */
	public void setLinks(DocumentLink[] links) {
		checkDocument();

		_document.canModify(true, true, true);

		// The flag is set directly on the values, so unlike setLinkedModified no history item is
		// added.
		_values.setLinks(links);

		_values.setLinksModified(true);
	}

	/**
	 * Returns the FormFields on this page
	 * 
	 * @return DocumentFormFieldsContainer
	 */
	public DocumentFormFieldsContainer getFormFields() {
		// Returns a clone, or null when the page has no form fields, so edits to the result do not
		// reach the page.
		checkDocument();

		DocumentFormFieldsContainer container = null;

		if (_values.getFormFieldsContainer() != null)
			container = _values.getFormFieldsContainer().clone();

		return container;
	}

	/**
	 * The container is created on first use and numbered with this page. Fields already present by
	 * equals are skipped, and nothing marks the page modified.
	 */
	public void internalMergeFormFields(List<DocumentFormField> formFields) {
		if (formFields == null || formFields.size() == 0)
			return;

		if (_values.getFormFieldsContainer() == null) {
			_values.setFormFieldsContainer(new DocumentFormFieldsContainer());
			_values.getFormFieldsContainer().setPageNumber(getPageNumber());
		}

		for (DocumentFormField field : formFields) {
			if (!_values.getFormFieldsContainer().getChildren().contains(field)) {
				_values.getFormFieldsContainer().getChildren().add(field);
			}
		}
	}

	/**
	 * Sets the form fields for this page
	 * 
	 * @param container
	 */
	public void setFormFields(DocumentFormFieldsContainer container) {
		// Existing fields are cleared and dropped, and a clone of the new container is stored. The
		// modified flag is raised when either an old or a new container exists; with neither, only
		// the cache status changes.
		checkDocument();

		_document.canModify(true, false, true);

		if (_values.getFormFieldsContainer() != null) {
			_values.getFormFieldsContainer().getChildren().clear();
			_values.setFormFieldsContainer(null);

			_values.setFormFieldsModified(true);
		}

		if (container != null) {
			_values.setFormFieldsContainer(container.clone());

			_values.setFormFieldsModified(true);
		}

		getDocument().setCacheStatus(DocumentCacheStatus.NOT_SYNCED);
	}

	/**
	 * Analyze the pixel information in an image to locate any barcodes within and returns the array of found barcodes
	 */
	public BarcodeData[] readBarcodes(LeadRectD bounds, int maximumBarcodes, BarcodeSymbology[] symbologies) {
		// Returns an empty array when no barcode engine is configured. Empty bounds become an
		// empty pixel rectangle for the reader, and other bounds are converted to pixels at the
		// page resolution.
		checkDocument();

		LEADDocument document = getDocument();

		BarcodeEngine barcodeEngine = document.getBarcodes().getBarcodeEngine();
		if (barcodeEngine == null)
			return new BarcodeData[0];

		// Convert the search bounds to pixels
		LeadRect searchBounds = LeadRect.getEmpty();
		if (!bounds.isEmpty()) {
			searchBounds = rectToPixels(bounds);
		}

		RasterImage rasterImage = null;
		BarcodeData[] barcodes = null;

		try {

			// Disable auto-fixing the image resolution while loading the image
			boolean isAutoFixImageResolution = document.getRasterCodecs().getOptions().getLoad().getAutoFixImageResolution();
			// The document is locked only while the shared codecs option is turned off, and the
			// finally block restores it and unlocks even if loading fails.
			if (isAutoFixImageResolution) {
				document.lock();
				document.getRasterCodecs().getOptions().getLoad().setAutoFixImageResolution(false);
			}
			try {
				// Loads at the page resolution with no maximum-size scaling, so the pixel
				// coordinates match rectToPixels; the image skips view redaction.
				rasterImage = doGetImage(0, false);
			} finally {
				if (isAutoFixImageResolution) {
					document.getRasterCodecs().getOptions().getLoad().setAutoFixImageResolution(true);
					document.unlock();
				}
			}
			// The image is disposed in the outer finally whether or not reading succeeds.
			barcodes = barcodeEngine.getReader().readBarcodes(rasterImage, searchBounds, maximumBarcodes, symbologies);
		} finally {
			if (rasterImage != null)
				rasterImage.dispose();
		}

		if (barcodes != null) {
			// Barcode bounds come back in pixels and are converted to document units before being
			// stored back on each result.
			for (BarcodeData barcode : barcodes) {
				// convert coordinates to document units
				barcode.setBounds(rectToDocument(barcode.getBounds()).toLeadRect());

			}
		}

		return barcodes;
	}

	/**
	 * Each step runs only if it has not already been done, so repeated calls are cheap; the order
	 * is flatten, then render-optimize, then calculate bounds.
	 */
	public static void internalFlatAndCalculateBounds(SvgDocument document) {

		if (document == null)
			return;

		if (!document.isFlat())
			document.flat(null);

		if (!document.isRenderOptimized())
			document.beginRenderOptimize();

		if (!document.getBounds().isValid())
			document.calculateBounds(false);
	}

	public InternalPageValues internalGetValues() {
		// Returns the live values object, not a copy.
		return _values;
	}

	/**
	 * This is the page's serialized state, exposed under the name "values" to Jackson, Gson and
	 * JAXB.
	 */
	@JsonProperty("values")
	@SerializedName("values")
	@XmlElement(name = "values")
	private InternalPageValues _values;

	InternalPageValues internalCreateValues(int originalPageNumber, String cacheId) {
		// Builds a fresh values object from the given original page number and cache id.
		return new InternalPageValues(originalPageNumber, cacheId);
	}

	/**
	 * Scales the SVG according to the maximum image pixel size
	 */
	public void internalScaleSvg(SvgDocument svg, int maximumImagePixelSize) {

		// Computes the page size in pixels at the page resolution and resizes by the inverse of
		// the image scale; a scale of 2 resizes by 0.5, and a scale of 1 leaves the size alone.
		// optimizeView runs whenever the document supports for-conversion SVG.
		if (svg == null)
			return;

		internalFlatAndCalculateBounds(svg);

		LeadSizeD pageSize = getSize();
		double resolution = getResolution();

		LeadSize size = LeadSize.create(LEADDocument.documentToPixels(resolution, pageSize.getWidth()), LEADDocument.documentToPixels(resolution,
				pageSize.getHeight()));

		double imageScale = DocumentImages.internalGetImageScale(size, maximumImagePixelSize);
		if (imageScale != 1)
			// Scale document
			svg.resize(1 / imageScale);

		if (_document.internalGetForConversionSvgSupported())
			svg.optimizeView();
	}
}
