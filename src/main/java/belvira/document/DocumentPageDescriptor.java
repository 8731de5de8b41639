package belvira.document;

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

/**
 * Contains basic information about a page in a document (used in the model for document viewers).
 * 
 * <p>
 *  A page is identified by two numbers:
 *  
 *   <ul>
 *   <li> The document ID that the page belongs to </li>
 * 	<li>The page number inside that document </li>
 * </ul> 
 * </p>
 *
 * <p>
 * It is also provided with JSON and XML annotations
 * </p>
 * 
 * 
 * 
 *
*/
@JsonAutoDetect(
	      fieldVisibility = JsonAutoDetect.Visibility.ANY,
	      creatorVisibility = JsonAutoDetect.Visibility.NONE,
	      getterVisibility = JsonAutoDetect.Visibility.NONE,
	      isGetterVisibility = JsonAutoDetect.Visibility.NONE,
	      setterVisibility = JsonAutoDetect.Visibility.NONE)

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentPageDescriptor implements Serializable
{
	/**
	 * Serialized by field only. Jackson ignores getters and setters, Gson uses SerializedName, and
	 * JAXB uses field access. The names in the annotations are the wire names, so a Java field can
	 * be renamed without changing the output.
	 */
	private static final long serialVersionUID = 1L;
	
	@JsonProperty("documentId")
	@SerializedName("documentId")
	@XmlElement(name = "documentId")
	private String _documentId;
	
	/**
	 *  The document that the page belongs to. It uniquely identifies the document it belongs to within a collection of documents.
	 * 
	*/
	public String getDocumentId() { return _documentId; }
	public void setDocumentId(String value) { _documentId = value; }

	@JsonProperty("pageNumber")
	@SerializedName("pageNumber")
	@XmlElement(name = "pageNumber")
	private int _pageNumber;

	/**
	 *  The page number within its containing document of this page.
	 * 
	*/
	public int getPageNumber() { return _pageNumber;	}
	public void setPageNumber(int value) { _pageNumber = value; }

	@JsonProperty("originalPageNumber")
	@SerializedName("originalPageNumber")
	@XmlElement(name = "originalPageNumber")
	private int _originalPageNumber = -1;
	
	/**
	 *  An optional page number property that can be set by Client applications for specialized purposes.
	 * 
	 * <p>
	 * By default, it is init to -1.
	 * </p>
	 * 
	*/
	public int getOriginalPageNumber() { return _originalPageNumber;	}
	public void setOriginalPageNumber(int value) { _originalPageNumber = value; }
	
	@JsonProperty("size")
	@SerializedName("size")
	@XmlElement(name = "size")
	private LeadSizeD _size = LeadSizeD.getEmpty(); 
	
	/**
	 *  The size of this page. Size is in points (1/72 of an inch).
	 * 
	*/
	public LeadSizeD getSize() { return _size.clone();	}
	public void setSize(LeadSizeD value) { _size = value.clone(); }

	@JsonProperty("resolution")
	@SerializedName("resolution")
	@XmlElement(name = "resolution")
	private double _resolution = 0d;
	
	/**
	 *  The resolution of this page (dpi).
	 * 
	*/
	public double getResolution() { return _resolution;	}
	public void setResolution(double value) { _resolution = value; }

	// Stored as the integer value of RasterViewPerspective
	@JsonProperty("viewPerspective")
	@SerializedName("viewPerspective")
	@XmlElement(name = "viewPerspective")
	private int _viewPerspective = RasterViewPerspective.TOP_LEFT.getValue();
	
	/**
	 *  Gets or sets the viewing perspective for this page.
	 * 
	*/
	public RasterViewPerspective getViewPerspective() { return RasterViewPerspective.forValue(_viewPerspective); }
	public void setViewPerspective(RasterViewPerspective value) { _viewPerspective = value.getValue(); }

	@JsonProperty("isDeleted")
	@SerializedName("isDeleted")
	@XmlElement(name = "isDeleted")
	private boolean _isDeleted;
	
	/**
	 * Gets whether the associated page is marked for deletion in a viewer.
	 * 
	*/
	public boolean isDeleted() { return _isDeleted; }
	public void setDeleted(boolean value) { _isDeleted = value; }
}
