/*
 * Describes the text of a form field: an alignment code, font name, font size and color,
 * serialized through its private fields. Instances are created only by internalCreate or clone,
 * since the constructor is private. A new instance has left alignment, size 0, and a null font
 * name and color. The color is held as an HTML string and converted to and from RasterColor on
 * each access.
 */
package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.RasterColor;
import belvira.document.internal.InternalTools;

@JsonAutoDetect(
		fieldVisibility=JsonAutoDetect.Visibility.ANY,
		creatorVisibility=JsonAutoDetect.Visibility.NONE,
		getterVisibility=JsonAutoDetect.Visibility.NONE,
		isGetterVisibility=JsonAutoDetect.Visibility.NONE,
		setterVisibility=JsonAutoDetect.Visibility.NONE
		)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentFormFieldTextStyle implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Alignment codes held in _textAlignment. internalSetTextAlignment accepts any int without
	 * checking it against these.
	 */
	public static final int TEXT_ALIGNMENT_LEFT = 0;

	public static final int TEXT_ALIGNMENT_CENTER = 1;

	public static final int TEXT_ALIGNMENT_RIGHT = 2;

	@JsonProperty("textAlignment")
	@SerializedName("textAlignment")
	@XmlElement(name="textAlignment") 
	private int _textAlignment = TEXT_ALIGNMENT_LEFT;
	public int getTextAlignment()
	{
		return _textAlignment;
	}
	public void internalSetTextAlignment(int value)
	{
		_textAlignment = value;
	}

	@JsonProperty("fontName")
	@SerializedName("fontName")
	@XmlElement(name="fontName") 
	private String _fontName;
	public String getFontName()
	{
		return _fontName;
	}
	public void internalSetFontName(String value)
	{
		_fontName = value;
	}

	@JsonProperty("fontSize")
	@SerializedName("fontSize")
	@XmlElement(name="fontSize") 
	private int _fontSize = 0;
	public int getFontSize()
	{
		return _fontSize;
	}
	public void internalSetFontSize(int value)
	{
		_fontSize = value;
	}

	@JsonProperty("color")
	@SerializedName("color")
	@XmlElement(name="color") 
	private String _color;
	/**
	 * fromHtml receives null when no color has been set.
	 */
	public RasterColor getColor()
	{
		return RasterColor.fromHtml(_color);
	}
	public void internalSetColor(RasterColor value)
	{
		_color = InternalTools.rasterColorToHtml(value);
	}

	private DocumentFormFieldTextStyle()
	{

	}

	public static DocumentFormFieldTextStyle internalCreate()
	{
		return new DocumentFormFieldTextStyle();
	}

	@Override
	public DocumentFormFieldTextStyle clone()
	{
		// Copies each property into a new instance. The immutable font name string is shared, and
		// the color is rebuilt through RasterColor.
		DocumentFormFieldTextStyle ret = new DocumentFormFieldTextStyle();
		ret.internalSetTextAlignment(this.getTextAlignment());
		ret.internalSetFontName(this.getFontName());
		ret.internalSetFontSize(this.getFontSize());
		ret.internalSetColor(this.getColor());

		return ret;
	}
}
