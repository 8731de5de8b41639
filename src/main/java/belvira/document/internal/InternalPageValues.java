/*
 * Holds the serializable state of one document page: its cache and document ids, page numbers,
 * size, resolution and pixel depth, links, form fields, view perspective and data type. It also
 * keeps a set of flags recording which parts of the page were modified or parsed. Jackson, Gson
 * and JAXB all map the fields directly under the same names, so the accessors play no part in
 * serialization. The two enum-valued properties are stored as ints and converted on every get and
 * set, which keeps their serialized form numeric.
 */
package belvira.document.internal;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.LeadSizeD;
import belvira.RasterViewPerspective;
import belvira.document.DocumentDataType;
import belvira.document.DocumentFactory;
import belvira.document.DocumentFormFieldsContainer;
import belvira.document.DocumentLink;

/**
 * Jackson sees fields only. With getters hidden, getViewPerspective and getDataType cannot add
 * enum-typed properties next to the int fields, and isViewPerspectiveModified cannot add a second,
 * differently named flag.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, creatorVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class InternalPageValues implements Serializable {


    /**
     * Used by deserializers, which then fill the fields. On this path _cacheId stays null,
     * _originalPageNumber stays -1 and _viewPerspective stays at the int default 0, whereas the
     * two-argument constructor sets the perspective from TOP_LEFT explicitly.
     */
    public InternalPageValues() { }

    /**
     * Only a null cacheId makes the constructor ask DocumentFactory.internalNewCacheId(null) for a
     * new id. Any non-null string, including an empty one, is stored unchanged.
     */
    public InternalPageValues(int originalPageNumber, String cacheId)
    {
        if (cacheId == null)
            _cacheId = DocumentFactory.internalNewCacheId(null);
        else
            _cacheId = cacheId;
        _originalPageNumber = originalPageNumber;
        _links = null;
        // The perspective is stored as its int value through getValue, matching the int field that
        // serializers write.
        _viewPerspective = RasterViewPerspective.TOP_LEFT.getValue();
    }

    private static final long serialVersionUID = 1L;

    @JsonProperty("cacheId")
    @SerializedName("cacheId")
    @XmlElement(name ="cacheId")
    private String _cacheId;

    public String getCacheId() {
        return _cacheId;
    }
    public void setCacheId(String value) {
        _cacheId = value;
    }


    @JsonProperty("documentId")
    @SerializedName("documentId")
    @XmlElement(name ="documentId")
    private String _documentId;

    public String getDocumentId() {
        return _documentId;
    }

    public void setDocumentId(String value) {
        _documentId = value;
    }

    @JsonProperty("pageNumber")
    @SerializedName("pageNumber")
    @XmlElement(name ="pageNumber")
    private int _pageNumber;

    public int getPageNumber() {
        return _pageNumber;
    }

    public void setPageNumber(int value) {
        _pageNumber = value;
    }

    @JsonProperty("size")
    @SerializedName("size")
    @XmlElement(name ="size")
    private LeadSizeD _size = new LeadSizeD(0,0);

    public LeadSizeD getSize() {
        return _size;
    }
    public void setSize(LeadSizeD value) {
        _size = value;
    }


    @JsonProperty("resolution")
    @SerializedName("resolution")
    @XmlElement(name ="resolution")
    private double _resolution = 0;

    public double getResolution() {
        return _resolution;
    }

    public void setResolution(double value) {
        _resolution = value;
    }

    @JsonProperty("bitsPerPixel")
    @SerializedName("bitsPerPixel")
    @XmlElement(name ="bitsPerPixel")
    private int _bitsPerPixel = 0;

    public int getBitsPerPixel() {
        return _bitsPerPixel;
    }

    public void setBitsPerPixel(int value) {
        _bitsPerPixel = value;
    }

    @JsonProperty("originalPageNumber")
    @SerializedName("originalPageNumber")
    @XmlElement(name ="originalPageNumber")
    private int _originalPageNumber = -1;

    public int getOriginalPageNumber() {
        return _originalPageNumber;
    }

    public void setOriginalPageNumber(int value) {
        _originalPageNumber = value;
    }

    /**
     * Because the field is transient, Java serialization does not write it, and neither does JAXB
     * under field access. Gson also skips transient fields by default, so a caller's attached
     * object is lost after a round trip.
     */
    private transient Object _userData;

    public Object getUserData() {
        return _userData;
    }

    public void setUserData(Object value) {
        _userData = value;
    }



    @JsonProperty("isDeleted")
    @SerializedName("isDeleted")
    @XmlElement(name ="isDeleted")
    private boolean _isDeleted;

    /**
     * The boolean flags pair getIsX with setX, without the Is. Bean introspection therefore sees
     * two different properties that do not match. This is harmless here because every serializer
     * configured on the class reads fields, not accessors.
     */
    public boolean getIsDeleted()
    {
        return _isDeleted;
    }

    public void setDeleted(boolean value)
    {
        _isDeleted = value;
    }

    @JsonProperty("isImageModified")
    @SerializedName("isImageModified")
    @XmlElement(name ="isImageModified")
    private boolean _isImageModified;

    public boolean getIsImageModified()
    {
        return _isImageModified;
    }

    public void setImageModified(boolean value)
    {
        _isImageModified = value;
    }


    @JsonProperty("isSvgBackImageModified")
    @SerializedName("isSvgBackImageModified")
    @XmlElement(name ="isSvgBackImageModified")
    private boolean _isSvgBackImageModified;

    public boolean getIsSvgBackImageModified()
    {
        return _isSvgBackImageModified;
    }

    public void setSvgBackImageModified(boolean value)
    {
        _isSvgBackImageModified = value;
    }

    @JsonProperty("isThumbnailModified")
    @SerializedName("isThumbnailModified")
    @XmlElement(name ="isThumbnailModified")
    private boolean _isThumbnailModified;

    public boolean getIsThumbnailModified()
    {
        return _isThumbnailModified;
    }

    public void setThumbnailModified(boolean value)
    {
        _isThumbnailModified = value;
    }

    @JsonProperty("isSvgModified")
    @SerializedName("isSvgModified")
    @XmlElement(name ="isSvgModified")
    private boolean _isSvgModified;

    public boolean getIsSvgModified()
    {
        return _isSvgModified;
    }

    public void setSvgModified(boolean value)
    {
        _isSvgModified = value;
    }


    @JsonProperty("isTextModified")
    @SerializedName("isTextModified")
    @XmlElement(name ="isTextModified")
    private boolean _isTextModified;

    public boolean getIsTextModified()
    {
        return _isTextModified;
    }

    public void setTextModified(boolean value)
    {
        _isTextModified = value;
    }

    @JsonProperty("isAnnotationsModified")
    @SerializedName("isAnnotationsModified")
    @XmlElement(name ="isAnnotationsModified")
    private boolean _isAnnotationsModified;

    public boolean getIsAnnotationsModified()
    {
        return _isAnnotationsModified;
    }

    public void setAnnotationsModified(boolean value)
    {
        _isAnnotationsModified = value;
    }

    /**
     * Holds whether embedded annotations exist. _isEmbeddedAnnotationsParsed below is a separate
     * flag, so the two can differ, for example true and false before parsing has run.
     */
    @JsonProperty("hasEmbeddedAnnotations")
    @SerializedName("hasEmbeddedAnnotations")
    @XmlElement(name ="hasEmbeddedAnnotations")
    private boolean _hasEmbeddedAnnotations;

    public boolean getHasEmbeddedAnnotations()
    {
        return _hasEmbeddedAnnotations;
    }

    public void setHasEmbeddedAnnotations(boolean value)
    {
        _hasEmbeddedAnnotations = value;
    }

    @JsonProperty("isEmbeddedAnnotationsParsed")
    @SerializedName("isEmbeddedAnnotationsParsed")
    @XmlElement(name ="isEmbeddedAnnotationsParsed")
    private boolean _isEmbeddedAnnotationsParsed;

    public boolean getIsEmbeddedAnnotationsParsed()
    {
        return _isEmbeddedAnnotationsParsed;
    }

    public void setEmbeddedAnnotationsParsed(boolean value)
    {
        _isEmbeddedAnnotationsParsed = value;
    }

    @JsonProperty("isSvgViewingPreferred")
    @SerializedName("isSvgViewingPreferred")
    @XmlElement(name ="isSvgViewingPreferred")
    private int _isSvgViewingPreferred;

    public int getIsSvgViewingPreferred()
    {
        return _isSvgViewingPreferred;
    }

    public void setIsSvgViewingPreferred(int value)
    {
        _isSvgViewingPreferred = value;
    }

    @JsonProperty("isSvgConversionPreferred")
    @SerializedName("isSvgConversionPreferred")
    @XmlElement(name ="isSvgConversionPreferred")
    private int _isSvgConversionPreferred;

    public int getIsSvgConversionPreferred()
    {
        return _isSvgConversionPreferred;
    }

    public void setIsSvgConversionPreferred(int value)
    {
        _isSvgConversionPreferred = value;
    }



    @JsonProperty("isLinksModified")
    @SerializedName("isLinksModified")
    @XmlElement(name ="isLinksModified")
    private boolean _isLinksModified;

    public boolean getIsLinksModified()
    {
        return _isLinksModified;
    }

    public void setLinksModified(boolean value)
    {
        _isLinksModified = value;
    }

    @JsonProperty("links")
    @SerializedName("links")
    @XmlElement(name ="links")
    private DocumentLink[] _links;

    public DocumentLink[] getLinks()
    {
        // Returns the stored array itself, not a copy, so changes to its elements affect this
        // page's state.
        return _links;
    }

    public void setLinks(DocumentLink[] value)
    {
        _links = value;
    }


    @JsonProperty("isFormFieldsModified")
    @SerializedName("isFormFieldsModified")
    @XmlElement(name ="isFormFieldsModified")
    private boolean _isFormFieldsModified;

    public boolean getIsFormFieldsModified()
    {
        return _isFormFieldsModified;
    }

    public void setFormFieldsModified(boolean value)
    {
        _isFormFieldsModified = value;
    }

    @JsonProperty("formFieldsContainer")
    @SerializedName("formFieldsContainer")
    @XmlElement(name ="formFieldsContainer")
    private DocumentFormFieldsContainer _formFieldsContainer;

    public DocumentFormFieldsContainer getFormFieldsContainer()
    {
        return _formFieldsContainer;
    }

    public void setFormFieldsContainer(DocumentFormFieldsContainer value)
    {
        _formFieldsContainer = value;
    }

    @JsonProperty("isViewPerspectiveModified")
    @SerializedName("isViewPerspectiveModified")
    @XmlElement(name ="isViewPerspectiveModified")
    private boolean _isViewPerspectiveModified;

    /**
     * This is the only flag getter with a plain is prefix, while its setter follows the setX form
     * used by the other flags.
     */
    public boolean isViewPerspectiveModified()
    {
        return _isViewPerspectiveModified;
    }
    public void setViewPerspectiveModified(boolean value)
    {
        _isViewPerspectiveModified = value;
    }

    @JsonProperty("viewPerspective")
    @SerializedName("viewPerspective")
    @XmlElement(name ="viewPerspective")
    private int _viewPerspective;

    public RasterViewPerspective getViewPerspective()
    {
        // Converts on every call, so the result depends on RasterViewPerspective.forValue for
        // whatever int was deserialized, including values outside the enum.
        return RasterViewPerspective.forValue(_viewPerspective);
    }

    public void setViewPerspective(RasterViewPerspective value)
    {
        // A null argument throws NullPointerException at getValue, and the stored int is left
        // unchanged.
        _viewPerspective = value.getValue();
    }

    @JsonProperty("dataType")
    @SerializedName("dataType")
    @XmlElement(name ="dataType")
    private int _dataType;

    public DocumentDataType getDataType()
    {
        // Converts on every call through DocumentDataType.forValue. An int read from JSON or XML
        // is passed through as stored.
        return DocumentDataType.forValue(_dataType);
    }

    public void setDataType(DocumentDataType value)
    {
        // A null argument throws NullPointerException here, so there is no way to clear the data
        // type back to an unset state through this setter.
        _dataType = value.getValue();
    }
}
