package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.barcode.BarcodeEngine;

// Barcode settings of a single LEADDocument; holds the BarcodeEngine used
// by that document.
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, creatorVisibility = JsonAutoDetect.Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentBarcodes implements Serializable {
	private static final long serialVersionUID = 1L;

	DocumentBarcodes() {
	}

	DocumentBarcodes(LEADDocument document) {
		_document = document;
	}

	/**
	 * Transient, so a deserialized instance has no document and no engine.
	 */
	private transient LEADDocument _document;

	public LEADDocument getDocument() {
		return _document;
	}

	private transient BarcodeEngine _barcodeEngine;

	public BarcodeEngine getBarcodeEngine() {
		return _barcodeEngine;
	}

	// Sets the barcode engine for this document and for each of its child
	// documents.
	public void setBarcodeEngine(BarcodeEngine value) {
		_barcodeEngine = value;

		for (LEADDocument doc : _document.getDocuments())
			doc.getBarcodes().setBarcodeEngine(value);
	}
}
