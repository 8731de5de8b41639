// Replacement for the outside codecs engine's CodecsOptions: the options of a RasterCodecs, copied and saved as java.util.Properties.
package belvira.codecs;

import java.util.Properties;

public class CodecsOptions {
	private final CodecsLoadOptions _load = new CodecsLoadOptions();
	private final CodecsRasterizeDocumentOptions _rasterizeDocument = new CodecsRasterizeDocumentOptions();
	private final CodecsPdfOptions _pdf = new CodecsPdfOptions();
	private final CodecsVectorOptions _vector = new CodecsVectorOptions();
	private final CodecsJpegOptions _jpeg = new CodecsJpegOptions();
	private final CodecsTxtOptions _txt = new CodecsTxtOptions();

	CodecsOptions() {
	}

	/** A deep copy. */
	@Override
	public CodecsOptions clone() {
		CodecsOptions options = new CodecsOptions();
		options.read(toProperties());
		return options;
	}

	public CodecsLoadOptions getLoad() {
		return _load;
	}

	public CodecsRasterizeDocumentOptions getRasterizeDocument() {
		return _rasterizeDocument;
	}

	public CodecsPdfOptions getPdf() {
		return _pdf;
	}

	public CodecsVectorOptions getVector() {
		return _vector;
	}

	public CodecsJpegOptions getJpeg() {
		return _jpeg;
	}

	public CodecsTxtOptions getTxt() {
		return _txt;
	}

	Properties toProperties() {
		Properties properties = new Properties();
		_load.write(properties);
		_rasterizeDocument.getLoad().write(properties);
		_pdf.getLoad().write(properties);
		_vector.getLoad().write(properties);
		_jpeg.getSave().write(properties);
		_txt.getLoad().write(properties);
		return properties;
	}

	// Values missing from properties keep their current value
	void read(Properties properties) {
		_load.read(properties);
		_rasterizeDocument.getLoad().read(properties);
		_pdf.getLoad().read(properties);
		_vector.getLoad().read(properties);
		_jpeg.getSave().read(properties);
		_txt.getLoad().read(properties);
	}
}
