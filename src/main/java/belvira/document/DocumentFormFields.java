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

import belvira.internal.Tools;

/** This class represents the form fields of a Document */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,creatorVisibility = JsonAutoDetect.Visibility.NONE,getterVisibility = JsonAutoDetect.Visibility.NONE,isGetterVisibility = JsonAutoDetect.Visibility.NONE,setterVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentFormFields implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Owner document, kept out of Java serialization. After default deserialization it is null,
	 * and every method that reaches the pages or the cache status needs it.
	 */
	private transient LEADDocument _document;

	/**
	 * Creates an instance of this object based on the specified Document
	 * 
	 * @param document
	 *            The owner document
	 */
	DocumentFormFields(LEADDocument document) {
		_document = document;
		// Resources start out empty rather than null, so getResources can always clone.
		_resources = new DocumentFormFieldResources();
	}

	/**
	 * 
	 * @return The document object.
	 */
	public LEADDocument getDocument() {
		return _document;
	}


	/**
	 * Checks if the document has Form Fields objects.
	 * 
	 * @return True if the document has Form Fields objects. False if the document does not have Form Fields objects.
	 */
	public boolean hasFormFields() {
		// True as soon as one page container holds at least one field. Null containers are
		// skipped.
		DocumentFormFieldsContainer[] containers = getFormFields();
		if (containers != null && containers.length > 0) {
			for (DocumentFormFieldsContainer p : containers) {
				if (p != null && p.getChildren().size() > 0)
					return true;
			}
		}
		return false;
	}
	/**
	 * Checks if the document has PDF Form Fields (DocumentFormField) objects.
	 * 
	 * @return True if the document has PDF Form Fields objects. False if the document does not have PDF Form Fields object.
	 */
	public boolean internalHasPDFFormFields() {
		DocumentFormFieldsContainer[] containers = getFormFields();
		if (containers != null && containers.length > 0) {
			for (DocumentFormFieldsContainer p : containers) {
				if (p != null && p.getChildren().size() > 0) {
					for (DocumentFormField dff : p.getChildren()) {
						// Returns true at the first child whose signature-field lookup yields
						// null. A document holding only signature fields therefore reports false.
						DocumentSignatureFormField dsff = (DocumentSignatureFormField)Tools.as(dff, DocumentSignatureFormField.class);
						if(dsff == null)
							return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Checks if the document has Signature Form Fields (DocumentSignatureFormField) objects.
	 * 
	 * @return True if the document has Signature Form Fields objects. False if the document does not have Signature Form Fields objects.
	 */
	public boolean internalHasSignatureFormFields() {
		DocumentFormFieldsContainer[] containers = getFormFields();
		if (containers != null && containers.length > 0) {
			for (DocumentFormFieldsContainer p : containers) {
				if (p != null && p.getChildren().size() > 0) {
					for (DocumentFormField dff : p.getChildren()) {
						DocumentSignatureFormField dsff = (DocumentSignatureFormField)Tools.as(dff, DocumentSignatureFormField.class);
						if(dsff != null)
							return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Gets the Document pages form fields objects.
	 * 
	 * @return An array of DocumentFormFieldsContainer objects.
	 */
	public DocumentFormFieldsContainer[] getFormFields() {
		// Page numbers are 1-based, so i - 1 is the array slot. Each container's stored page
		// number is rewritten to match its page's position. For example, the container on the
		// third page gets 3 and lands in slot 2. Pages without fields leave a null slot.
		int i = 1;
		int length = _document.getPages().size();
		DocumentFormFieldsContainer[] formfields = new DocumentFormFieldsContainer[length];
		for (DocumentPage p : _document.getPages()) {
			DocumentFormFieldsContainer f = p.getFormFields();
			if(f != null && f.getPageNumber() != i) 
				f.setPageNumber(i);
			formfields[i - 1] = f;
			i++;
		}
		// Returns null rather than an empty array when no page holds any field, so callers must
		// test for null.
		if (isEmptyContainerArray(formfields))
			return null;
		return formfields;
	}

	/**
	 * Sets the Document pages form fields objects.
	 * 
	 * @param formFields
	 *            An array of DocumentFormFieldsContainer objects
	 */
	public void setFormFields(DocumentFormFieldsContainer[] formFields) {
		// Containers are placed by their own page number, not by array position. A null array,
		// null entries and numbers outside 1..page count are ignored silently.
		if (formFields == null)
			return;
		for (DocumentFormFieldsContainer p : formFields) {
			if (p != null) {
				int i = p.getPageNumber();
				if (i > 0 && i <= _document.getPages().size())
					_document.getPages().get(i - 1).setFormFields(p);
			}
		}
	}

	@JsonProperty("resources")
	@SerializedName("resources")
	@XmlElement(name = "resources")
	private DocumentFormFieldResources _resources;

	/**
	 * Gets the Document resources object.
	 * 
	 * @return A DocumentFormFieldResources object
	 */
	DocumentFormFieldResources internalGetResources() {
		return _resources;
	}
	public DocumentFormFieldResources getResources() {
		// Hands out a copy, so edits to it do not reach the document until they are passed to
		// setResources. internalGetResources returns the live object.
		return _resources.clone();
	}

	/**
	 * Sets the Document resources object.
	 * 
	 * @param resources
	 *            A DocumentFormFieldResources object
	 */
	public void setResources(DocumentFormFieldResources resources) {
		// Null resets to empty resources, and any other value is stored as a copy. Both cases mark
		// the cache as out of sync.
		if (resources == null) {
			_resources = new DocumentFormFieldResources();
		} else {
			_resources = resources.clone();
		}
		getDocument().setCacheStatus(DocumentCacheStatus.NOT_SYNCED);
	}
	
	/**
	 * Returns null rather than an empty list when the array is null or nothing is modified.
	 */
	static List<DocumentFormFieldsContainer> getModifiedFormFields(DocumentFormFieldsContainer[] formFields) {
		List<DocumentFormFieldsContainer> list = new ArrayList<DocumentFormFieldsContainer>();
		if(formFields != null) {
			for(DocumentFormFieldsContainer f : formFields) {
				if(f != null && f.isModified())
					list.add(f);
			}
		}
		if(list.size() > 0)
			return list;
		return null;
	}
	
	/**
	 * Goes through each page's values directly rather than through getFormFields, so page numbers
	 * are left untouched. Pages with no values or no container are skipped.
	 */
	void resetModifiedFormFields() {
		for (DocumentPage p : _document.getPages()) {
			if(p != null)  {
				if(p.internalGetValues() != null)  {
					if(p.internalGetValues().getFormFieldsContainer() != null) {
						for(DocumentFormField f : p.internalGetValues().getFormFieldsContainer().getChildren()) {
							if(f != null && f.isModified())
								f.setModified(false);
						}
					}
				}
			}
		}
	}
	static void resetModifiedFormFieldsList(DocumentFormFieldsContainer[] formFields) {
		if(formFields == null)
			return;
		for(DocumentFormFieldsContainer f : formFields) {
			if(f != null && f.getChildren() != null) {
				for(DocumentFormField c : f.getChildren()) {
					if(c != null && c.isModified())
						c.setModified(false);
				}
			}
		}		
	}
	/**
	 * True for null, for zero length, and when every entry is null or has no children.
	 */
	static boolean isEmptyContainerArray(DocumentFormFieldsContainer[] formFields) {
		if (formFields == null || formFields.length == 0)
			return true;

		for (int i = 0; i < formFields.length; ++i) {
			if (formFields[i] != null && formFields[i].getChildren().size() > 0)
				return false;
		}
		return true;
	}


}
