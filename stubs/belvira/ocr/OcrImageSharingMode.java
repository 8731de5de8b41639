// Replacement for the outside OCR engine's OcrImageSharingMode: AUTO_DISPOSE makes an OcrPage own and dispose its image.
package belvira.ocr;

public enum OcrImageSharingMode {
	AUTO_DISPOSE
}
