/*
 * Holds one page's form fields and keeps radio buttons with the same name mutually exclusive. The
 * constructor registers a collection listener on the children list. That listener attaches a
 * value-changed listener to each button field added to the list and detaches it from each one
 * removed. When a radio button becomes checked, the value-changed listener unchecks the same-named
 * buttons in this container. isModified and clone iterate the same children list.
 */
package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.LeadCollectionEventListener;
import belvira.LeadEvent;
import belvira.NotifyLeadCollectionChangedAction;
import belvira.NotifyLeadCollectionChangedEvent;
import belvira.internal.SerializableLeadCollection;
import belvira.internal.StringHelper;
import belvira.internal.Tools;

/**
 * This class represents the information about a Document form fields container
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, creatorVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentFormFieldsContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	// Document page number
	@JsonProperty("pageNumber")
	@SerializedName("pageNumber")
	@XmlElement(name = "pageNumber")
	private int _pageNumber = 0;

	/**
	 * @return Page number
	 */
	public int getPageNumber() {
		return _pageNumber;
	}

	/**
	 * Sets the page number.
	 * 
	 * @param value
	 *            Page number
	 */
	public void setPageNumber(int value) {
		_pageNumber = value;
	}

	/**
	 * The constructor casts this list to SerializableLeadCollection, so assigning any other List
	 * type here would make construction throw ClassCastException.
	 */
	@JsonProperty("children")
	@SerializedName("children")
	@XmlElement(name = "children")
	private List<DocumentFormField> _children = new SerializableLeadCollection<DocumentFormField>();

	/**
	 * @return A list of form fields
	 */
	public List<DocumentFormField> getChildren() {
		return _children;
	}

	/**
	 * Returns true at the first modified child and false for an empty list.
	 */
	public boolean isModified() {
		for (DocumentFormField f : getChildren()) {
			if (f.isModified()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates an instance of this class
	 */
	public DocumentFormFieldsContainer() {
		((SerializableLeadCollection<DocumentFormField>) _children).addCollectionChangedListener(DocumentPageFormFields_CollectionChanged);
	}

	/**
	 * Creates a copy of this object
	 */
	@Override
	public DocumentFormFieldsContainer clone() {
		DocumentFormFieldsContainer res = new DocumentFormFieldsContainer();
		res.setPageNumber(_pageNumber);

		for (DocumentFormField ff : _children) {
			// Adding through the list fires the new container's collection listener, so cloned
			// button fields are wired to the copy rather than to this container.
			res.getChildren().add(ff.clone());
		}
		return res;
	}

	private void clearEvents(List<?> formFields) {
		if (formFields != null) {
			for (Object item : formFields) {
				// Items that are not button fields yield null here and are skipped.
				DocumentButtonFormField documentFormField = (DocumentButtonFormField) Tools.as(item, DocumentButtonFormField.class);
				if (documentFormField != null) {
					documentFormField.removeValueChangedListener(DocumentFormField_ValueChanged);
				}
			}
		}
	}

	// Keeps the value changed listener attached to the button fields in the collection
	private transient LeadCollectionEventListener<DocumentFormField> DocumentPageFormFields_CollectionChanged = new LeadCollectionEventListener<DocumentFormField>() {
		public void onCollectionChanged(NotifyLeadCollectionChangedEvent<DocumentFormField> e) {

			// A move keeps the same items in the list, so their listeners stay attached.
			if (e.getAction() == NotifyLeadCollectionChangedAction.MOVE)
				return;

			// Detaching removed or replaced fields first stops them from unchecking buttons in a
			// container they no longer belong to.
			clearEvents(e.getOldItems());

			if (e.getNewItems() != null) {
				for (DocumentFormField item : e.getNewItems()) {
					DocumentButtonFormField documentFormField = (DocumentButtonFormField) Tools.as(item, DocumentButtonFormField.class);
					if (documentFormField != null) {
						documentFormField.addValueChangedListener(DocumentFormField_ValueChanged);
					}
				}
			}
		}
	};

	private transient DocumentFormFieldValueChangedListener DocumentFormField_ValueChanged = new DocumentFormFieldValueChangedListener() {

		@Override
		public void onValueChanged(LeadEvent e) {
			// Only button fields are given this listener, so the source cast holds.
			DocumentButtonFormField updatedFormField = (DocumentButtonFormField) e.getSource();
			// Uncheck the other buttons that share the name of the checked one
			if (updatedFormField.getButtonType() == DocumentButtonFormField.BUTTON_TYPE_RADIO_BUTTON) {
				// Unchecking siblings can fire this listener again, but those events stop here
				// because isChecked is false, so there is no cascade.
				if (updatedFormField.isChecked()) {
					for (DocumentFormField formField : getChildren()) {
						if (formField == updatedFormField)
							continue;

						DocumentButtonFormField btnFormField = (DocumentButtonFormField) Tools.as(formField, DocumentButtonFormField.class);
						// For example, with buttons A and B named "g" and C named "h", checking B
						// unchecks A and leaves C unchanged.
						if (btnFormField == null || !StringHelper.compareStrings(btnFormField.getName(), updatedFormField.getName()))
							continue;

						btnFormField.setChecked(false);
					}
				}
			}

		}
	};
}
