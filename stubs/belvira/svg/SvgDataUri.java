// Replacement for the outside SVG engine's SvgDataUri: parses a data: URI (RFC 2397, base64 or percent-encoded) and decodes it.
package belvira.svg;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Locale;

import belvira.InvalidOperationException;
import belvira.RasterException;

public class SvgDataUri {
	private String _mediaType;
	private boolean _base64;
	private String _data;

	private SvgDataUri() {
	}

	/** Parses value; isDataUri() tells whether it was a data: URI. */
	public static SvgDataUri parse(String value) {
		SvgDataUri uri = new SvgDataUri();
		String text = value != null ? value.trim() : "";
		int comma = text.indexOf(',');
		if (!text.regionMatches(true, 0, "data:", 0, 5) || comma < 0) {
			return uri;
		}
		String[] header = text.substring(5, comma).split(";");
		uri._mediaType = header[0].trim().toLowerCase(Locale.ROOT);
		if (uri._mediaType.isEmpty()) {
			uri._mediaType = "text/plain";
		}
		for (int i = 1; i < header.length; i++) {
			if (header[i].trim().equalsIgnoreCase("base64")) {
				uri._base64 = true;
			}
		}
		uri._data = text.substring(comma + 1);
		return uri;
	}

	public boolean isDataUri() {
		return _data != null;
	}

	/** The file extension of the media type, for example "png" for image/png. */
	public String getExtension() {
		if (_mediaType == null) {
			return "";
		}
		switch (_mediaType) {
			case "image/jpeg":
			case "image/jpg":
			case "image/pjpeg":
				return "jpg";
			case "image/tiff":
				return "tif";
			case "image/svg+xml":
				return "svg";
			case "text/plain":
				return "txt";
			default:
				String subtype = _mediaType.substring(_mediaType.indexOf('/') + 1);
				int plus = subtype.indexOf('+');
				if (plus >= 0) {
					subtype = subtype.substring(0, plus);
				}
				return subtype.startsWith("x-") ? subtype.substring(2) : subtype;
		}
	}

	/** Writes the decoded bytes to fileName. */
	public void decodeToFile(String fileName) {
		try {
			Files.write(Paths.get(fileName), decode());
		} catch (Exception ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	byte[] decode() {
		if (!isDataUri()) {
			throw new InvalidOperationException("Not a data URI");
		}
		if (_base64) {
			return Base64.getMimeDecoder().decode(percentDecode(_data));
		}
		return percentDecode(_data);
	}

	private static byte[] percentDecode(String value) {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] == '%' && i + 2 < bytes.length) {
				int hi = Character.digit(bytes[i + 1], 16);
				int lo = Character.digit(bytes[i + 2], 16);
				if (hi >= 0 && lo >= 0) {
					out.write(hi * 16 + lo);
					i += 2;
					continue;
				}
			}
			out.write(bytes[i]);
		}
		return out.toByteArray();
	}
}
