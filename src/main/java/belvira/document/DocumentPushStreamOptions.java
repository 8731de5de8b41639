/*
 * Holds a single push-stream setting, the maximum data size. Jackson, Gson and JAXB all bind it by
 * field under the name maxDataSize, because getter and setter detection is turned off for Jackson.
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
public class DocumentPushStreamOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	@JsonProperty("maxDataSize")
	@SerializedName("maxDataSize")
	@XmlElement(name="maxDataSize")
	private int _maxDataSize = 2 * 1024 * 1024; // 2 MB as default

	public int getMaxDataSize() {
		return _maxDataSize;
	}

	public void setMaxDataSize(int maxDataSize) {
		_maxDataSize = maxDataSize;
	}

	@Override
	public DocumentPushStreamOptions clone() {
		DocumentPushStreamOptions clonedOptions = new DocumentPushStreamOptions();
		clonedOptions.setMaxDataSize(getMaxDataSize());
		return clonedOptions;
	}

}
