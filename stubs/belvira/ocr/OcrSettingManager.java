// Replacement for the outside OCR engine's OcrSettingManager: named boolean/enum/integer values, pre-filled for the names the library uses.
package belvira.ocr;

import java.util.HashMap;
import java.util.Map;

import belvira.RasterException;
import belvira.RasterExceptionCode;

public class OcrSettingManager {
	private final Map<String, Object> _values = new HashMap<String, Object>();

	OcrSettingManager() {
		_values.put("Recognition.AutoRecognizeManager.FormatSpeedOptimized", true);
		_values.put("Recognition.ModifyProcessingImage", false);
		_values.put("Recognition.Preprocess.ModifyOriginalImageOptions", 0);
		_values.put("Recognition.Fonts.RecognizeFontAttributes", true);
		_values.put("Recognition.Fonts.DetectFontStyles", 0);
		_values.put("Recognition.DetectColors", true);
		// DetectText | DetectGraphics | DetectAccurateZones
		_values.put("Recognition.Zoning.Options", 1 | 2 | 16);
		// In KB; 0 = no limit
		_values.put("Recognition.MaximumPageConventionalMemorySize", 0);
	}

	public boolean isSettingNameSupported(String settingName) {
		return _values.containsKey(settingName);
	}

	public boolean getBooleanValue(String settingName) {
		return (Boolean)get(settingName, Boolean.class);
	}

	public void setBooleanValue(String settingName, boolean value) {
		get(settingName, Boolean.class);
		_values.put(settingName, value);
	}

	public int getEnumValue(String settingName) {
		return (Integer)get(settingName, Integer.class);
	}

	public void setEnumValue(String settingName, int value) {
		get(settingName, Integer.class);
		_values.put(settingName, value);
	}

	public int getIntegerValue(String settingName) {
		return (Integer)get(settingName, Integer.class);
	}

	private Object get(String settingName, Class<?> type) {
		Object value = _values.get(settingName);
		if (value == null) {
			throw new RasterException("OCR setting not supported: " + settingName, RasterExceptionCode.FEATURE_NOT_SUPPORTED, null);
		}
		if (!type.isInstance(value)) {
			throw new RasterException("OCR setting " + settingName + " is not of type " + type.getSimpleName(),
					RasterExceptionCode.INVALID_FORMAT, null);
		}
		return value;
	}
}
