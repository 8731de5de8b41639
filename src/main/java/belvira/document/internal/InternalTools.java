/*
 * Groups static helpers that the document classes share. Cache reads and writes copy values
 * through Java serialization unless the cache reports the SERIALIZATION capability. Stream helpers
 * seek their input to the start before reading, so they move the caller's stream position. Format
 * sniffing maps a file's leading bytes to a MIME type, and getDocumentType maps that type to a
 * document type name. uploadFile, streamToFile, streamToData and fileToData rethrow any exception
 * through RasterException.fromThrowable.
 */
package belvira.document.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import belvira.ILeadStream;
import belvira.LeadPointD;
import belvira.LeadRectD;
import belvira.LeadSeekOrigin;
import belvira.RasterColor;
import belvira.RasterException;
import belvira.caching.CacheItem;
import belvira.caching.CacheItemPolicy;
import belvira.caching.DefaultCacheCapabilities;
import belvira.caching.ObjectCache;

/**
 * @hide
 * @internal
 * Helpers shared by the document classes: strings, dates, files and URIs, streams, cache copies, formats and geometry.
 */
public final class InternalTools {
	/**
	 * Private so that no instance can be created; every member is static.
	 */
	private InternalTools() {
	}

	/**
	 * @hide
	 * @internal
	 * The result of a cache read: ok is false when the item is not in the cache.
	 */
	public static class CacheResult<T> {
		public T value;
		/**
		 * True even when the stored value is null, which separates an item stored as null from a
		 * missing item.
		 */
		public boolean ok;

		public CacheResult() {
		}
	}

	public static boolean stringIsNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean stringCompare(String a, String b) {
		// Null equals only null; otherwise this is a case-sensitive String.equals.
		return a == null ? b == null : a.equals(b);
	}

	// ISO 8601, universal time
	public static String formatDate(Date date) {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
		// time is written in UTC with a literal Z.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	public static String rasterColorToHtml(RasterColor color) {
		// Opaque colors give #RRGGBB. Any other alpha is appended, so r=255, g=0, b=128 gives
		// #FF0080 at a=255 and #FF008080 at a=128.
		if (color.a() == 255) {
			return String.format("#%02X%02X%02X", color.r(), color.g(), color.b());
		}
		return String.format("#%02X%02X%02X%02X", color.r(), color.g(), color.b(), color.a());
	}

