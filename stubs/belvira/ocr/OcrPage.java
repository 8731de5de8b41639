// Replacement for the outside OCR engine's OcrPage: runs Debian's `tesseract <png> - tsv` on the page or its zones, keeps the words as characters, saves them as SVG.
package belvira.ocr;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import belvira.ILeadStream;
import belvira.LeadRect;
import belvira.RasterDefaults;
import belvira.RasterException;
import belvira.RasterExceptionCode;
import belvira.RasterImage;

public class OcrPage {
	private static final String TESSERACT = "tesseract";

	private RasterImage _image;
	private final OcrImageSharingMode _sharingMode;
	private final int _width;
	private final int _height;
	private final int _resolution;
	private final List<OcrZone> _zones = new ArrayList<OcrZone>();
	private OcrPageCharacters _characters = new OcrPageCharacters();

	OcrPage(RasterImage image, OcrImageSharingMode sharingMode) {
		_image = image;
		_sharingMode = sharingMode;
		_width = image.getWidth();
		_height = image.getHeight();
		_resolution = image.getXResolution();
	}

	public List<OcrZone> getZones() {
		return _zones;
	}

	/** Recognizes the page, or each zone when zones were added; the callback is not used. */
	public void recognize(Object callback) {
		if (_image == null) {
			throw new RasterException("The OCR page has no image", RasterExceptionCode.FAILURE, null);
		}
		OcrPageCharacters characters = new OcrPageCharacters();
		BufferedImage image = _image.getBufferedImage();
		if (_zones.isEmpty()) {
			characters.add(recognizeArea(image, new LeadRect(0, 0, _width, _height)));
		} else {
			for (OcrZone zone : _zones) {
				LeadRect bounds = zone.getBounds();
				int left = Math.max(0, bounds.getLeft());
				int top = Math.max(0, bounds.getTop());
				LeadRect area = LeadRect.fromLTRB(left, top, Math.min(_width, bounds.getRight()), Math.min(_height, bounds.getBottom()));
				characters.add(area.isEmpty() ? new OcrZoneCharacters() : recognizeArea(image, area));
			}
		}
		_characters = characters;
	}

	// Runs tesseract on the area of the image and returns its words, with boxes in page pixels
	private OcrZoneCharacters recognizeArea(BufferedImage image, LeadRect area) {
		String fileName = RasterDefaults.getTemporaryFileName();
		try {
			BufferedImage part = image.getSubimage(area.getLeft(), area.getTop(), area.getWidth(), area.getHeight());
			if (!ImageIO.write(part, "png", new File(fileName))) {
				throw new RasterException("Cannot write the page image as PNG", RasterExceptionCode.FILE_WRITE, null);
			}
			List<String> command = new ArrayList<String>();
			command.add(TESSERACT);
			command.add(fileName);
			command.add("-");
			if (_resolution > 0) {
				command.add("--dpi");
				command.add(String.valueOf(_resolution));
			}
			command.add("tsv");
			Process process;
			try {
				process = new ProcessBuilder(command).start();
			} catch (IOException ex) {
				throw new RasterException("The OCR engine needs the tesseract program (Debian package tesseract-ocr), which was not found",
						RasterExceptionCode.FEATURE_NOT_SUPPORTED, ex);
			}
			process.getOutputStream().close();
			String tsv = readAll(process.getInputStream());
			String errors = readAll(process.getErrorStream());
			if (process.waitFor() != 0) {
				throw new RasterException("tesseract failed: " + errors.trim(), RasterExceptionCode.FAILURE, null);
			}
			return parseWords(tsv, area.getLeft(), area.getTop());
		} catch (Exception ex) {
			throw RasterException.fromThrowable(ex);
		} finally {
			RasterDefaults.deleteTemporaryFile(fileName);
		}
	}

	private static String readAll(InputStream stream) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		stream.transferTo(bytes);
		return bytes.toString(StandardCharsets.UTF_8);
	}

	// TSV columns: level page block par line word left top width height conf text; level 5 = word
	private static OcrZoneCharacters parseWords(String tsv, int offsetX, int offsetY) {
		OcrZoneCharacters characters = new OcrZoneCharacters();
		for (String line : tsv.split("\r?\n")) {
			String[] columns = line.split("\t", -1);
			if (columns.length < 12 || !columns[0].equals("5")) {
				continue;
			}
			String text = columns[11].trim();
			if (text.isEmpty() || Double.parseDouble(columns[10]) < 0) {
				continue;
			}
			int left = Integer.parseInt(columns[6]) + offsetX;
			int top = Integer.parseInt(columns[7]) + offsetY;
			int width = Integer.parseInt(columns[8]);
			int height = Integer.parseInt(columns[9]);
			// Split the word's box evenly between its letters
			int count = text.length();
			for (int i = 0; i < count; i++) {
				int x1 = left + (int)Math.round((double)width * i / count);
				int x2 = left + (int)Math.round((double)width * (i + 1) / count);
				characters.add(new OcrCharacter(text.charAt(i), new LeadRect(x1, top, x2 - x1, height), i));
			}
		}
		return characters;
	}

	public OcrPageCharacters getRecognizedCharacters() {
		return _characters;
	}

	public void setRecognizedCharacters(OcrPageCharacters value) {
		_characters = value != null ? value : new OcrPageCharacters();
	}

	/**
	 * Writes the recognized characters as an SVG page of the image's size and resolution: one text element per word,
	 * with the left of each letter in x, the bottom of the word's box as y, its height as font-size and its width as
	 * textLength (image pixels).
	 */
	public void saveSvg(ILeadStream stream) {
		StringBuilder svg = new StringBuilder();
		svg.append("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"").append(_width).append("\" height=\"").append(_height)
				.append("\" viewBox=\"0 0 ").append(_width).append(' ').append(_height).append("\" DpiX=\"").append(_resolution)
				.append("\" DpiY=\"").append(_resolution).append("\">");
		List<OcrCharacter> word = new ArrayList<OcrCharacter>();
		for (OcrZoneCharacters zone : _characters) {
			for (OcrCharacter character : zone) {
				if (character.getPositionInWord() == 0) {
					appendWord(svg, word);
				}
				word.add(character);
			}
			appendWord(svg, word);
		}
		svg.append("</svg>");
		byte[] bytes = svg.toString().getBytes(StandardCharsets.UTF_8);
		stream.write(bytes, bytes.length);
	}

	// Appends the word's text element and empties the list
	private static void appendWord(StringBuilder svg, List<OcrCharacter> word) {
		if (word.isEmpty()) {
			return;
		}
		int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
		StringBuilder xs = new StringBuilder();
		StringBuilder text = new StringBuilder();
		for (OcrCharacter character : word) {
			LeadRect bounds = character.getBounds();
			left = Math.min(left, bounds.getLeft());
			top = Math.min(top, bounds.getTop());
			right = Math.max(right, bounds.getRight());
			bottom = Math.max(bottom, bounds.getBottom());
			if (xs.length() > 0) {
				xs.append(' ');
			}
			xs.append(bounds.getLeft());
			text.append(character.getCode());
		}
		svg.append("<text x=\"").append(xs).append("\" y=\"").append(bottom).append("\" font-size=\"").append(bottom - top)
				.append("\" textLength=\"").append(right - left).append("\">").append(escape(text.toString())).append("</text>");
		word.clear();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Disposes the image when the page owns it (AUTO_DISPOSE). */
	public void dispose() {
		if (_image != null && _sharingMode == OcrImageSharingMode.AUTO_DISPOSE) {
			_image.dispose();
		}
		_image = null;
	}
}
