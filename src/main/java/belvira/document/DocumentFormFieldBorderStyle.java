/*
 * Describes a form field border: a style code, width, color and optional dash pattern, serialized
 * through its private fields. Because the constructor is private, instances come only from
 * internalCreate or clone. The color is kept as an HTML string and converted on each get and set,
 * and clone returns a deep copy that owns its own dash array.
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
public class DocumentFormFieldBorderStyle implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Style codes held in _style. internalSetStyle stores any int without checking it against
	 * these.
	 */
	public static final int STYLE_TRANSPARENT = 0;

	public static final int STYLE_SOLID = 1;

	public static final int STYLE_DASHED = 2;

	public static final int STYLE_BEVELED = 3;

	public static final int STYLE_INSET = 4;

	public static final int STYLE_UNDERLINE = 5;

	@JsonProperty("dashArray")
	@SerializedName("dashArray")
	@XmlElement(name="dashArray") 
	private int[] _dashArray;
	public int[] getDashArray()
	{
		return _dashArray;
	}
	public void internalSetDashArray(int[] value)
	{
		_dashArray = value;
	}

	@JsonProperty("style")
	@SerializedName("style")
	@XmlElement(name="style") 
	private int _style = STYLE_TRANSPARENT;
	public int getStyle()
	{
		return _style;
	}
	public void internalSetStyle(int value)
	{
		_style = value;
	}

	@JsonProperty("width")
	@SerializedName("width")
	@XmlElement(name="width") 
	private double _width = 0d;
	public double getWidth()
	{
		return _width;
	}
	public void internalSetWidth(double value)
	{
		_width = value;
	}

	@JsonProperty("color")
	@SerializedName("color")
	@XmlElement(name="color") 
	private String _color;
	public RasterColor getColor()
	{
		return RasterColor.fromHtml(_color);
	}
	public void internalSetColor(RasterColor value)
	{
		_color = InternalTools.rasterColorToHtml(value);
	}

	private DocumentFormFieldBorderStyle()
	{

	}

	public static DocumentFormFieldBorderStyle internalCreate()
	{
		return new DocumentFormFieldBorderStyle();
	}

	@Override
	public DocumentFormFieldBorderStyle clone()
	{
		DocumentFormFieldBorderStyle ret = new DocumentFormFieldBorderStyle();
		// Elements are copied into a new array so the clone never shares the dash array; a null
		// array stays null in the clone.
		if (this._dashArray != null) {
			ret.internalSetDashArray(new int[this._dashArray.length]);
			for (int i = 0; i < this._dashArray.length; i++)
				ret._dashArray[i] = this._dashArray[i];
		}
		ret.internalSetStyle(this.getStyle());
		ret.internalSetWidth(this.getWidth());
		// The color passes through RasterColor and back to an HTML string rather than being copied
		// as text.
		ret.internalSetColor(this.getColor());

		return ret;
	}
}
