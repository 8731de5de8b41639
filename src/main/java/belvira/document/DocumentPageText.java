package belvira.document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvira.LeadMatrix;
import belvira.LeadPointD;
import belvira.LeadRectD;
import belvira.LeadSizeD;
import belvira.document.internal.InternalTools;
import belvira.ocr.OcrPageCharacters;
import belvira.svg.SvgDocument;
import belvira.svg.SvgElementType;
import belvira.svg.SvgEnumerateDirection;
import belvira.svg.SvgEnumerateOptions;
import belvira.svg.SvgNodeHandle;

/**
 * The text of a page: its characters, with their bounds in document coordinates.
 */
public class DocumentPageText implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<DocumentCharacter> _characters;
	private List<DocumentWord> _words;
	private boolean _isFromSvg;

	public DocumentPageText() {
		this(new ArrayList<DocumentCharacter>());
	}

	public DocumentPageText(List<DocumentCharacter> characters) {
		_characters = characters != null ? characters : new ArrayList<DocumentCharacter>();
	}

	/**
	 * Gets the characters of the page.
	 * 
	 * @return The characters, in reading order.
	 */
	public List<DocumentCharacter> getCharacters() {
		return _characters;
	}

	/**
	 * Gets the words of the page built by {@link #buildWords() buildWords}.
	 * 
	 * @return The words, or null when they were not built.
	 */
	public List<DocumentWord> getWords() {
		return _words;
	}

	public boolean isFromSvg() {
		return _isFromSvg;
	}

	public void setFromSvg(boolean value) {
		_isFromSvg = value;
	}

	/**
	 * Builds the words of the page from its characters.
	 */
	public void buildWords() {
		_words = new ArrayList<DocumentWord>();
		StringBuilder value = new StringBuilder();
		LeadRectD bounds = null;
		for (int i = 0; i < _characters.size(); i++) {
			DocumentCharacter character = _characters.get(i);
			value.append(character.getCode());
			bounds = union(bounds, character.getBounds());
			if (character.isEndOfWord() || character.isEndOfLine() || i == _characters.size() - 1) {
				DocumentWord word = new DocumentWord();
				word.setValue(value.toString());
				word.setBounds(bounds);
				word.setFirstCharacterIndex(i - value.length() + 1);
				word.setLastCharacterIndex(i);
				_words.add(word);
				value.setLength(0);
				bounds = null;
			}
		}
	}

	private static LeadRectD union(LeadRectD a, LeadRectD b) {
		if (a == null) {
			return b;
		}
		return LeadRectD.fromLTRB(Math.min(a.getLeft(), b.getLeft()), Math.min(a.getTop(), b.getTop()), Math.max(a.getRight(), b.getRight()),
				Math.max(a.getBottom(), b.getBottom()));
	}

	/**
	 * @hide
	 * @internal
	 * Reads the text elements of a page SVG: one element a word, its x attribute the left of each character, y its
	 * baseline, font-size its height and textLength its width, in SVG units. The character boxes go through the
	 * matrix and become document coordinates at the SVG's resolution.
	 */
	public static DocumentPageText fromSvgDocument(SvgDocument svgDocument, LeadMatrix transform, DocumentPage page, boolean isFromOcr,
			OcrPageCharacters ocrPageCharacters) {
		LeadSizeD resolution = svgDocument.getBounds().getResolution();
		double dpiX = resolution != null && resolution.getWidth() > 0 ? resolution.getWidth() : 96;
		double dpiY = resolution != null && resolution.getHeight() > 0 ? resolution.getHeight() : 96;
		final LeadMatrix matrix = transform != null ? transform : LeadMatrix.getIdentity();
		final List<DocumentCharacter> characters = new ArrayList<DocumentCharacter>();
		final List<Double> baselines = new ArrayList<Double>();

		SvgEnumerateOptions options = new SvgEnumerateOptions();
		options.setEnumerateDirection(SvgEnumerateDirection.TOP_TO_BOTTOM);
		svgDocument.enumerateElements(options, (SvgDocument document, SvgNodeHandle node, Object userData) -> {
			if (node.getElementType() != SvgElementType.TEXT) {
				return true;
			}
			String text = node.getTextContent() != null ? node.getTextContent().trim() : "";
			if (text.isEmpty()) {
				return true;
			}
			double[] xs = parseNumbers(node.getAttributeValue("x"));
			LeadRectD word = internalGetTextBounds(node);
			double y = word.getBottom();
			double height = word.getHeight();
			double left = word.getLeft();
			double right = word.getRight();

			for (int i = 0; i < text.length(); i++) {
				double x1 = i < xs.length ? xs[i] : left + (right - left) * i / text.length();
				double x2 = i + 1 < xs.length ? xs[i + 1] : (i + 1 < text.length() ? left + (right - left) * (i + 1) / text.length() : right);
				LeadPointD[] corners = InternalTools.getCornerPoints(LeadRectD.fromLTRB(x1, y - height, x2, y));
				matrix.transformPoints(corners);
				LeadRectD box = InternalTools.getBoundingRect(corners);

				DocumentCharacter character = new DocumentCharacter();
				character.setCode(text.charAt(i));
				character.setBounds(LeadRectD.fromLTRB(box.getLeft() * LEADDocument.UNITS_PER_INCH / dpiX, box.getTop() * LEADDocument.UNITS_PER_INCH / dpiY,
						box.getRight() * LEADDocument.UNITS_PER_INCH / dpiX, box.getBottom() * LEADDocument.UNITS_PER_INCH / dpiY));
				character.setEndOfWord(i == text.length() - 1);
				character.setFromOcr(isFromOcr);
				character.setOcrCharacterIndex(characters.size());
				characters.add(character);
				baselines.add(y);
			}
			return true;
		}, null);

		// A line ends where the next word's baseline moves by more than half its height, or the next word starts left of it
		for (int i = 0; i < characters.size(); i++) {
			DocumentCharacter character = characters.get(i);
			if (!character.isEndOfWord()) {
				continue;
			}
			if (i == characters.size() - 1) {
				character.setEndOfLine(true);
			} else {
				LeadRectD bounds = character.getBounds();
				LeadRectD next = characters.get(i + 1).getBounds();
				double height = bounds.getBottom() - bounds.getTop();
				boolean newBaseline = Math.abs(baselines.get(i + 1) - baselines.get(i)) * LEADDocument.UNITS_PER_INCH / dpiY > height / 2;
				character.setEndOfLine(newBaseline || next.getLeft() < bounds.getLeft());
			}
		}

		return new DocumentPageText(characters);
	}

	/**
	 * @hide
	 * @internal
	 * The box of a text element, in SVG units: from its first x over its textLength, and from its font-size above its
	 * baseline y down to it (12 high and 0.6 of the height a character wide when they are not given).
	 */
	public static LeadRectD internalGetTextBounds(SvgNodeHandle node) {
		String text = node.getTextContent() != null ? node.getTextContent().trim() : "";
		double[] xs = parseNumbers(node.getAttributeValue("x"));
		double left = xs.length > 0 ? xs[0] : 0;
		double y = parseNumber(node.getAttributeValue("y"), 0);
		double height = parseNumber(node.getAttributeValue("font-size"), 12);
		return LeadRectD.fromLTRB(left, y - height, left + parseNumber(node.getAttributeValue("textLength"), height * 0.6 * text.length()), y);
	}

	private static double[] parseNumbers(String value) {
		if (value == null || value.trim().isEmpty()) {
			return new double[0];
		}
		String[] parts = value.trim().split("[\\s,]+");
		double[] numbers = new double[parts.length];
		for (int i = 0; i < parts.length; i++) {
			numbers[i] = Double.parseDouble(parts[i]);
		}
		return numbers;
	}

	private static double parseNumber(String value, double defaultValue) {
		double[] numbers = parseNumbers(value != null ? value.replace("px", "") : null);
		return numbers.length > 0 ? numbers[0] : defaultValue;
	}

	/**
	 * Returns the text whose characters have their centre inside a rectangle.
	 * 
	 * @param clip
	 *            The rectangle, in document coordinates.
	 * @return The clipped text.
	 */
	public DocumentPageText clipText(LeadRectD clip) {
		List<DocumentCharacter> characters = new ArrayList<DocumentCharacter>();
		for (DocumentCharacter character : _characters) {
			LeadRectD bounds = character.getBounds();
			double x = (bounds.getLeft() + bounds.getRight()) / 2;
			double y = (bounds.getTop() + bounds.getBottom()) / 2;
			if (x >= clip.getLeft() && x <= clip.getRight() && y >= clip.getTop() && y <= clip.getBottom()) {
				characters.add(character);
			}
		}
		DocumentPageText text = new DocumentPageText(characters);
		text.setFromSvg(_isFromSvg);
		return text;
	}

	/**
	 * @hide
	 * @internal
	 * Finds the link patterns in the text (words separated by spaces, lines by line breaks) and returns a link for
	 * each match on each line it covers, with the bounds of its characters.
	 */
	public List<DocumentLink> parseLinks(List<Pattern> patterns) {
		StringBuilder text = new StringBuilder();
		List<Integer> characterIndexes = new ArrayList<Integer>();
		for (int i = 0; i < _characters.size(); i++) {
			DocumentCharacter character = _characters.get(i);
			text.append(character.getCode());
			characterIndexes.add(i);
			if (character.isEndOfLine() || character.isEndOfWord()) {
				text.append(character.isEndOfLine() ? '\n' : ' ');
				characterIndexes.add(-1);
			}
		}

		List<DocumentLink> links = new ArrayList<DocumentLink>();
		for (Pattern pattern : patterns) {
			Matcher matcher = pattern.matcher(text);
			while (matcher.find()) {
				LeadRectD bounds = null;
				for (int i = matcher.start(); i < matcher.end(); i++) {
					int characterIndex = characterIndexes.get(i);
					if (characterIndex != -1) {
						bounds = union(bounds, _characters.get(characterIndex).getBounds());
					}
					if (bounds != null && (i == matcher.end() - 1 || text.charAt(i) == '\n')) {
						DocumentLink link = new DocumentLink();
						link.setLinkType(DocumentLinkType.VALUE);
						link.setValue(matcher.group());
						link.setBounds(bounds);
						links.add(link);
						bounds = null;
					}
				}
			}
		}
		return links;
	}
}
