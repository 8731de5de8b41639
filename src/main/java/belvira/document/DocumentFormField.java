/*
 * Holds the common properties of a form field: flags, bounds, name and ID, state booleans, border
 * and text styles, and background color. Jackson, Gson and JAXB read these directly from the
 * private fields, and code reaches them through getters and internalSet setters. Bounds and colors
 * are stored as strings and converted on every get and set. internalCloneProperties copies every
 * serialized property except the type onto another instance and clones the nested styles.
 * onValueChanged marks the field modified and notifies listeners; the listener list is transient
 * and is rebuilt after Java deserialization.
 */
package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.LeadEvent;
import belvira.LeadRectD;
import belvira.RasterColor;
import belvira.document.internal.InternalTools;
import belvira.internal.StringHelper;

@JsonAutoDetect(
		fieldVisibility=JsonAutoDetect.Visibility.ANY,
		creatorVisibility=JsonAutoDetect.Visibility.NONE,
		getterVisibility=JsonAutoDetect.Visibility.NONE,
		isGetterVisibility=JsonAutoDetect.Visibility.NONE,
		setterVisibility=JsonAutoDetect.Visibility.NONE
		)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentFormField implements Serializable
{
	private static final long serialVersionUID = 1L;

	@JsonProperty("type")
	@SerializedName("type")
	@XmlElement(name="type") 
	private String _type = getClass().getSimpleName();
	public String getType()
	{
		return _type;
	}

	@JsonProperty("annotationsFlags")
	@SerializedName("annotationsFlags")
	@XmlElement(name="annotationsFlags") 
	private int _annotationsFlags = 4;
	public int getAnnotationsFlags()
	{
		return _annotationsFlags;
	}
	public void internalSetAnnotationsFlags(int value)
	{
		_annotationsFlags = value;
	}

	@JsonProperty("fieldFlags")
	@SerializedName("fieldFlags")
	@XmlElement(name="fieldFlags") 
	private int _fieldFlags = 0;
	public int getFieldFlags()
	{
		return _fieldFlags;
	}
	public void internalSetFieldFlags(int value)
	{
		_fieldFlags = value;
	}

	@JsonProperty("bounds")
	@SerializedName("bounds")
	@XmlElement(name="bounds") 
	private String _bounds = "";
	public LeadRectD getBounds()
	{
		if (StringHelper.isNullOrEmpty(_bounds))
			return LeadRectD.getEmpty();
		else
			return LeadRectD.parse(_bounds);
	}
	public void setBounds(LeadRectD value)
	{
		internalSetBounds(value);
	}
	/**
	 * value must not be null, because toString is called on it.
	 */
	public void internalSetBounds(LeadRectD value)
	{
		_bounds = value.toString();
	}

	@JsonProperty("name")
	@SerializedName("name")
	@XmlElement(name="name") 
	private String _name;
	public String getName()
	{
		return _name;
	}
	public void internalSetName(String value)
	{
		_name = value;
	}

	@JsonProperty("id")
	@SerializedName("id")
	@XmlElement(name="id") 
	private String _id;
	public String getID()
	{
		return _id;
	}
	public void internalSetID(String value)
	{
		_id = value;
	}

	@JsonProperty("alternativeText")
	@SerializedName("alternativeText")
	@XmlElement(name="alternativeText") 
	private String _alternativeText;
	public String getAlternativeText()
	{
		return _alternativeText;
	}
	public void internalSetAlternativeText(String value)
	{
		_alternativeText = value;
	}

	@JsonProperty("readOnly")
	@SerializedName("readOnly")
	@XmlElement(name="readOnly") 
	private boolean _readOnly;
	public boolean getReadOnly()
	{
		return _readOnly;
	}
	public void internalSetReadOnly(boolean value)
	{
		_readOnly = value;
	}

	@JsonProperty("required")
	@SerializedName("required")
	@XmlElement(name="required") 
	private boolean _required;
	public boolean getRequired()
	{
		return _required;
	}
	public void internalSetRequired(boolean value)
	{
		_required = value;
	}

	@JsonProperty("locked")
	@SerializedName("locked")
	@XmlElement(name="locked") 
	private boolean _locked;
	public boolean getLocked()
	{
		return _locked;
	}
	public void internalSetLocked(boolean value)
	{
		_locked = value;
	}

	@JsonProperty("viewable")
	@SerializedName("viewable")
	@XmlElement(name="viewable") 
	private boolean _viewable;
	public boolean getViewable()
	{
		return _viewable;
	}
	public void internalSetViewable(boolean value)
	{
		_viewable = value;
	}

	@JsonProperty("printable")
	@SerializedName("printable")
	@XmlElement(name="printable") 
	private boolean _printable;
	public boolean getPrintable()
	{
		return _printable;
	}
	public void internalSetPrintable(boolean value)
	{
		_printable = value;
	}

	@JsonProperty("borderStyle")
	@SerializedName("borderStyle")
	@XmlElement(name="borderStyle") 
	private DocumentFormFieldBorderStyle _borderStyle = DocumentFormFieldBorderStyle.internalCreate();
	public DocumentFormFieldBorderStyle getBorderStyle()
	{
		return _borderStyle;
	}
	public void internalSetBorderStyle(DocumentFormFieldBorderStyle value)
	{
		_borderStyle = value;
	}

	@JsonProperty("textStyle")
	@SerializedName("textStyle")
	@XmlElement(name="textStyle") 
	private DocumentFormFieldTextStyle _textStyle = DocumentFormFieldTextStyle.internalCreate();
	public DocumentFormFieldTextStyle getTextStyle()
	{
		return _textStyle;
	}
	public void internalSetTextStyle(DocumentFormFieldTextStyle value)
	{
		_textStyle = value;
	}

	@JsonProperty("backgroundColor")
	@SerializedName("backgroundColor")
	@XmlElement(name="backgroundColor") 
	private  String _backgroundColor;
	public RasterColor getBackgroundColor()
	{
		return RasterColor.fromHtml(_backgroundColor);
	}
	public void internalSetBackgroundColor(RasterColor value)
	{
		_backgroundColor = InternalTools.rasterColorToHtml(value);
	}

	/**
	 * Transient, so the modified state is not serialized. onValueChanged sets it to true, and only
	 * setModified clears it.
	 */
	private transient boolean _isModified;

	public boolean isModified()
	{
		return _isModified;
	}

	public void setModified(boolean modified)
	{
		_isModified = modified;
	}

	public void internalCloneProperties(DocumentFormField res)
	{
		res.internalSetAlternativeText(this.getAlternativeText());
		res.internalSetAnnotationsFlags(this.getAnnotationsFlags());
		// The setters store references, so the styles are cloned here to keep later style edits on
		// one field from reaching the other.
		res.internalSetBorderStyle(this.getBorderStyle().clone());
		res.internalSetTextStyle(this.getTextStyle().clone());
		// getBounds already yields a freshly parsed rectangle and internalSetBounds keeps only its
		// string, so in effect the bounds text is copied.
		res.internalSetBounds(this.getBounds().clone());
		res.internalSetFieldFlags(this.getFieldFlags());
		res.internalSetID(this.getID());
		res.internalSetLocked(this.getLocked());
		res.internalSetName(this.getName());
		res.internalSetPrintable(this.getPrintable());
		res.internalSetReadOnly(this.getReadOnly());
		res.internalSetRequired(this.getRequired());
		res.internalSetViewable(this.getViewable());
		res.internalSetBackgroundColor(this.getBackgroundColor());
	}

	@Override
	public DocumentFormField clone()
	{
		return null;
	}

	private transient Vector<DocumentFormFieldValueChangedListener> _valueChanged = new Vector<DocumentFormFieldValueChangedListener>();

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// Needed because a transient field comes back null after defaultReadObject; field
		// initializers do not run for an object restored by Java deserialization.
		_valueChanged = new Vector<DocumentFormFieldValueChangedListener>();
	}

	/**
	 * Duplicate registrations are ignored, so each listener is called at most once per event. Add,
	 * remove and fire all synchronize on this object.
	 */
	public synchronized void addValueChangedListener(DocumentFormFieldValueChangedListener listener)
	{
		if (_valueChanged.contains(listener))
			return;

		_valueChanged.addElement(listener);
	}

	public synchronized void removeValueChangedListener(DocumentFormFieldValueChangedListener listener)
	{
		if (!_valueChanged.contains(listener))
			return;

		_valueChanged.removeElement(listener);
	}

	/**
	 * Listeners run while this object's lock is held, so add and remove calls from other threads
	 * wait until every listener returns.
	 */
	private synchronized void fireValueChanged(LeadEvent event)
	{
		for (DocumentFormFieldValueChangedListener listener : _valueChanged)
			listener.onValueChanged(event);
	}

	/**
	 * The modified flag is set before notifying, so listeners already see isModified() return
	 * true.
	 */
	protected void onValueChanged()
	{
		_isModified = true;
		fireValueChanged(LeadEvent.getEmpty(this));
	}
}
