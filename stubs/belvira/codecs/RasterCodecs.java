// Replacement for the outside codecs engine's RasterCodecs: reads and writes images with javax.imageio and PDF pages with PDFBox.
// Its document-data members (internalLoadDocumentData) are a plain stand-in for the document-converter engine.
package belvira.codecs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import belvira.ArgumentNullException;
import belvira.ArgumentOutOfRangeException;
import belvira.ILeadStream;
import belvira.LeadDynamicStream;
import belvira.LeadSeekOrigin;
import belvira.RasterException;
import belvira.RasterExceptionCode;
import belvira.RasterImage;
import belvira.RasterImageFormat;

public class RasterCodecs {
	private static final int DEFAULT_RESOLUTION = 96;
	private static final int URI_OPERATION_BUFFER_SIZE = 64 * 1024;
	private static final Map<String, String> _extensionMimeTypes = new HashMap<String, String>();

	static {
		String[] pairs = { "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "jpe", "image/jpeg", "jfif", "image/jpeg",
				"gif", "image/gif", "bmp", "image/bmp", "tif", "image/tiff", "tiff", "image/tiff", "pdf", "application/pdf",
				"svg", "image/svg+xml", "txt", "text/plain", "rtf", "application/rtf", "doc", "application/msword",
				"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "xls", "application/vnd.ms-excel",
				"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "htm", "text/html", "html", "text/html",
				"xml", "application/xml" };
		for (int i = 0; i < pairs.length; i += 2) {
			_extensionMimeTypes.put(pairs[i], pairs[i + 1]);
		}
	}

	private CodecsOptions _options = new CodecsOptions();
	private final List<InternalCodecsLoadDocumentDataListener> _documentDataListeners = new ArrayList<InternalCodecsLoadDocumentDataListener>();

	public RasterCodecs() {
	}

	public CodecsOptions getOptions() {
		return _options;
	}

	public void setOptions(CodecsOptions value) {
		if (value == null) {
			throw new ArgumentNullException("value");
		}
		_options = value;
	}

