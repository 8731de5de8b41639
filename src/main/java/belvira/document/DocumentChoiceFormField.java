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

/** Describes a document form field that has been setup by choices (option lists or combo boxes)
**/
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, creatorVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentChoiceFormField extends DocumentFormField implements Serializable {
	/**
	 * Changing this value makes instances written with Java serialization under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;

    /** Indicates that a field is a list field.        
    **/
	public static final int CHOICE_TYPE_LIST = 0;
    /** Indicates that a field is a combo box field.        
    **/
	public static final int CHOICE_TYPE_COMBO_BOX = 1;

	/**
	 * Builds the copy through internalCreate because the constructor is private, and copies the
	 * base-class properties before the choice-specific ones.
	 */
	public DocumentFormField clone() {
		DocumentChoiceFormField res = DocumentChoiceFormField.internalCreate();
		internalCloneProperties(res);

		// setSelectedIndices copies the elements into the clone's own list instead of sharing this
		// one. Because the clone's list starts empty, a source with any selection also triggers
		// onValueChanged on the clone.
		res.setSelectedIndices(getSelectedIndices());
		res.internalSetChoiceType(getChoiceType());
		res.internalSetMultiSelect(getMultiSelect());

		// Options are appended one by one into the clone's own lists, so the two objects do not
		// share a list. A null list here is skipped, and the clone keeps its empty list.
		if (getOptionsExportedValue() != null) {
			for (String item : getOptionsExportedValue())
				res.getOptionsExportedValue().add(item);
		}

		if (getOptionsDisplayValue() != null) {
			for (String item : getOptionsDisplayValue())
				res.getOptionsDisplayValue().add(item);
		}

		return res;
	}

	/** The selected indices, relative to the <see cref="OptionsExportedValue"/> and <see cref="OptionsDisplayValue"/>.
	* @return The selected indices
	**/
	@JsonProperty("selectedIndices")
	@SerializedName("selectedIndices")
	@XmlElement(name="selectedIndices")
	private List<Integer> _selectedIndices = new ArrayList<Integer>();
	public List<Integer> getSelectedIndices() {
		// Returns the live list. Edits made through it change this field without calling
		// onValueChanged.
		return _selectedIndices;
	}
	/** The selected indices, relative to the <see cref="OptionsExportedValue"/> and <see cref="OptionsDisplayValue"/>.
	* @param value The selected indices
	**/
	public void setSelectedIndices(List<Integer> value) {
		// The identity check matters: passing this field's own list back would otherwise clear it
		// before addAll and leave it empty. Equal contents in the same order count as no change
		// and raise no event. value must not be null.
		if (_selectedIndices != value && !_selectedIndices.equals(value)) {
			_selectedIndices.clear();
			_selectedIndices.addAll(value);
			onValueChanged();
		}
	}

    /** Specifies the style of the choice field. <code>CHOICE_TYPE_LIST</code> for list style fields, and <code>CHOICE_TYPE_COMBO_BOX</code> for combo box style fields.
    * @return Gets the choice type of this field: List style, or combo box style
    **/
	@JsonProperty("choiceType")
	@SerializedName("choiceType")
	@XmlElement(name="choiceType")
	private int _choiceType = CHOICE_TYPE_LIST;
	/**
	 * A raw int, expected to be CHOICE_TYPE_LIST (0) or CHOICE_TYPE_COMBO_BOX (1);
	 * internalSetChoiceType stores any value unchecked.
	 */
	public int getChoiceType() {
		return _choiceType;
	}
    /** Specifies the style of the choice field. <code>CHOICE_TYPE_LIST</code> for list style fields, and <code>CHOICE_TYPE_COMBO_BOX</code> for combo box style fields.
    * @param value Gets the choice type of this field: List style, or combo box style
    **/
	public void internalSetChoiceType(int value) {
		_choiceType = value;
	}

    /** Indicating whether the <code>ChoiceType</code> field can have multiple select. <code>true</code> if the field can have multiple selection, otherwise <code>false</code>.
    * @return Whether the <code>ChoiceType</code> field can have multiple selection
    **/
	@JsonProperty("multiSelect")
	@SerializedName("multiSelect")
	@XmlElement(name="multiSelect")
	private boolean _multiSelect = false;
	public boolean getMultiSelect() {
		return _multiSelect;
	}
    /** Indicating whether the <code>ChoiceType</code> field can have multiple select. <code>true</code> if the field can have multiple selection, otherwise <code>false</code>.
    * @param value Whether the <code>ChoiceType</code> field can have multiple selection
    **/
	public void internalSetMultiSelect(boolean value) {
		_multiSelect = value;
	}

	/** The options' export values (the values sent to the form processor)
	* @return The options' export values
	**/
	@JsonProperty("optionsExportedValue")
	@SerializedName("optionsExportedValue")
	@XmlElement(name="optionsExportedValue")
	private List<String> _optionsExportedValue = new ArrayList<String>();
	public List<String> getOptionsExportedValue() {
		// Live list. Selected indices are positions in both this list and the display list, so the
		// two should keep the same length and order.
		return _optionsExportedValue;
	}

	/** The options' display values (the values displayed in controls)
	* @return The options' display values
	**/
	@JsonProperty("optionsDisplayValue")
	@SerializedName("optionsDisplayValue")
	@XmlElement(name="optionsDisplayValue")
	private List<String> _optionsDisplayValue = new ArrayList<String>();
	public List<String> getOptionsDisplayValue() {
		return _optionsDisplayValue;
	}

	/**
	 * Private, so code outside this class obtains instances only through internalCreate.
	 */
	private DocumentChoiceFormField() {
		super();
	}

	
	public static DocumentChoiceFormField internalCreate() {
		return new DocumentChoiceFormField();
	}
}
