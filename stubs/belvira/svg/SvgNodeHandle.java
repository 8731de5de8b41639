// Replacement for the outside SVG engine's SvgNodeHandle: one element of an SvgDocument (a JDK DOM element) whose attributes
// and text can be read and whose attributes can be set.
package belvira.svg;

import org.w3c.dom.Element;

public class SvgNodeHandle {
	static final String XLINK_NAMESPACE = "http://www.w3.org/1999/xlink";

	private final Element _element;
	private final SvgElementType _elementType;

	SvgNodeHandle(Element element, SvgElementType elementType) {
		_element = element;
		_elementType = elementType;
	}

	Element getElement() {
		return _element;
	}

	public SvgElementType getElementType() {
		return _elementType;
	}

	/** The attribute's value, or null when the element does not have it. "xlink:href" also finds a plain "href". */
	public String getAttributeValue(String name) {
		String xlinkName = xlinkLocalName(name);
		if (xlinkName != null) {
			if (_element.hasAttributeNS(XLINK_NAMESPACE, xlinkName)) {
				return _element.getAttributeNS(XLINK_NAMESPACE, xlinkName);
			}
			if (_element.hasAttribute(xlinkName)) {
				return _element.getAttribute(xlinkName);
			}
		}
		return _element.hasAttribute(name) ? _element.getAttribute(name) : null;
	}

	/** Sets the attribute (in the xlink namespace for "xlink:..."); a null value removes it. */
	public void setAttributeValue(String name, String value) {
		String xlinkName = xlinkLocalName(name);
		if (xlinkName != null && !_element.hasAttributeNS(XLINK_NAMESPACE, xlinkName) && _element.hasAttribute(xlinkName)) {
			// the element uses the plain (SVG 2) form
			name = xlinkName;
			xlinkName = null;
		}
		if (value == null) {
			if (xlinkName != null) {
				_element.removeAttributeNS(XLINK_NAMESPACE, xlinkName);
			}
			_element.removeAttribute(name);
		} else if (xlinkName != null) {
			_element.setAttributeNS(XLINK_NAMESPACE, name, value);
		} else {
			_element.setAttribute(name, value);
		}
	}

	/** The element's text (for a text element, its words, tspans included). */
	public String getTextContent() {
		return _element.getTextContent();
	}

	/** Removes the element from its document. */
	public void remove() {
		_element.getParentNode().removeChild(_element);
	}

	private static String xlinkLocalName(String name) {
		return name != null && name.startsWith("xlink:") ? name.substring(6) : null;
	}
}