	/**
	 * Reads the page count and one page's size, resolution and format without decoding the page. The stream is read from its
	 * start. pageNumber is 1-based. The pages are always counted, whatever totalPages says.
	 */
	public CodecsImageInfo getInformation(ILeadStream stream, boolean totalPages, int pageNumber) {
		byte[] data = readAll(stream);
		RasterImageFormat format = detectFormat(data);
		try {
			if (format == RasterImageFormat.RAS_PDF) {
				try (PDDocument document = Loader.loadPDF(data, _options.getPdf().getLoad().getPassword())) {
					int index = pageIndex(pageNumber, document.getNumberOfPages());
					int[] size = pdfPixelSize(document.getPage(index));
					return new CodecsImageInfo(document.getNumberOfPages(), size[0], size[1], pdfXResolution(), pdfYResolution(), format);
				}
			}
			try (ImageInputStream input = new MemoryCacheImageInputStream(new ByteArrayInputStream(data))) {
				ImageReader reader = ImageIO.getImageReadersByFormatName(imageIoFormatName(format)).next();
				try {
					reader.setInput(input);
					int count = reader.getNumImages(true);
					int index = pageIndex(pageNumber, count);
					IIOMetadata metadata = reader.getImageMetadata(index);
					int[] resolution = readResolution(metadata);
					if (format == RasterImageFormat.TIF && isLzw(metadata)) {
						format = RasterImageFormat.TIFLZW;
					}
					return new CodecsImageInfo(count, reader.getWidth(index), reader.getHeight(index), resolution[0], resolution[1], format);
				} finally {
					reader.dispose();
				}
			}
		} catch (IOException ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	/** Loads one page (1-based) of the stream, read from its start. */
	public RasterImage load(ILeadStream stream, int pageNumber) {
		return load(readAll(stream), pageNumber);
	}

	/** Loads one page (1-based) of the file. */
	public RasterImage load(String fileName, int pageNumber) {
		return load(readFile(fileName), pageNumber);
	}

	private RasterImage load(byte[] data, int pageNumber) {
		RasterImageFormat format = detectFormat(data);
		try {
			if (format == RasterImageFormat.RAS_PDF) {
				try (PDDocument document = Loader.loadPDF(data, _options.getPdf().getLoad().getPassword())) {
					int index = pageIndex(pageNumber, document.getNumberOfPages());
					int[] size = pdfPixelSize(document.getPage(index));
					BufferedImage page = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
					Graphics2D g = page.createGraphics();
					try {
						g.setBackground(Color.WHITE);
						g.clearRect(0, 0, size[0], size[1]);
						PDFRenderer renderer = new PDFRenderer(document);
						if (_options.getPdf().getLoad().getHideAnnotations()) {
							renderer.setAnnotationsFilter(annotation -> false);
						}
						renderer.renderPageToGraphics(index, g, pdfXResolution() / 72f, pdfYResolution() / 72f);
					} finally {
						g.dispose();
					}
					RasterImage image = new RasterImage(page);
					image.setXResolution(pdfXResolution());
					image.setYResolution(pdfYResolution());
					return image;
				}
			}
			try (ImageInputStream input = new MemoryCacheImageInputStream(new ByteArrayInputStream(data))) {
				ImageReader reader = ImageIO.getImageReadersByFormatName(imageIoFormatName(format)).next();
				try {
					reader.setInput(input);
					int index = pageIndex(pageNumber, reader.getNumImages(true));
					RasterImage image = new RasterImage(reader.read(index));
					int[] resolution = readResolution(reader.getImageMetadata(index));
					image.setXResolution(resolution[0]);
					image.setYResolution(resolution[1]);
					return image;
				} finally {
					reader.dispose();
				}
			}
		} catch (IOException ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	/**
	 * Writes the image to the stream at its current position. bitsPerPixel 0 keeps the image's; 1, 8, 24 and 32 convert.
	 */
	public void save(RasterImage image, ILeadStream stream, RasterImageFormat format, int bitsPerPixel) {
		if (stream == null) {
			throw new ArgumentNullException("stream");
		}
		byte[] data = encode(image, format, bitsPerPixel);
		stream.write(data, data.length);
	}

	/** Writes the image to the file, replacing it. */
	public void save(RasterImage image, String fileName, RasterImageFormat format, int bitsPerPixel) {
		save(image, fileName, format, bitsPerPixel, CodecsSavePageMode.OVERWRITE);
	}

	/** Writes the image to the file; APPEND adds it as a new page to an existing TIFF file (TIF and TIFLZW only). */
	public void save(RasterImage image, String fileName, RasterImageFormat format, int bitsPerPixel, CodecsSavePageMode pageMode) {
		if (fileName == null) {
			throw new ArgumentNullException("fileName");
		}
		boolean tiff = format == RasterImageFormat.TIF || format == RasterImageFormat.TIFLZW;
		if (pageMode == CodecsSavePageMode.APPEND && !tiff) {
			throw new RasterException("Pages can only be appended to TIFF files", RasterExceptionCode.FEATURE_NOT_SUPPORTED, null);
		}
		File file = new File(fileName);
		try {
			if (pageMode == CodecsSavePageMode.APPEND && file.length() > 0) {
				byte[] header = new byte[4];
				try (InputStream input = new FileInputStream(file)) {
					input.read(header);
				}
				if (!isTiff(header)) {
					throw new RasterException("The file is not a TIFF file", RasterExceptionCode.FILE_FORMAT, null);
				}
				try (ImageOutputStream output = new FileImageOutputStream(file)) {
					write(image, format, bitsPerPixel, output, true);
				}
			} else {
				Files.write(file.toPath(), encode(image, format, bitsPerPixel));
			}
		} catch (IOException ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	public int getUriOperationBufferSize() {
		return URI_OPERATION_BUFFER_SIZE;
	}

	/** Writes the options as java.util.Properties text (ASCII, so it also survives being kept as a UTF-8 string). */
	public void saveOptions(OutputStream stream) {
		try {
			_options.toProperties().store(stream, null);
		} catch (IOException ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	/** Reads options written by saveOptions into this object's options. */
	public void loadOptions(InputStream stream) {
		Properties properties = new Properties();
		try {
			properties.load(stream);
		} catch (IOException ex) {
			throw RasterException.fromThrowable(ex);
		}
		_options.read(properties);
	}

	/** The MIME type of the file name's extension, or null when it is not known. */
	public static String getExtensionMimeType(String fileName) {
		if (fileName == null) {
			return null;
		}
		String name = new File(fileName).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? null : _extensionMimeTypes.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
	}

	/**
	 * @hide
	 * @internal
	 */
	public void internalAddDocumentDataListener(InternalCodecsLoadDocumentDataListener listener) {
		_documentDataListeners.add(listener);
	}

	/**
	 * Plain stand-in for the document-converter engine, which is not rebuilt: it pushes the document's own bytes (read from the
	 * stream's start) unconverted.
	 * @hide
	 * @internal
	 */
	public void internalLoadDocumentData(ILeadStream stream, ILeadStream streamWrite, InternalCodecsLoadDocumentDataOptions options) {
		pushDocumentData(readAll(stream), streamWrite, options);
	}

	/**
	 * Plain stand-in for the document-converter engine: as above, from a file.
	 * @hide
	 * @internal
	 */
	public void internalLoadDocumentData(String fileName, ILeadStream streamWrite, InternalCodecsLoadDocumentDataOptions options) {
		pushDocumentData(readFile(fileName), streamWrite, options);
	}

	// Writes each chunk (of the options' maximum data size, all at once for 0) to streamWrite when there is one, then hands it to
	// the listeners as a LeadDynamicStream; stops when a listener cancels
	private void pushDocumentData(byte[] data, ILeadStream streamWrite, InternalCodecsLoadDocumentDataOptions options) {
		int chunkSize = options != null && options.getMaxDataSize() > 0 ? options.getMaxDataSize() : data.length;
		for (int offset = 0; offset < data.length; offset += chunkSize) {
			byte[] chunk = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + chunkSize));
			if (streamWrite != null) {
				streamWrite.write(chunk, chunk.length);
			}
			InternalCodecsDocumentDataEvent e = new InternalCodecsDocumentDataEvent(new LeadDynamicStream(chunk));
			for (InternalCodecsLoadDocumentDataListener listener : _documentDataListeners) {
				listener.onLoadDocument(e);
			}
			if (e.getCancel()) {
				return;
			}
		}
	}

	public void dispose() {
		_documentDataListeners.clear();
	}

	private static byte[] readAll(ILeadStream stream) {
		if (stream == null) {
			throw new ArgumentNullException("stream");
		}
		stream.seek(LeadSeekOrigin.BEGIN, 0);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[URI_OPERATION_BUFFER_SIZE];
		int count;
		while ((count = stream.read(buffer, buffer.length)) > 0) {
			data.write(buffer, 0, count);
		}
		return data.toByteArray();
	}

	private static byte[] readFile(String fileName) {
		if (fileName == null) {
			throw new ArgumentNullException("fileName");
		}
		try {
			return Files.readAllBytes(Paths.get(fileName));
		} catch (IOException ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	private static RasterImageFormat detectFormat(byte[] data) {
		if (startsWith(data, 0x89, 'P', 'N', 'G')) {
			return RasterImageFormat.PNG;
		}
		if (startsWith(data, 0xFF, 0xD8, 0xFF)) {
			return RasterImageFormat.JPEG;
		}
		if (startsWith(data, 'G', 'I', 'F', '8')) {
			return RasterImageFormat.GIF;
		}
		if (startsWith(data, 'B', 'M')) {
			return RasterImageFormat.BMP;
		}
		if (isTiff(data)) {
			return RasterImageFormat.TIF;
		}
		// a PDF header may come anywhere in the first 1024 bytes
		if (new String(data, 0, Math.min(data.length, 1024), StandardCharsets.ISO_8859_1).contains("%PDF-")) {
			return RasterImageFormat.RAS_PDF;
		}
		throw new RasterException("The data is no supported image or PDF file", RasterExceptionCode.FILE_FORMAT, null);
	}

	private static boolean isTiff(byte[] data) {
		return startsWith(data, 'I', 'I', 42, 0) || startsWith(data, 'M', 'M', 0, 42);
	}

	private static boolean startsWith(byte[] data, int... signature) {
		if (data.length < signature.length) {
			return false;
		}
		for (int i = 0; i < signature.length; i++) {
			if ((data[i] & 0xFF) != signature[i]) {
				return false;
			}
		}
		return true;
	}

	private static String imageIoFormatName(RasterImageFormat format) {
		switch (format) {
			case PNG:
				return "png";
			case JPEG:
				return "jpeg";
			case GIF:
				return "gif";
			case BMP:
				return "bmp";
			case TIF:
			case TIFLZW:
				return "tiff";
			default:
				throw new RasterException("Cannot write " + format, RasterExceptionCode.FEATURE_NOT_SUPPORTED, null);
		}
	}

	private static int pageIndex(int pageNumber, int pageCount) {
		if (pageNumber < 1 || pageNumber > pageCount) {
			throw new ArgumentOutOfRangeException("pageNumber", pageNumber, "Must be a value between 1 and " + pageCount);
		}
		return pageNumber - 1;
	}

	private int pdfXResolution() {
		return _options.getRasterizeDocument().getLoad().getXResolution();
	}

	private int pdfYResolution() {
		return _options.getRasterizeDocument().getLoad().getYResolution();
	}

	// The page's pixel size at the rasterize-document resolution, turned as the page is
	private int[] pdfPixelSize(PDPage page) {
		PDRectangle box = page.getCropBox();
		float width = box.getWidth();
		float height = box.getHeight();
		if (page.getRotation() % 180 != 0) {
			width = box.getHeight();
			height = box.getWidth();
		}
		return new int[] { Math.max(1, Math.round(width * pdfXResolution() / 72f)), Math.max(1, Math.round(height * pdfYResolution() / 72f)) };
	}

	// The page's X and Y resolution from its metadata, or the load options' resolution (96 when it is 0) when it has none
	private int[] readResolution(IIOMetadata metadata) {
		int fallback = _options.getLoad().getResolution() > 0 ? _options.getLoad().getResolution() : DEFAULT_RESOLUTION;
		int[] resolution = { fallback, fallback };
		if (metadata == null || !metadata.isStandardMetadataFormatSupported()) {
			return resolution;
		}
		IIOMetadataNode root = (IIOMetadataNode)metadata.getAsTree(IIOMetadataFormatImpl.standardMetadataFormatName);
		String[] names = { "HorizontalPixelSize", "VerticalPixelSize" };
		for (int i = 0; i < names.length; i++) {
			IIOMetadataNode node = (IIOMetadataNode)root.getElementsByTagName(names[i]).item(0);
			if (node != null) {
				// millimetres per pixel
				double size = Double.parseDouble(node.getAttribute("value"));
				if (size > 0) {
					resolution[i] = (int)Math.round(25.4 / size);
				}
			}
		}
		return resolution;
	}

	private static boolean isLzw(IIOMetadata metadata) throws IOException {
		TIFFField compression = TIFFDirectory.createFromMetadata(metadata).getTIFFField(BaselineTIFFTagSet.TAG_COMPRESSION);
		return compression != null && compression.getAsInt(0) == BaselineTIFFTagSet.COMPRESSION_LZW;
	}

	private byte[] encode(RasterImage image, RasterImageFormat format, int bitsPerPixel) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try (ImageOutputStream output = new MemoryCacheImageOutputStream(data)) {
			write(image, format, bitsPerPixel, output, false);
		} catch (IOException ex) {
			throw RasterException.fromThrowable(ex);
		}
		return data.toByteArray();
	}

	// Writes one page with the image's resolution: TIFF (LZW for TIFLZW), PNG, JPEG (at the options' quality factor), GIF or BMP
	private void write(RasterImage image, RasterImageFormat format, int bitsPerPixel, ImageOutputStream output, boolean append) throws IOException {
		if (image == null) {
			throw new ArgumentNullException("image");
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName(imageIoFormatName(format)).next();
		try {
			BufferedImage pixels = convert(image, format, bitsPerPixel);
			ImageWriteParam param = writer.getDefaultWriteParam();
			if (format == RasterImageFormat.TIFLZW) {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionType("LZW");
			} else if (format == RasterImageFormat.JPEG) {
				// the engine's quality factor: 2 is the best quality, 255 the smallest file
				float quality = (255 - _options.getJpeg().getSave().getQualityFactor()) / 253f;
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionQuality(Math.max(0f, Math.min(1f, quality)));
			}
			IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(pixels), param);
			metadata = withResolution(metadata, format, image.getXResolution(), image.getYResolution());
			writer.setOutput(output);
			IIOImage page = new IIOImage(pixels, null, metadata);
			if (append) {
				writer.writeInsert(-1, page, param);
			} else {
				writer.write(null, page, param);
			}
		} finally {
			writer.dispose();
		}
	}

	// The image at the bits per pixel asked for (0 keeps the image's), as far as the format can hold it
	private static BufferedImage convert(RasterImage image, RasterImageFormat format, int bitsPerPixel) {
		int current = image.getBitsPerPixel();
		int target = bitsPerPixel == 0 ? current : bitsPerPixel;
		if ((format == RasterImageFormat.JPEG || format == RasterImageFormat.BMP) && target == 32) {
			target = 24;
		}
		if (format == RasterImageFormat.JPEG && target == 1) {
			target = 8;
		}
		if (target == current) {
			return image.getBufferedImage();
		}
		return RasterImage.scaled(image.getBufferedImage(), image.getWidth(), image.getHeight(), target);
	}

	private static IIOMetadata withResolution(IIOMetadata metadata, RasterImageFormat format, int xResolution, int yResolution) throws IOException {
		if (xResolution <= 0 || yResolution <= 0) {
			return metadata;
		}
		switch (format) {
			case TIF:
			case TIFLZW: {
				TIFFDirectory directory = TIFFDirectory.createFromMetadata(metadata);
				BaselineTIFFTagSet tags = BaselineTIFFTagSet.getInstance();
				directory.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_X_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1,
						new long[][] { { xResolution, 1 } }));
				directory.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_Y_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1,
						new long[][] { { yResolution, 1 } }));
				directory.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT), BaselineTIFFTagSet.RESOLUTION_UNIT_INCH));
				return directory.getAsMetadata();
			}
			case JPEG: {
				// the JFIF density, in dots per inch
				String nativeFormat = metadata.getNativeMetadataFormatName();
				IIOMetadataNode root = (IIOMetadataNode)metadata.getAsTree(nativeFormat);
				IIOMetadataNode jfif = (IIOMetadataNode)root.getElementsByTagName("app0JFIF").item(0);
				if (jfif != null) {
					jfif.setAttribute("resUnits", "1");
					jfif.setAttribute("Xdensity", Integer.toString(xResolution));
					jfif.setAttribute("Ydensity", Integer.toString(yResolution));
					metadata.setFromTree(nativeFormat, root);
				}
				return metadata;
			}
			case PNG: {
				// pHYs, in dots per metre
				IIOMetadataNode physical = new IIOMetadataNode("pHYs");
				physical.setAttribute("pixelsPerUnitXAxis", Long.toString(Math.round(xResolution / 0.0254)));
				physical.setAttribute("pixelsPerUnitYAxis", Long.toString(Math.round(yResolution / 0.0254)));
				physical.setAttribute("unitSpecifier", "meter");
				IIOMetadataNode root = new IIOMetadataNode(metadata.getNativeMetadataFormatName());
				root.appendChild(physical);
				metadata.mergeTree(metadata.getNativeMetadataFormatName(), root);
				return metadata;
			}
			default:
				return metadata;
		}
	}
}
