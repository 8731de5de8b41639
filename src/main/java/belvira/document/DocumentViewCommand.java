/*
 * Carries a command name and an untyped parameters object, serialized under the keys "command" and
 * "parameters" by Jackson, Gson and JAXB alike. The Jackson annotation turns off getter and setter
 * detection, so Jackson reads and writes the fields directly.
 */
package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE, creatorVisibility = Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentViewCommand implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonProperty("command")
    @SerializedName("command")
    @XmlElement(name = "command")
    private String _command;

    public String getCommand() {
        return _command;
    }

    public void setCommand(String value) {
        _command = value;
    }

    @JsonProperty("parameters")
    @SerializedName("parameters")
    @XmlElement(name = "parameters")
    private Object _parameters;

    public Object getParameters() {
        return _parameters;
    }

    public void setParameters(Object value) {
        _parameters = value;
    }
}
