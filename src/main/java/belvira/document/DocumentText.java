/*
 * Exposes the text-extraction and OCR options of a LEADDocument and temporarily switches OCR
 * engine settings to faster values. Each option getter reads the document's internal values, and
 * each setter writes there and then repeats the call on every child document's own text object, so
 * a change reaches the whole document tree. internalSetRecognizeOptions saves six engine settings
 * in a map before changing them, and internalRestoreRecognizeOptions must later get that map and
 * the same engine to write them back. The link pattern list is static and shared by every
 * instance.
 */
package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.document.writer.DocumentFormat;
import belvira.ocr.OcrAutoPreprocessPageCommand;
import belvira.ocr.OcrCharacterFontStyle;
import belvira.ocr.OcrEngine;
import belvira.ocr.OcrEngineType;
import belvira.ocr.OcrSettingManager;

@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE, creatorVisibility = Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentText implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Two default pattern strings; resetLinkPatterns compiles them in this order into
	 * _linkPatterns.
	 */
	private final static String[] _defaultLinkPatterns = new String[] { "(?i)\\b((?:[a-z]+:?://|www\\d{0,3}[.]|[a-z0-9.\\-]+[.][a-z]{2,4}/)(?:[^\\s()<>]+|\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\))+(?:\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\)|[^\\s`!()\\[\\]{};:'.,<>?«»“”‘’]))",
			"[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?" };
	/**
	 * Starts empty, so no pattern is available until resetLinkPatterns runs; getLinkPatterns hands
	 * out this same live list.
	 */
	private static List<Pattern> _linkPatterns = new ArrayList<Pattern>();

	public static List<Pattern> getLinkPatterns() {
		return _linkPatterns;
	}

	/**
	 * Drops existing entries before adding the defaults, so repeated calls never duplicate them.
	 * Clearing in place keeps any list already returned by getLinkPatterns current.
	 */
	public static void resetLinkPatterns() {
		if (_linkPatterns == null)
			_linkPatterns = new ArrayList<Pattern>();
		else
			_linkPatterns.clear();
		for (String linkPattern : _defaultLinkPatterns) {
			_linkPatterns.add(Pattern.compile(linkPattern));
		}
	}

	/**
	 * Transient, so Java serialization leaves out the owning document and the engine, and both are
	 * null after deserializing.
	 */
	private transient LEADDocument _document;
	private transient OcrEngine _ocrEngine;

	DocumentText() {
	}

	DocumentText(LEADDocument document) {
		_document = document;
	}

	public LEADDocument getDocument() {
		return _document;
	}

	public OcrEngine getOcrEngine() {
		return _ocrEngine;
	}

	/**
	 * Each child's text forwards the engine to its own children in turn, so the whole tree ends up
	 * sharing one engine.
	 */
	public void setOcrEngine(OcrEngine value) {
		_ocrEngine = value;
		for (LEADDocument doc : _document.getDocuments())
			doc.getText().setOcrEngine(value);
	}

	/**
	 * Clears only this instance's reference; unlike setOcrEngine it does not reach child
	 * documents.
	 */
	void clearOcrEngine() {
		_ocrEngine = null;
	}

	/**
	 * The option lives in the document's internal values; this object keeps no copy of it.
	 */
	public DocumentTextExtractionMode getTextExtractionMode() {
		return _document.internalGetValues().getTextExtractionMode();
	}

	public void setTextExtractionMode(DocumentTextExtractionMode value) {
		_document.internalGetValues().setTextExtractionMode(value);
		for (LEADDocument doc : _document.getDocuments())
			doc.getText().setTextExtractionMode(value);
	}

	public DocumentTextImagesRecognitionMode getImagesRecognitionMode() {
		return _document.internalGetValues().getImagesRecognitionMode();
	}

	public void setImagesRecognitionMode(DocumentTextImagesRecognitionMode value) {
		_document.internalGetValues().setImagesRecognitionMode(value);
		for (LEADDocument doc : _document.getDocuments())
			doc.getText().setImagesRecognitionMode(value);
	}

	public boolean getAutoParseLinks() {
		return _document.internalGetValues().getAutoParseLinks();
	}

	public void setAutoParseLinks(boolean value) {
		_document.internalGetValues().setAutoParseLinks(value);
		for (LEADDocument doc : _document.getDocuments())
			doc.getText().setAutoParseLinks(value);
	}

	public boolean getPreApplyViewPerspective() {
		return _document.internalGetValues().getPreApplyViewPerspectiveText();
	}

	public void setPreApplyViewPerspective(boolean value) {
		_document.internalGetValues().setPreApplyViewPerspectiveText(value);
		for (LEADDocument doc : _document.getDocuments())
			doc.getText().setPreApplyViewPerspective(value);
	}

	public boolean getStoreOcrPageCharacters() {
		return _document.internalGetValues().getStoreOcrPageCharacters();
	}

	public void setStoreOcrPageCharacters(boolean value) {
		_document.internalGetValues().setStoreOcrPageCharacters(value);
		for (LEADDocument doc : _document.getDocuments())
			doc.getText().setStoreOcrPageCharacters(value);
	}

	public boolean getRemoveRubbishOcrZones() {
		return _document.internalGetValues().getRemoveRubbishOcrZones();
	}

	public void setRemoveRubbishOcrZones(boolean value) {
		_document.internalGetValues().setRemoveRubbishOcrZones(value);
		for (LEADDocument doc : _document.getDocuments())
			doc.getText().setRemoveRubbishOcrZones(value);
	}

	public boolean getRecognizeGlyphs() {
		return _document.internalGetValues().getRecognizeGlyphs();
	}

	public void setRecognizeGlyphs(boolean value) {
		_document.internalGetValues().setRecognizeGlyphs(value);
		for (LEADDocument doc : _document.getDocuments())
			doc.getText().setRecognizeGlyphs(value);
	}

	/**
	 * Bit flags for the Recognition.Zoning.Options setting. Each is a distinct power of two, so
	 * they combine with | and are tested with &.
	 */
	private static class OcrZoneOptions {
		public static final int DetectText = 1;
		public static final int DetectAccurateZones = 16;
		public static final int UseTextExtractor = 256;
		public static final int FavorGraphics = 1024;
		public static final int DetectMicr = 2048;
		public static final int DetectCmc7 = 4096;
		public static final int DetectOcrA = 8192;
	}

	/**
	 * Returns null at once for a null or non-LEAD engine, or when FormatSpeedOptimized is off.
	 * TEXT output selects fast zones, fonts, colors and graphics handling. PDF with imageOverText
	 * leaves zoning alone, limits preprocessing to rotation, and turns off colors and
	 * favor-graphics. Returns the saved old values, or null when nothing was changed.
	 */
	public static HashMap<String, Object> internalSetRecognizeOptions(LEADDocument document, OcrEngine ocrEngine,
			DocumentFormat format, boolean imageOverText) {
		if (ocrEngine == null || ocrEngine.getEngineType() != OcrEngineType.LEAD)
			return null;

		HashMap<String, Object> changedOptions = null;
		OcrSettingManager ocrSettingManager = ocrEngine.getSettingManager();
		if (!ocrSettingManager.getBooleanValue("Recognition.AutoRecognizeManager.FormatSpeedOptimized"))
			return changedOptions;

		boolean modifyProcessingImage = ocrSettingManager.getBooleanValue("Recognition.ModifyProcessingImage");
		boolean fastZones = false;
		boolean fastFonts = false;
		boolean fastColors = false;
		boolean fastFavorGraphics = false;
		boolean preprocessRotateOnly = false;
		if (format == DocumentFormat.TEXT) {
			fastZones = true;
			fastFonts = true;
			fastColors = true;
			fastFavorGraphics = true;
		} else if (format == DocumentFormat.PDF && imageOverText) {
			fastZones = false;
			fastColors = true;
			preprocessRotateOnly = true;
			fastFavorGraphics = true;
		}

		// For other formats the block runs only when ModifyProcessingImage is off. Then only that
		// setting changes, to true, but all six are still saved.
		if (fastZones || fastColors || fastFonts || !modifyProcessingImage || preprocessRotateOnly || fastFavorGraphics) {
			changedOptions = new HashMap<String, Object>();

			// Each old value is stored before the setting may change, so every key the restore
			// method reads is present.
			String settingName = "Recognition.Preprocess.ModifyOriginalImageOptions";
			changedOptions.put(settingName, ocrSettingManager.getEnumValue(settingName));
			if (preprocessRotateOnly)
				ocrSettingManager.setEnumValue(settingName, OcrAutoPreprocessPageCommand.ROTATE.getValue());

			settingName = "Recognition.Fonts.RecognizeFontAttributes";
			changedOptions.put(settingName, ocrSettingManager.getBooleanValue(settingName));
			if (fastFonts)
				ocrSettingManager.setBooleanValue(settingName, false);

			settingName = "Recognition.Fonts.DetectFontStyles";
			changedOptions.put(settingName, ocrSettingManager.getEnumValue(settingName));
			if (fastFonts)
				ocrSettingManager.setEnumValue(settingName, OcrCharacterFontStyle.REGULAR.getValue());

			settingName = "Recognition.DetectColors";
			changedOptions.put(settingName, ocrSettingManager.getBooleanValue(settingName));
			if (fastColors)
				ocrSettingManager.setBooleanValue(settingName, false);

			settingName = "Recognition.Zoning.Options";
			int oldOptions = ocrSettingManager.getEnumValue(settingName);
			changedOptions.put(settingName, oldOptions);
			if (fastZones) {
				// Example: old options 3073 (DetectText 1, FavorGraphics 1024, DetectMicr 2048)
				// give 1|16|256 = 273; DetectMicr is then carried over, giving 2321.
				int newOptions = OcrZoneOptions.DetectText | OcrZoneOptions.DetectAccurateZones | OcrZoneOptions.UseTextExtractor;
				// When images are always recognized, the old zoning flags are kept instead of the
				// fast set.
				if (document != null
						&& document.getText().getImagesRecognitionMode() == DocumentTextImagesRecognitionMode.ALWAYS)
					newOptions = oldOptions;
				if ((oldOptions & OcrZoneOptions.DetectMicr) == OcrZoneOptions.DetectMicr)
					newOptions |= OcrZoneOptions.DetectMicr;
				if ((oldOptions & OcrZoneOptions.DetectCmc7) == OcrZoneOptions.DetectCmc7)
					newOptions |= OcrZoneOptions.DetectCmc7;
				if ((oldOptions & OcrZoneOptions.DetectOcrA) == OcrZoneOptions.DetectOcrA)
					newOptions |= OcrZoneOptions.DetectOcrA;
				ocrSettingManager.setEnumValue(settingName, newOptions);
			}
			if (fastFavorGraphics) {
				// Re-reads the setting so the fastZones result is included. For 3073 kept under
				// ALWAYS, clearing 1024 leaves 2049.
				int enumValue = ocrSettingManager.getEnumValue(settingName);
				enumValue = enumValue & ~OcrZoneOptions.FavorGraphics;
				ocrSettingManager.setEnumValue(settingName, enumValue);
			}

			settingName = "Recognition.ModifyProcessingImage";
			changedOptions.put(settingName, ocrSettingManager.getBooleanValue(settingName));
			// This setting is only ever turned on here; the saved value lets restore turn it off
			// again.
			if (!modifyProcessingImage)
				ocrSettingManager.setBooleanValue(settingName, true);
		}

		return changedOptions;
	}

	/**
	 * Writes back the six saved values. A null engine, a non-LEAD engine or a null map does
	 * nothing. The casts rely on the map holding an Integer for enum settings and a Boolean for
	 * boolean ones, as the save step stores them.
	 */
	public static void internalRestoreRecognizeOptions(OcrEngine ocrEngine, HashMap<String, Object> changedOptions) {
		if (ocrEngine == null || ocrEngine.getEngineType() != OcrEngineType.LEAD || changedOptions == null)
			return;

		OcrSettingManager ocrSettingManager = ocrEngine.getSettingManager();

		String settingName = "Recognition.Preprocess.ModifyOriginalImageOptions";
		ocrSettingManager.setEnumValue(settingName, (Integer) changedOptions.get(settingName));

		settingName = "Recognition.Fonts.RecognizeFontAttributes";
		ocrSettingManager.setBooleanValue(settingName, (Boolean) changedOptions.get(settingName));

		settingName = "Recognition.Fonts.DetectFontStyles";
		ocrSettingManager.setEnumValue(settingName, (Integer) changedOptions.get(settingName));

		settingName = "Recognition.DetectColors";
		ocrSettingManager.setBooleanValue(settingName, (Boolean) changedOptions.get(settingName));

		settingName = "Recognition.Zoning.Options";
		ocrSettingManager.setEnumValue(settingName, (Integer) changedOptions.get(settingName));

		settingName = "Recognition.ModifyProcessingImage";
		ocrSettingManager.setBooleanValue(settingName, (Boolean) changedOptions.get(settingName));
	}
}
