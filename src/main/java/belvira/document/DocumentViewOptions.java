package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.LeadPointD;

/**
 * Jackson reads and writes the fields directly and ignores every getter and setter, so the wire
 * names come from the field annotations and renaming an accessor changes nothing in the output.
 */
@JsonAutoDetect(fieldVisibility=Visibility.ANY, creatorVisibility=Visibility.NONE, getterVisibility=Visibility.NONE, isGetterVisibility=Visibility.NONE, setterVisibility=Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentViewOptions implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**** Properties ****/
	
	/**
	 * Document view layout.
	 *
	 */
	@SerializedName(value="viewLayout")
	@JsonProperty(value="viewLayout")
	@XmlElement(name="viewLayout")
	private int _viewLayout = DocumentViewLayout.VERTICAL.getValue();
	
	/**
	 * Document view layout.
	 *
	 */
	public DocumentViewLayout getViewLayout() {
		// The layout is kept as its int value, so JSON, XML and Java serialization carry a number;
		// this maps it back through DocumentViewLayout.forValue.
		return DocumentViewLayout.forValue(_viewLayout);
	}

	public void setViewLayout(DocumentViewLayout value) {
		// A null value throws NullPointerException here, as in the other enum setters of this
		// class.
		_viewLayout = value.getValue();
	}
		
	/**
	 * Stored as an int like the view layout; the getter and setter convert to and from
	 * DocumentViewAnnotationsUserMode.
	 */
	@SerializedName(value="annotationsUserMode")
	@JsonProperty(value="annotationsUserMode")
	@XmlElement(name="annotationsUserMode")
	private int _annotationsUserMode = DocumentViewAnnotationsUserMode.DESIGN.getValue();
	
	/**
	 * The current document view annotation user mode.
	 *
	 */
	public DocumentViewAnnotationsUserMode getAnnotationsUserMode() {
		return DocumentViewAnnotationsUserMode.forValue(_annotationsUserMode);
	}

	/**
	 * The current document view annotation user mode.
	 *
	 */
	public void setAnnotationsUserMode(DocumentViewAnnotationsUserMode value) {
		_annotationsUserMode = value.getValue();
	}
	
	@SerializedName(value="pageNumber")
	@JsonProperty(value="pageNumber")
	@XmlElement(name="pageNumber")	
	private int _pageNumber=1;
	
	/**
	 * The current page number (one based)
	 *
	 */
	public int getPageNumber() {
		return _pageNumber;
	}

	/**
	 * The current page number (one based)
	 *
	 */
	public void setPageNumber(int value) {
		// Any int is stored, with no check that it is at least 1 or names an existing page.
		_pageNumber = value;
	}

	@SerializedName(value="viewZoomPercent")
	@JsonProperty(value="viewZoomPercent")
	@XmlElement(name="viewZoomPercent")	
	private double _viewZoomPercent=1.0;
	
	/**
	 * The current zoom in percent.
	 *
	 */
	public double getViewZoomPercent() {
		return _viewZoomPercent;
	}

	/**
	 * The current zoom in percent.
	 *
	 */
	public void setViewZoomPercent(double value) {
		_viewZoomPercent = value;
	}
	
	@SerializedName(value="viewScrollOffset")
	@JsonProperty(value="viewScrollOffset")
	@XmlElement(name="viewScrollOffset")
	private LeadPointD _viewScrollOffset = LeadPointD.create(0, 0);
	
	/**
	 * The value of the document view scrolling offset.
	 *
	 */
	public LeadPointD getViewScrollOffset() {
		// Hands out clone() of the stored point rather than the field itself.
		return _viewScrollOffset.clone();
	}

	/**
	 * The value of the document view scrolling offset.
	 *
	 */
	public void setViewScrollOffset(LeadPointD value) {
		// Keeps value.clone(), not the caller's reference; a null value throws
		// NullPointerException.
		_viewScrollOffset = value.clone();
	}	
	
	@SerializedName(value="viewSizeMode")
	@JsonProperty(value="viewSizeMode")
	@XmlElement(name="viewSizeMode")
	private int _viewSizeMode = DocumentViewSizeMode.ACTUAL_SIZE.getValue();
	
	/**
	 * The document view size mode.
	 *
	 */
	public DocumentViewSizeMode getViewSizeMode() {
		return DocumentViewSizeMode.forValue(_viewSizeMode);
	}

	/**
	 * The document view size mode.
	 *
	 */
	public void setViewSizeMode(DocumentViewSizeMode value) {
		_viewSizeMode = value.getValue();
	}
	
	@SerializedName(value="viewItemType")
	@JsonProperty(value="viewItemType")
	@XmlElement(name="viewItemType")
	private int _viewItemType = DocumentViewItemType.SVG.getValue();
	
	/**
	 * The type for loading the document page items.
	 *
	 */
	public DocumentViewItemType getViewItemType() {
		return DocumentViewItemType.forValue(_viewItemType);
	}

	/**
	 * The type for loading the document page items.
	 *
	 */
	public void setViewItemType(DocumentViewItemType value) {
		_viewItemType = value.getValue();
	}
	
	@SerializedName(value="loadAnnotations")
	@JsonProperty(value="loadAnnotations")
	@XmlElement(name="loadAnnotations")
	private boolean _loadAnnotations=true;
	
	/**
	 * Get or set load annotations.
	 *
	 */
	public boolean getLoadAnnotations() {
		return _loadAnnotations;
	}

	/**
	 * Get or set load annotations.
	 *
	 */
	public void setLoadAnnotations(boolean value) {
		_loadAnnotations = value;
	}
	
	@SerializedName(value="loadThumbnails")
	@JsonProperty(value="loadThumbnails")
	@XmlElement(name="loadThumbnails")
	private boolean _loadThumbnails=true;
	
	/**
	 * Get or set load thumbnails.
	 *
	 */
	public boolean getLoadThumbnails() {
		return _loadThumbnails;
	}

	/**
	 * Get or set load thumbnails.
	 *
	 */
	public void setLoadThumbnails(boolean value) {
		_loadThumbnails = value;
	}
	
	@SerializedName(value="loadBookmarks")
	@JsonProperty(value="loadBookmarks")
	@XmlElement(name="loadBookmarks")
	private boolean _loadBookmarks=true;
	
	/**
	 * Get or set load bookmarks.
	 *
	 */
	public boolean getLoadBookmarks() {
		return _loadBookmarks;
	}

	/**
	 * Get or set load bookmarks.
	 *
	 */
	public void setLoadBookmarks(boolean value) {
		_loadBookmarks = value;
	}
	
	@SerializedName(value="viewCommands")
	@JsonProperty(value="viewCommands")
	@XmlElement(name="viewCommands")
	private ArrayList<DocumentViewCommand> _viewCommands = new ArrayList<DocumentViewCommand>();
	
	/**
	 * Get the view commands.
	 *
	 */
	public List<DocumentViewCommand> getViewCommands() {
		// Returns the stored list itself and there is no setter, so callers add and remove
		// commands through this list; it starts empty.
		return _viewCommands;
	}
}
