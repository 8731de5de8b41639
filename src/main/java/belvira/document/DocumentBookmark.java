/*
 * A node in a bookmark tree that holds a title, font style, link target and an ordered list of
 * child bookmarks. The font style is stored as its int value and converted through
 * DocumentFontStyles in the accessors, so the serialized form carries a number.
 * clone(withChildren) copies a node alone or its whole subtree.
 */
package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, creatorVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentBookmark implements Serializable {
	private static final long serialVersionUID = 1L;

	@JsonProperty("fontStyles")
	@SerializedName("fontStyles")
	@XmlElement(name = "fontStyles")
	private int _fontStyles = DocumentFontStyles.NORMAL.getValue();

	public DocumentFontStyles getFontStyles() {
		return DocumentFontStyles.forValue(_fontStyles);
	}

	public void setFontStyles(DocumentFontStyles value) {
		_fontStyles = value.getValue();
	}

	@JsonProperty("children")
	@SerializedName("children")
	@XmlElement(name = "children")
	private List<DocumentBookmark> _children = new ArrayList<DocumentBookmark>();

	/**
	 * There is no setter. The live list is returned, so children are added and removed through it.
	 */
	public List<DocumentBookmark> getChildren() { return _children; }

	@JsonProperty("target")
	@SerializedName("target")
	@XmlElement(name = "target")
	private DocumentLinkTarget _target = new DocumentLinkTarget();

	public DocumentLinkTarget getTarget() {
		return _target;
	}

	public void setTarget(DocumentLinkTarget value) {
		_target = value;
	}

	@JsonProperty("title")
	@SerializedName("title")
	@XmlElement(name = "title")
	private String _title = "";

	public String getTitle() {
		return _title;
	}

	public void setTitle(String value) {
		_title = value;
	}

	/**
	 * The target is cloned, and a null target stays null. With withChildren true each child is
	 * cloned recursively. For example, a root with two children that each have one child yields
	 * five new nodes. With false the copy has an empty child list.
	 */
	public DocumentBookmark clone(boolean withChildren) {
		DocumentBookmark res = new DocumentBookmark();
		res._fontStyles = _fontStyles;
		res._target = _target != null ? _target.clone() : null;
		res._title = _title;

		if (withChildren) {
			for (DocumentBookmark child : _children) {
				res.getChildren().add(child.clone(true));
			}
		}

		return res;
	}
}
