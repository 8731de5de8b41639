/*
 * Groups the view and convert redaction settings into one object that Jackson, Gson and JAXB bind
 * by field name. The field initializers and both setters swap null for a new default, which lets
 * clone and equals use either part without a null check.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY, creatorVisibility=JsonAutoDetect.Visibility.NONE, getterVisibility=JsonAutoDetect.Visibility.NONE, isGetterVisibility=JsonAutoDetect.Visibility.NONE, setterVisibility=JsonAutoDetect.Visibility.NONE)
public class DocumentRedactionOptions implements Serializable {
	
	private static final long serialVersionUID = 1L;

	@JsonProperty("viewOptions")
	@SerializedName("viewOptions")
	@XmlElement(name="viewOptions")
	private ViewRedactionOptions _viewOptions = new ViewRedactionOptions();
	public ViewRedactionOptions getViewOptions() { return _viewOptions; }
	public void setViewOptions(ViewRedactionOptions options) {
		// A null argument installs a new default ViewRedactionOptions in place of null.
		_viewOptions = options != null ? options : new ViewRedactionOptions();
	}

	@JsonProperty("convertOptions")
	@SerializedName("convertOptions")
	@XmlElement(name="convertOptions")
	private ConvertRedactionOptions _convertOptions = new ConvertRedactionOptions();
	public ConvertRedactionOptions getConvertOptions() { return _convertOptions; }
	public void setConvertOptions(ConvertRedactionOptions options) {
		// Same rule as the view setter: null becomes a new default ConvertRedactionOptions.
		_convertOptions = options != null ? options : new ConvertRedactionOptions() ;
	}

	@Override
	public DocumentRedactionOptions clone() {
		DocumentRedactionOptions cloneOptions = new DocumentRedactionOptions();
		cloneOptions.setViewOptions(getViewOptions().clone());
		cloneOptions.setConvertOptions(getConvertOptions().clone());
		return cloneOptions;
	}
	
	@Override
	public boolean equals(Object obj) {
        if (obj == null)
        {
            return false;
        }
        else if (obj instanceof DocumentRedactionOptions)
        {
        	DocumentRedactionOptions options = (DocumentRedactionOptions)obj;
            return options._viewOptions.equals(this._viewOptions) && options._convertOptions.equals(this._convertOptions);
        }
        else
        {
            return false;
        }
	}
}
