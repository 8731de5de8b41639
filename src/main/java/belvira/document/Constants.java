/*
 * Defines MIME type strings for the document, image and text formats named below, plus a generic
 * fallback type, as public static final constants on a class that cannot be instantiated.
 */
package belvira.document;

public final class Constants
{
	/**
	 * The private constructor keeps the class from being instantiated; callers read the constants
	 * statically.
	 */
	private Constants()
	{
		// static only. no objects for this class.
	}

	/**
	 * PDF, XPS and the raster image formats below get one constant per format; the x- prefix used
	 * by many image entries conventionally marks a nonstandard subtype.
	 */
	public static final String PDF_MIME_TYPE = "application/pdf";
	public static final String XPS_MIME_TYPE = "application/vnd.ms-xpsdocument";
	public static final String PCX_MIME_TYPE = "image/x-pcx";
	public static final String GIF_MIME_TYPE = "image/gif";
	public static final String TIF_MIME_TYPE = "image/tiff";
	public static final String TGA_MIME_TYPE = "image/x-tga";
	public static final String JPEG_MIME_TYPE = "image/jpeg";
	public static final String CMP_MIME_TYPE = "image/x-lead-cmp";
	public static final String BMP_MIME_TYPE = "image/bmp";
	public static final String METAFILE_MIME_TYPE = "x-msmetafile";
	public static final String POSTSCRIPT_MIME_TYPE = "application/postscript";
	public static final String FAX_MIME_TYPE = "image/x-fax";
	public static final String ABC_MIME_TYPE = "image/x-abc";
	public static final String CALS_MIME_TYPE = "image/x-cals";
	public static final String RAS_MIME_TYPE = "image/x-cmu-raster";
	public static final String IOCA_MIME_TYPE = "image/x-ioca";
	public static final String PNG_MIME_TYPE = "image/png";
	/**
	 * Some image formats, such as PSD here and SCT further down, use an application type rather
	 * than image.
	 */
	public static final String PSD_MIME_TYPE = "application/photoshop";
	public static final String FPX_MIME_TYPE = "image/x-flash-pix";
	public static final String DICOM_MIME_TYPE = "image/x-dicom";
	public static final String WINICON_MIME_TYPE = "image/x-icon";
	public static final String WINCURSOR_MIME_TYPE = "image/x-cursor";
	public static final String PBM_MIME_TYPE = "image/x-portable-bitmap";
	public static final String PGM_MIME_TYPE = "image/x-portable-graymap";
	public static final String PPM_MIME_TYPE = "image/x-portable-pixmap";
	public static final String XPM_MIME_TYPE = "image/x-xpixmap";
	public static final String XBM_MIME_TYPE = "image/x-xbitmap";
	public static final String IFF_MIME_TYPE = "image/x-iff";
	public static final String XWD_MIME_TYPE = "image/x-xwindowdump";
	public static final String JBIG_MIME_TYPE = "image/x-jbig";
	public static final String JBIG2_MIME_TYPE = "image/x-jbig2";
	public static final String KDC_MIME_TYPE = "image/x-kdc";
	public static final String SGI_MIME_TYPE = "image/x-sgi";
	public static final String RAW_MIME_TYPE = "image/x-raw";
	public static final String J2K_MIME_TYPE = "image/x-jpeg-2000";
	public static final String CMW_MIME_TYPE = "image/x-lead-cmw";
	public static final String MRC_MIME_TYPE = "image/x-mrc";
	public static final String LEADMRC_MIME_TYPE = "image/x-lead-mrc";
	public static final String WBMP_MIME_TYPE = "image/x-wireless-bitmap";
	public static final String ABIC_MIME_TYPE = "image/x-abic";
	public static final String SCT_MIME_TYPE = "application/scitex";
	public static final String SMP_MIME_TYPE = "image/x-smp";
	public static final String DCS_MIME_TYPE = "image/x-dcs";
	public static final String DCR_MIME_TYPE = "image/x-dcr";

	/**
	 * ECW is another raster format; RTF uses the application/rtf type and plain text uses
	 * text/plain.
	 */
	public static final String ECW_MIME_TYPE = "image/x-ecw";
	public static final String RTF_MIME_TYPE = "application/rtf";
	public static final String TXT_MIME_TYPE = "text/plain";

	// JPEG XR
	public static final String JXR_MIME_TYPE = "image/x-jpeg-xr";

	// Microsoft Office specific
	public static final String XLS_MIME_TYPE = "application/vnd.ms-excel";
	/**
	 * The legacy binary Word and PowerPoint formats; together with XLS above they use the older
	 * vendor or application types.
	 */
	public static final String DOC_MIME_TYPE = "application/msword";
	public static final String PPT_MIME_TYPE = "application/vnd.ms-powerpoint";
	/**
	 * The Office Open XML formats for Word, Excel and PowerPoint, each with its full
	 * openxmlformats subtype.
	 */
	public static final String DOCX_MIME_TYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
	public static final String XLSX_MIME_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
	public static final String PPTX_MIME_TYPE = "application/vnd.openxmlformats-officedocument.presentationml.presentation";

	/**
	 * application/octet-stream is the standard generic type for arbitrary binary data, usable when
	 * no specific format is known.
	 */
	public static final String DEFAULT_MIME_TYPE = "application/octet-stream";
	
}
