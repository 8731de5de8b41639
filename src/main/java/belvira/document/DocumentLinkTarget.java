package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.LeadPointD;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, creatorVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
/**
 * Represents the target of a DocumentLink object.
 */
public class DocumentLinkTarget implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a copy of this object
	 * 
	 * @return A copy of this object
	 */
	@Override
	public DocumentLinkTarget clone() {
		// The position is copied, and everything else is a primitive.
		DocumentLinkTarget res = new DocumentLinkTarget();
		res._pageFitType = _pageFitType;
		res._pageNumber = _pageNumber;
		res._position = _position.clone();
		res._zoomPercent = _zoomPercent;
		return res;
	}

	@JsonProperty("pageFitType")
	@SerializedName("pageFitType")
	@XmlElement(name = "pageFitType")
	private int _pageFitType;

	/**
	 * Gets the type of page fit to be applied to this page when it is being viewed.
	 * 
	 * @return Type of page fit
	 */
	public DocumentPageFitType getPageFitType() {
		// The int code is what gets serialized. DocumentPageFitType.forValue recovers the enum.
		return DocumentPageFitType.forValue(_pageFitType);
	}

	/**
	 * Sets the type of page fit to be applied to this page when it is being viewed.
	 * 
	 * @param value
	 *            New page fit type
	 */
	public void setPageFitType(DocumentPageFitType value) {
		// The value must not be null.
		_pageFitType = value.getValue();
	}

	@JsonProperty("pageNumber")
	@SerializedName("pageNumber")
	@XmlElement(name = "pageNumber")
	private int _pageNumber;

	/**
	 * Gets the target page number.
	 * 
	 * @return The target page number
	 */
	public int getPageNumber() {
		return _pageNumber;
	}

	/**
	 * Sets the target page number.
	 * 
	 * @param value
	 *            The target page number.
	 */
	public void setPageNumber(int value) {
		// Not checked against the document's page count.
		_pageNumber = value;
	}

	@JsonProperty("position")
	@SerializedName("position")
	@XmlElement(name = "position")
	private LeadPointD _position = new LeadPointD(0, 0);

	/**
	 * Gets the target position on the page.
	 * 
	 * @return A LeadPointD object containing the target position on the page.
	 */
	public LeadPointD getPosition() {
		// Returns a copy, so changes must go through setPosition.
		return _position.clone();
	}

	/**
	 * Sets the target position on the page.
	 * 
	 * @param value
	 *            A LeadPointD object containing the target position on the page.
	 */
	public void setPosition(LeadPointD value) {
		// Null becomes an empty point, so the position is never null.
		_position = (value != null) ? value.clone() : LeadPointD.getEmpty();
	}

	@JsonProperty("zoomPercent")
	@SerializedName("zoomPercent")
	@XmlElement(name = "zoomPercent")
	private int _zoomPercent;

	/**
	 * Gets the zoom used for the page.
	 * 
	 * @return An integer value specifying the zoom percentage used for the page.
	 */
	public int getZoomPercent() {
		return _zoomPercent;
	}

	/**
	 * Sets the zoom used for the page.
	 * 
	 * @param value
	 *            An integer indicating the zoom percentage used for the page.
	 */
	public void setZoomPercent(int value) {
		// Stored without any range check.
		_zoomPercent = value;
	}
}