	// A copy of a value, through Java serialization, for caches that keep the instances they are given
	@SuppressWarnings("unchecked")
	private static <T> T copy(ObjectCache cache, T value) {
		// Null values, and caches that report SERIALIZATION, receive the instance itself. Other
		// caches need a Serializable value, or writeObject fails and the failure is rethrown.
		if (value == null || cache.getDefaultCacheCapabilities().contains(DefaultCacheCapabilities.SERIALIZATION)) {
			return value;
		}
		try {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(data)) {
				out.writeObject(value);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data.toByteArray()))) {
				return (T)in.readObject();
			}
		} catch (Exception ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	public static <T> void addToCache(ObjectCache cache, T value, Class<?> classOfT, String key, String regionName, CacheItemPolicy policy) {
		// The copy is made on both add and get, so the caller's object and a later reader's object
		// never share state with what a non-serializing cache holds.
		cache.add(new CacheItem<T>(key, copy(cache, value), regionName), classOfT, policy);
	}

	public static <T> CacheResult<T> getFromCache(ObjectCache cache, Class<T> classOfT, String key, String regionName) {
		CacheResult<T> result = new CacheResult<T>();
		CacheItem<T> item = cache.getCacheItem(key, classOfT, regionName);
		// A null item means the key is absent; ok then stays false and value stays null.
		if (item != null) {
			result.value = copy(cache, item.getValue());
			result.ok = true;
		}
		return result;
	}

	public static CacheItemPolicy createCacheItemPolicy(ObjectCache cache, Date absoluteExpiration, long slidingExpiration) {
		CacheItemPolicy policy = new CacheItemPolicy();
		// Absolute expiration is set only when it is given and not infinite; the sliding
		// expiration is always set.
		if (absoluteExpiration != null && !ObjectCache.isInfinite(absoluteExpiration)) {
			policy.setAbsoluteExpiration(absoluteExpiration);
		}
		policy.setSlidingExpiration(slidingExpiration);
		return policy;
	}

	// The local file of a file URI, null for any other URI
	public static String getFileUri(URI uri) {
		// The scheme is compared ignoring case, and a null URI gives null.
		if (uri == null || !"file".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		return new File(uri).getPath();
	}

	public static void safeDeleteFile(String fileName) {
		if (fileName != null) {
			// The result of delete is ignored, so a missing file or a failed delete passes
			// silently.
			new File(fileName).delete();
		}
	}

	// PUT of the file to the URI
	public static void uploadFile(URI uri, String fileName) {
		try {
			HttpURLConnection connection = (HttpURLConnection)uri.toURL().openConnection();
			try {
				connection.setRequestMethod("PUT");
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					Files.copy(new File(fileName).toPath(), out);
				}
				int code = connection.getResponseCode();
				// Any status outside 200 to 299 raises an error: 204 passes and 404 fails. The
				// connection is closed in the finally block on success and on error.
				if (code < 200 || code >= 300) {
					throw new RasterException("Error uploading to " + uri + ": HTTP " + code);
				}
			} finally {
				connection.disconnect();
			}
		} catch (Exception ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	// The whole stream, from its start, into the file
	public static void streamToFile(ILeadStream stream, String fileName) {
		// Seeking to the start first copies the whole content whatever the current position, and
		// it leaves the stream at its end.
		stream.seek(LeadSeekOrigin.BEGIN, 0);
		try (InputStream in = stream.toInputStream(); OutputStream out = new FileOutputStream(fileName)) {
			in.transferTo(out);
		} catch (Exception ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	public static byte[] streamToData(ILeadStream stream) {
		stream.seek(LeadSeekOrigin.BEGIN, 0);
		try (InputStream in = stream.toInputStream()) {
			return in.readAllBytes();
		} catch (Exception ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	public static byte[] fileToData(String fileName) {
		try {
			return Files.readAllBytes(new File(fileName).toPath());
		} catch (Exception ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	// Copies up to bytes (all when negative) from offset of the input, whose length is given, to the output;
	// returns the number of bytes copied
	public static long readStream(ILeadStream input, long offset, long bytes, long length, ILeadStream output, int bufferSize) {
		// An offset at or past the length returns 0 without seeking.
		if (offset >= length) {
			return 0;
		}
		// Example with length 100 and offset 40: bytes -1 gives 60, bytes 100 gives 60, and bytes
		// 10 gives 10.
		long count = bytes < 0 ? length - offset : Math.min(bytes, length - offset);
		input.seek(LeadSeekOrigin.BEGIN, offset);
		// At least one byte, so a bufferSize of zero or less still copies.
		byte[] buffer = new byte[Math.max(1, bufferSize)];
		long copied = 0;
		while (copied < count) {
			int read = input.read(buffer, (int)Math.min(buffer.length, count - copied));
			// A read of zero or fewer bytes ends the loop early, and the count actually copied is
			// returned, which may be less than count.
			if (read <= 0) {
				break;
			}
			output.write(buffer, read);
			copied += read;
		}
		return copied;
	}

	// The MIME type of the formats the codecs read, from a file's first bytes
	public static String getFormatMimeType(byte[] data, int length) {
		// Each check compares the leading bytes with a format signature in this order, and the
		// first match wins.
		if (startsWith(data, length, 0x89, 'P', 'N', 'G')) {
			return "image/png";
		}
		if (startsWith(data, length, 0xFF, 0xD8, 0xFF)) {
			return "image/jpeg";
		}
		if (startsWith(data, length, 'G', 'I', 'F', '8')) {
			return "image/gif";
		}
		if (startsWith(data, length, 'B', 'M')) {
			return "image/bmp";
		}
		if (startsWith(data, length, 'I', 'I', 42, 0) || startsWith(data, length, 'M', 'M', 0, 42)) {
			return "image/tiff";
		}
		// The PDF marker is searched for anywhere in the first 1024 bytes, not only at offset 0.
		// ISO-8859-1 maps each byte to exactly one char.
		if (new String(data, 0, Math.min(length, 1024), java.nio.charset.StandardCharsets.ISO_8859_1).contains("%PDF-")) {
			return "application/pdf";
		}
		return null;
	}

	private static boolean startsWith(byte[] data, int length, int... signature) {
		// Data shorter than the signature never matches. Each byte is masked to 0-255 before it is
		// compared with the int signature.
		if (length < signature.length) {
			return false;
		}
		for (int i = 0; i < signature.length; i++) {
			if ((data[i] & 0xFF) != signature[i]) {
				return false;
			}
		}
		return true;
	}

	// The document type that loads a MIME type; null when none does
	public static String getDocumentType(String mimeType) {
		if (mimeType == null) {
			return null;
		}
		switch (mimeType) {
			case "image/png":
			case "image/jpeg":
			case "image/gif":
			case "image/bmp":
			case "image/tiff":
				// Raster is the document type RasterDocument sets for itself.
				return "Raster";
			case "application/pdf":
				return "Pdf";
			default:
				return null;
		}
	}

	public static LeadPointD[] getCornerPoints(LeadRectD rect) {
		// Corners in the order left-top, right-top, right-bottom, left-bottom. DocumentPageText
		// transforms them through a matrix and then rebounds them.
		return new LeadPointD[] {
			new LeadPointD(rect.getLeft(), rect.getTop()),
			new LeadPointD(rect.getRight(), rect.getTop()),
			new LeadPointD(rect.getRight(), rect.getBottom()),
			new LeadPointD(rect.getLeft(), rect.getBottom())
		};
	}

	public static LeadRectD getBoundingRect(LeadPointD[] points) {
		// These starting extremes let the first point set every edge. For example, the points
		// (3,1), (1,4) and (5,2) give left 1, top 1, right 5, bottom 4. An empty array leaves an
		// inverted rectangle.
		double left = Double.MAX_VALUE;
		double top = Double.MAX_VALUE;
		double right = -Double.MAX_VALUE;
		double bottom = -Double.MAX_VALUE;
		for (LeadPointD point : points) {
			left = Math.min(left, point.getX());
			top = Math.min(top, point.getY());
			right = Math.max(right, point.getX());
			bottom = Math.max(bottom, point.getY());
		}
		return LeadRectD.fromLTRB(left, top, right, bottom);
	}
}
