// Replacement for the outside SVG engine's SvgDocument: an SVG page held as a JDK XML DOM (load, save, bounds, flat, resize,
// view perspective, merge, element enumeration); rasterize/render are a plain stand-in, not an SVG renderer (see draw).
package belvira.svg;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import belvira.ArgumentNullException;
import belvira.ArgumentOutOfRangeException;
import belvira.ILeadStream;
import belvira.InvalidOperationException;
import belvira.LeadMatrix;
import belvira.LeadRectD;
import belvira.LeadSizeD;
import belvira.RasterException;
import belvira.RasterExceptionCode;
import belvira.RasterImage;
import belvira.RasterViewPerspective;
import belvira.drawing.internal.DrwEngine;

/**
 * An SVG page. Its size in pixels comes from the root's width and height (lengths with units are turned into pixels at the
 * page's resolution) and its resolution from the DpiX/DpiY attributes the library writes (96 when absent); the viewBox maps
 * the content's user units onto that size. Serializable: it travels as its XML.
 */
public class SvgDocument implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String NUMBER = "[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?";
	private static final Pattern NUMBER_PATTERN = Pattern.compile(NUMBER);
	private static final Pattern LENGTH_PATTERN = Pattern.compile("\\s*(" + NUMBER + ")\\s*([a-zA-Z%]*)\\s*");
	private static final Pattern PATH_TOKEN_PATTERN = Pattern.compile("[A-DF-Za-df-z]|" + NUMBER);
	private static final Pattern TRANSFORM_PATTERN = Pattern.compile("(matrix|translate|scale|rotate|skewX|skewY)\\s*\\(([^)]*)\\)");
	private static final String SVG_NAMESPACE = "http://www.w3.org/2000/svg";
	private static final String LEAD_TEXT_PATH = "lead_text_path";
	private static final double DEFAULT_RESOLUTION = 96;
	private static final double DEFAULT_FONT_SIZE = 16;
	// Elements whose content is not drawn where it stands: never enumerated, dropped, flattened or moved
	private static final Set<String> NOT_DRAWN = Set.of("defs", "clipPath", "mask", "pattern", "symbol", "marker", "linearGradient",
			"radialGradient", "filter", "style", "script", "title", "desc", "metadata", "foreignObject");
	private static final Set<String> SHAPES = Set.of("path", "rect", "line", "polyline", "polygon", "circle", "ellipse");

	/** The null document, a placeholder in caches. */
	public static SvgDocument nullInstance = new SvgDocument(null, true);

	private final boolean _isNull;
	private transient Document _document;
	// Set by calculateBounds when the bounds do not come from the root's attributes; any change resets it
	private transient SvgBounds _bounds;
	private transient boolean _renderOptimized;
	private transient int _updateCount;
	private transient SvgFilterElementsCallback _filterCallback;
	private transient Object _filterUserData;

	private SvgDocument(Document document, boolean isNull) {
		_document = document;
		_isNull = isNull;
	}

	/** Loads the SVG from the stream's current position. */
	public static SvgDocument load(ILeadStream stream, SvgLoadOptions options) {
		if (stream == null) {
			throw new ArgumentNullException("stream");
		}
		InputStream in = new InputStream() {
			@Override
			public int read() {
				byte[] one = new byte[1];
				return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
			}

			@Override
			public int read(byte[] b, int off, int len) {
				if (len == 0) {
					return 0;
				}
				byte[] buffer = off == 0 ? b : new byte[len];
				int n = stream.read(buffer, len);
				if (n <= 0) {
					return -1;
				}
				if (buffer != b) {
					System.arraycopy(buffer, 0, b, off, n);
				}
				return n;
			}
		};
		return parse(in, options);
	}

	public static SvgDocument loadFromFile(String fileName, SvgLoadOptions options) {
		if (fileName == null) {
			throw new ArgumentNullException("fileName");
		}
		try (InputStream in = new BufferedInputStream(Files.newInputStream(Paths.get(fileName)))) {
			return parse(in, options);
		} catch (IOException ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	public static SvgDocument loadFromMemory(byte[] buffer, int offset, int length, SvgLoadOptions options) {
		if (buffer == null) {
			throw new ArgumentNullException("buffer");
		}
		return parse(new ByteArrayInputStream(buffer, offset, length), options);
	}

	// Parses namespace-aware, without fetching DTDs or external entities, then leaves out what the load flags drop
	private static SvgDocument parse(InputStream in, SvgLoadOptions options) {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			builder.setErrorHandler(new DefaultHandler());
			document = builder.parse(in);
		} catch (Exception ex) {
			throw new RasterException("The data is not an SVG document", RasterExceptionCode.INVALID_FORMAT, ex);
		}
		if (!"svg".equals(localName(document.getDocumentElement()))) {
			throw new RasterException("The data is not an SVG document", RasterExceptionCode.INVALID_FORMAT, null);
		}
		SvgDocument svg = new SvgDocument(document, false);
		int flags = options != null ? options.getLoadFlags() : 0;
		for (Element element : svg.elements()) {
			SvgElementType type = typeOf(element);
			if ((type == SvgElementType.IMAGE && (flags & SvgLoadFlags.DROP_IMAGES.getValue()) != 0)
					|| (type == SvgElementType.PATH && (flags & SvgLoadFlags.DROP_SHAPES.getValue()) != 0)
					|| (type == SvgElementType.TEXT && (flags & SvgLoadFlags.DROP_TEXT.getValue()) != 0)) {
				element.getParentNode().removeChild(element);
			}
		}
		return svg;
	}

	/** Writes the XML (UTF-8) at the stream's current position. */
	public void save(ILeadStream stream, SvgSaveOptions options) {
		if (stream == null) {
			throw new ArgumentNullException("stream");
		}
		byte[] data = toBytes();
		stream.write(data, data.length);
	}

	public void saveToFile(String fileName, SvgSaveOptions options) {
		if (fileName == null) {
			throw new ArgumentNullException("fileName");
		}
		try {
			Files.write(Paths.get(fileName), toBytes());
		} catch (IOException ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	private byte[] toBytes() {
		Document document = root().getOwnerDocument();
		DOMImplementationLS ls = (DOMImplementationLS)document.getImplementation();
		LSOutput output = ls.createLSOutput();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		output.setByteStream(bytes);
		output.setEncoding("UTF-8");
		ls.createLSSerializer().write(document, output);
		return bytes.toByteArray();
	}

	public boolean isNull() {
		return _isNull;
	}

	@Override
	public SvgDocument clone() {
		if (_isNull) {
			return this;
		}
		SvgDocument copy = new SvgDocument((Document)root().getOwnerDocument().cloneNode(true), false);
		copy._bounds = _bounds;
		copy._renderOptimized = _renderOptimized;
		return copy;
	}

	public void dispose() {
		_document = null;
		_filterCallback = null;
		_filterUserData = null;
	}

	/** The page's bounds in pixels and its resolution (or the bounds the last calculateBounds found). */
	public SvgBounds getBounds() {
		return _bounds != null ? _bounds : pageBounds();
	}

	/**
	 * Trimmed: the bounds of the drawn content. Otherwise the page's bounds, or, when the root gives no size, the area from
	 * the origin to the content's right and bottom. The content's bounds come from the elements' geometry attributes (the
	 * control points of paths; text from x, y, font-size and textLength).
	 */
	public void calculateBounds(boolean trimmed) {
		SvgBounds page = pageBounds();
		_bounds = null;
		if (!trimmed && page.isValid()) {
			return;
		}
		Rectangle2D content = contentBounds();
		LeadRectD rect = LeadRectD.getEmpty();
		if (content != null && trimmed) {
			rect = new LeadRectD(content.getX(), content.getY(), content.getWidth(), content.getHeight());
		} else if (content != null) {
			rect = new LeadRectD(0, 0, Math.max(0, content.getMaxX()), Math.max(0, content.getMaxY()));
		}
		_bounds = new SvgBounds(rect, page.getResolution());
	}

	/** True when no group (g element) is left among the drawn elements. */
	public boolean isFlat() {
		return groups().isEmpty();
	}

	/** Folds every group into its children: the group's transform goes before theirs, its other attributes to those that lack them. */
	public void flat(Object options) {
		// Document order: an outer group is folded before the groups inside it, which then carry its transform on
		for (Element group : groups()) {
			unwrap(group);
		}
		changed();
	}

	public boolean isRenderOptimized() {
		return _renderOptimized;
	}

	/** Marks the document as prepared for rendering (there is nothing to prepare here); any change clears the mark. */
	public void beginRenderOptimize() {
		root();
		_renderOptimized = true;
	}

	/** Plain: the document is not rewritten for viewing. */
	public void optimizeView() {
		root();
	}

	/**
	 * Scales the page: width and height are multiplied by scale and the content follows through the viewBox (added when missing).
	 * DpiX/DpiY stay as they are, as on the library's own scaled pages (LEADDocument.internalCreatePageSvg/internalCreatePageImage
	 * keep the resolution and scale the pixel size).
	 */
	public void resize(double scale) {
		if (!(scale > 0)) {
			throw new ArgumentOutOfRangeException("scale", scale, "scale must be greater than 0");
		}
		Element root = root();
		double[] size = pixelSize();
		if (size[0] <= 0 || size[1] <= 0 || ensureViewBox() == null) {
			return;
		}
		root.setAttribute("width", format(size[0] * scale));
		root.setAttribute("height", format(size[1] * scale));
		changed();
	}

	public void beginUpdate() {
		_updateCount++;
	}

	public void endUpdate() {
		if (_updateCount > 0 && --_updateCount == 0) {
			changed();
		}
	}

	public boolean hasElement(SvgElementType elementType) {
		for (Element element : elements()) {
			if (typeOf(element) == elementType) {
				return true;
			}
		}
		return false;
	}

	/** Calls back for each text, image and path (or shape) element in document order, until the callback returns false. */
	public void enumerateElements(SvgEnumerateOptions options, SvgEnumerateElementsCallback callback, Object userData) {
		if (callback == null) {
			throw new ArgumentNullException("callback");
		}
		for (Element element : elements()) {
			if (!callback.onEnumerateElement(this, new SvgNodeHandle(element, typeOf(element)), userData)) {
				return;
			}
		}
	}

	/** The elements the callback refuses are left out of rasterize and render; null draws every element. */
	public void setFilterElementsCallback(SvgFilterElementsCallback callback, Object userData) {
		_filterCallback = callback;
		_filterUserData = userData;
	}

	/**
	 * Adds a copy of other's content on top of this document's, mapped from other's page onto this page. The destination drop
	 * flags remove elements of this document first, the source drop flags leave elements of other out (SvgDropFlags).
	 */
	public void mergeWith(SvgDocument other, SvgMergeOptions options) {
		if (other == null) {
			throw new ArgumentNullException("other");
		}
		int sourceDropFlags = options != null ? options.getSourceDropFlags() : 0;
		int destinationDropFlags = options != null ? options.getDestinationDropFlags() : 0;
		Element root = root();
		Element otherRoot = other.root();
		for (Element element : elements()) {
			if (isDropped(element, destinationDropFlags)) {
				element.getParentNode().removeChild(element);
			}
		}
		Element group = createGroup(root);
		for (Node node = otherRoot.getFirstChild(); node != null; node = node.getNextSibling()) {
			group.appendChild(_document.importNode(node, true));
		}
		List<Element> copied = new ArrayList<Element>();
		collect(group, copied);
		for (Element element : copied) {
			if (isDropped(element, sourceDropFlags)) {
				element.getParentNode().removeChild(element);
			}
		}
		AffineTransform transform = mergeTransform(other);
		if (transform != null) {
			group.setAttribute("transform", toSvgMatrix(transform));
		}
		root.appendChild(group);
		unwrap(group);
		changed();
	}

	// Maps other's user units onto this document's: through both pages' pixels when both sizes are known
	private AffineTransform mergeTransform(SvgDocument other) {
		double[] size = pixelSize();
		double[] otherSize = other.pixelSize();
		if (size[0] <= 0 || size[1] <= 0 || otherSize[0] <= 0 || otherSize[1] <= 0) {
			return null;
		}
		try {
			AffineTransform transform = viewTransform().createInverse();
			transform.scale(size[0] / otherSize[0], size[1] / otherSize[1]);
			transform.concatenate(other.viewTransform());
			double[] m = new double[6];
			transform.getMatrix(m);
			boolean identity = Math.abs(m[0] - 1) < 1e-9 && Math.abs(m[1]) < 1e-9 && Math.abs(m[2]) < 1e-9 && Math.abs(m[3] - 1) < 1e-9
					&& Math.abs(m[4]) < 1e-9 && Math.abs(m[5]) < 1e-9;
			return identity ? null : transform;
		} catch (java.awt.geom.NoninvertibleTransformException ex) {
			return null;
		}
	}

	// A text element (LEAD_TEXT_PATH_TEXT) or path element (LEAD_TEXT_PATH_PATH) whose id starts with "lead_text_path"
	private static boolean isDropped(Element element, int dropFlags) {
		if (!element.getAttribute("id").startsWith(LEAD_TEXT_PATH)) {
			return false;
		}
		SvgElementType type = typeOf(element);
		return (type == SvgElementType.TEXT && (dropFlags & SvgDropFlags.LEAD_TEXT_PATH_TEXT.getValue()) != 0)
				|| (type == SvgElementType.PATH && "path".equals(localName(element))
						&& (dropFlags & SvgDropFlags.LEAD_TEXT_PATH_PATH.getValue()) != 0);
	}

	/**
	 * Applies (apply true) or reverts the view perspective's flip and rotation on the page, as the library's
	 * getViewPerspectiveTransform does: the drawn content is wrapped in a group with the transform, and for 90 and 270 degrees
	 * width, height, the viewBox's size and DpiX/DpiY are swapped.
	 */
	public void applyViewPerspective(RasterViewPerspective viewPerspective, boolean apply) {
		if (viewPerspective == null) {
			throw new ArgumentNullException("viewPerspective");
		}
		boolean flip = false;
		int angle = 0;
		// the corner names share their values with the rotated names; forValue gives the rotated ones
		switch (RasterViewPerspective.forValue(viewPerspective.getValue())) {
			case TOP_LEFT_90:
				angle = 90;
				break;
			case TOP_LEFT_180:
				angle = 180;
				break;
			case TOP_LEFT_270:
				angle = 270;
				break;
			case BOTTOM_LEFT:
				flip = true;
				break;
			case BOTTOM_LEFT_90:
				flip = true;
				angle = 90;
				break;
			case BOTTOM_LEFT_180:
				flip = true;
				angle = 180;
				break;
			case BOTTOM_LEFT_270:
				flip = true;
				angle = 270;
				break;
			default:
				break;
		}
		Element root = root();
		double[] viewBox = !flip && angle == 0 ? null : ensureViewBox();
		if (viewBox == null) {
			return;
		}
		boolean swap = angle == 90 || angle == 270;
		// The page's size in its original (top-left) perspective
		double width = !apply && swap ? viewBox[3] : viewBox[2];
		double height = !apply && swap ? viewBox[2] : viewBox[3];

		LeadMatrix matrix = new LeadMatrix();
		matrix.translate(-viewBox[0], -viewBox[1]);
		if (apply) {
			if (flip) {
				matrix.scaleAt(1, -1, width / 2, height / 2);
			}
			if (angle == 90) {
				matrix.rotate(90);
				matrix.translate(height, 0);
			} else if (angle == 180) {
				matrix.rotateAt(180, width / 2, height / 2);
			} else if (angle == 270) {
				matrix.rotate(270);
				matrix.translate(0, width);
			}
		} else {
			if (angle == 90) {
				matrix.translate(-height, 0);
				matrix.rotate(-90);
			} else if (angle == 180) {
				matrix.rotateAt(-180, width / 2, height / 2);
			} else if (angle == 270) {
				matrix.translate(0, -width);
				matrix.rotate(-270);
			}
			if (flip) {
				matrix.scaleAt(1, -1, width / 2, height / 2);
			}
		}
		matrix.translate(viewBox[0], viewBox[1]);

		Element group = createGroup(root);
		group.setAttribute("transform", toSvgMatrix(new AffineTransform(matrix.getM11(), matrix.getM12(), matrix.getM21(),
				matrix.getM22(), matrix.getOffsetX(), matrix.getOffsetY())));
		Node node = root.getFirstChild();
		while (node != null) {
			Node next = node.getNextSibling();
			if (!(node instanceof Element) || !NOT_DRAWN.contains(localName(node))) {
				group.appendChild(node);
			}
			node = next;
		}
		root.appendChild(group);
		if (swap) {
			swapAttributes(root, "width", "height");
			swapAttributes(root, "DpiX", "DpiY");
			root.setAttribute("viewBox", format(viewBox[0]) + " " + format(viewBox[1]) + " " + format(viewBox[3]) + " " + format(viewBox[2]));
		}
		changed();
	}

	/**
	 * Plain stand-in for the engine's rasterizer: draws into the image with Java 2D only the image elements (data: and file:
	 * pictures) and the fills of rect elements; other elements are not drawn and the rest of the image keeps its background.
	 */
	public void rasterize(RasterImage image, SvgRenderOptions options) {
		if (image == null) {
			throw new ArgumentNullException("image");
		}
		Graphics2D graphics = image.getBufferedImage().createGraphics();
		try {
			draw(graphics, options);
		} finally {
			graphics.dispose();
		}
	}

	/** Plain stand-in for the engine's renderer: draws on the engine's graphics what rasterize draws. */
	public void render(DrwEngine engine, SvgRenderOptions options) {
		if (engine == null) {
			throw new ArgumentNullException("engine");
		}
		Graphics2D graphics = (Graphics2D)engine.getGraphics().create();
		try {
			draw(graphics, options);
		} finally {
			graphics.dispose();
		}
	}

	// Not a renderer: image elements and rect fills only, with the clip, transform, bounds and filter of the options
	private void draw(Graphics2D graphics, SvgRenderOptions options) {
		SvgRenderOptions renderOptions = options != null ? options : new SvgRenderOptions();
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		LeadRectD clip = renderOptions.getClipBounds();
		if (clip != null && !clip.isEmpty()) {
			graphics.clip(new Rectangle2D.Double(clip.getX(), clip.getY(), clip.getWidth(), clip.getHeight()));
		}
		LeadMatrix m = renderOptions.getTransform();
		if (m != null) {
			graphics.transform(new AffineTransform(m.getM11(), m.getM12(), m.getM21(), m.getM22(), m.getOffsetX(), m.getOffsetY()));
		}
		LeadRectD bounds = renderOptions.getBounds();
		double[] size = pixelSize();
		if (bounds != null && !bounds.isEmpty() && size[0] > 0 && size[1] > 0) {
			graphics.translate(bounds.getX(), bounds.getY());
			graphics.scale(bounds.getWidth() / size[0], bounds.getHeight() / size[1]);
		}
		graphics.transform(viewTransform());
		for (Element element : elements()) {
			String name = localName(element);
			if ((!"image".equals(name) && !"rect".equals(name)) || "none".equals(property(element, "display"))) {
				continue;
			}
			if (_filterCallback != null && !_filterCallback.onFilter(this, new SvgNodeHandle(element, typeOf(element)), _filterUserData)) {
				continue;
			}
			Graphics2D elementGraphics = (Graphics2D)graphics.create();
			try {
				elementGraphics.transform(transformOf(element));
				float opacity = opacity(element.getAttribute("opacity"));
				double x = number(element.getAttribute("x"));
				double y = number(element.getAttribute("y"));
				double width = number(element.getAttribute("width"));
				double height = number(element.getAttribute("height"));
				if ("image".equals(name)) {
					BufferedImage picture = readImage(new SvgNodeHandle(element, SvgElementType.IMAGE).getAttributeValue("xlink:href"));
					if (picture != null) {
						width = width > 0 ? width : picture.getWidth();
						height = height > 0 ? height : picture.getHeight();
						elementGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
						elementGraphics.drawImage(picture, new AffineTransform(width / picture.getWidth(), 0, 0, height / picture.getHeight(), x, y), null);
					}
				} else {
					Color color = parseColor(property(element, "fill"));
					if (color != null && width > 0 && height > 0) {
						opacity *= opacity(property(element, "fill-opacity"));
						elementGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
						elementGraphics.setColor(color);
						elementGraphics.fill(new Rectangle2D.Double(x, y, width, height));
					}
				}
			} finally {
				elementGraphics.dispose();
			}
		}
	}

	// A data: or file: picture; anything else (or a picture that can't be read) gives null
	private static BufferedImage readImage(String href) {
		try {
			if (href == null) {
				return null;
			}
			SvgDataUri dataUri = SvgDataUri.parse(href);
			if (dataUri.isDataUri()) {
				return ImageIO.read(new ByteArrayInputStream(dataUri.decode()));
			}
			if (href.startsWith("file:")) {
				return ImageIO.read(new File(new URI(href)));
			}
		} catch (Exception ex) {
			// not drawn
		}
		return null;
	}

	// SVG's default fill is black; "none", gradients and unknown names give null
	private static Color parseColor(String value) {
		String color = value == null ? "black" : value.trim().toLowerCase(Locale.ROOT);
		try {
			if (color.matches("#[0-9a-f]{3}")) {
				return new Color(Integer.parseInt("" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2) + color.charAt(3)
						+ color.charAt(3), 16));
			}
			if (color.matches("#[0-9a-f]{6}")) {
				return new Color(Integer.parseInt(color.substring(1), 16));
			}
			if (color.startsWith("rgb(")) {
				double[] rgb = numbers(color);
				return rgb.length == 3 ? new Color((int)rgb[0], (int)rgb[1], (int)rgb[2]) : null;
			}
		} catch (IllegalArgumentException ex) {
			return null;
		}
		return "black".equals(color) ? Color.BLACK : "white".equals(color) ? Color.WHITE : null;
	}

	private static float opacity(String value) {
		double[] values = numbers(value);
		return values.length > 0 ? (float)Math.max(0, Math.min(1, values[0])) : 1f;
	}

	private Element root() {
		if (_document == null) {
			throw new InvalidOperationException(_isNull ? "The SVG document is the null instance" : "The SVG document is disposed");
		}
		return _document.getDocumentElement();
	}

	private void changed() {
		_bounds = null;
		_renderOptimized = false;
	}

	private static String localName(Node node) {
		return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
	}

	private static SvgElementType typeOf(Element element) {
		String namespace = element.getNamespaceURI();
		if (namespace != null && !SVG_NAMESPACE.equals(namespace)) {
			return null;
		}
		String name = localName(element);
		if ("image".equals(name)) {
			return SvgElementType.IMAGE;
		}
		if ("text".equals(name)) {
			return SvgElementType.TEXT;
		}
		return SHAPES.contains(name) ? SvgElementType.PATH : null;
	}

	// The drawn text, image and path (shape) elements in document order
	private List<Element> elements() {
		List<Element> list = new ArrayList<Element>();
		collect(root(), list);
		return list;
	}

	private static void collect(Element parent, List<Element> list) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && !NOT_DRAWN.contains(localName(node))) {
				if (typeOf((Element)node) != null) {
					list.add((Element)node);
				} else {
					collect((Element)node, list);
				}
			}
		}
	}

	private List<Element> groups() {
		List<Element> list = new ArrayList<Element>();
		collectGroups(root(), list);
		return list;
	}

	private static void collectGroups(Element parent, List<Element> list) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && !NOT_DRAWN.contains(localName(node)) && typeOf((Element)node) == null) {
				if ("g".equals(localName(node))) {
					list.add((Element)node);
				}
				collectGroups((Element)node, list);
			}
		}
	}

	private Element createGroup(Element root) {
		String prefix = root.getPrefix();
		return _document.createElementNS(root.getNamespaceURI(), prefix != null ? prefix + ":g" : "g");
	}

	// Moves the group's children in its place; each child element gets the group's transform before its own and the group's
	// other attributes it lacks (its style goes before the child's)
	private static void unwrap(Element group) {
		Node parent = group.getParentNode();
		String transform = group.getAttribute("transform").trim();
		NamedNodeMap attributes = group.getAttributes();
		Node child;
		while ((child = group.getFirstChild()) != null) {
			if (child instanceof Element) {
				Element element = (Element)child;
				if (!transform.isEmpty()) {
					element.setAttribute("transform", (transform + " " + element.getAttribute("transform")).trim());
				}
				for (int i = 0; i < attributes.getLength(); i++) {
					Attr attribute = (Attr)attributes.item(i);
					String name = attribute.getName();
					if (name.equals("id") || name.equals("transform") || XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attribute.getNamespaceURI())) {
						continue;
					}
					if (name.equals("style") && element.hasAttribute("style")) {
						element.setAttribute("style", attribute.getValue() + ";" + element.getAttribute("style"));
					} else if (!element.hasAttribute(name)) {
						element.setAttributeNodeNS((Attr)attribute.cloneNode(true));
					}
				}
			}
			parent.insertBefore(child, group);
		}
		parent.removeChild(group);
	}

	private static void swapAttributes(Element element, String name1, String name2) {
		String value1 = element.hasAttribute(name1) ? element.getAttribute(name1) : null;
		String value2 = element.hasAttribute(name2) ? element.getAttribute(name2) : null;
		element.removeAttribute(name1);
		element.removeAttribute(name2);
		if (value2 != null) {
			element.setAttribute(name1, value2);
		}
		if (value1 != null) {
			element.setAttribute(name2, value1);
		}
	}

	private SvgBounds pageBounds() {
		double[] size = pixelSize();
		return new SvgBounds(new LeadRectD(0, 0, size[0], size[1]), resolution());
	}

	private LeadSizeD resolution() {
		Element root = root();
		double[] x = numbers(root.getAttribute("DpiX"));
		double[] y = numbers(root.getAttribute("DpiY"));
		double xResolution = x.length > 0 && x[0] > 0 ? x[0] : DEFAULT_RESOLUTION;
		return new LeadSizeD(xResolution, y.length > 0 && y[0] > 0 ? y[0] : xResolution);
	}

	private double[] viewBox() {
		double[] values = numbers(root().getAttribute("viewBox"));
		return values.length == 4 && values[2] > 0 && values[3] > 0 ? values : null;
	}

	// The page's size in pixels at its resolution: width and height, else the viewBox's size
	private double[] pixelSize() {
		Element root = root();
		double[] viewBox = viewBox();
		LeadSizeD resolution = resolution();
		double width = viewBox != null ? viewBox[2] : 0;
		double height = viewBox != null ? viewBox[3] : 0;
		if (root.hasAttribute("width")) {
			width = length(root.getAttribute("width"), resolution.getWidth(), width);
		}
		if (root.hasAttribute("height")) {
			height = length(root.getAttribute("height"), resolution.getHeight(), height);
		}
		return new double[] { width, height };
	}

	// The page's size in the content's user units: the viewBox's, else width and height as CSS pixels
	private double[] userSize() {
		double[] viewBox = viewBox();
		if (viewBox != null) {
			return new double[] { viewBox[2], viewBox[3] };
		}
		Element root = root();
		return new double[] { length(root.getAttribute("width"), DEFAULT_RESOLUTION, 0), length(root.getAttribute("height"), DEFAULT_RESOLUTION, 0) };
	}

	// From the root's user units to the page's pixels
	private AffineTransform viewTransform() {
		double[] size = pixelSize();
		double[] user = userSize();
		double[] viewBox = viewBox();
		AffineTransform transform = new AffineTransform();
		if (size[0] > 0 && size[1] > 0 && user[0] > 0 && user[1] > 0) {
			transform.scale(size[0] / user[0], size[1] / user[1]);
		}
		if (viewBox != null) {
			transform.translate(-viewBox[0], -viewBox[1]);
		}
		return transform;
	}

	// The viewBox, written from the user size when missing; null when the page has no size
	private double[] ensureViewBox() {
		double[] viewBox = viewBox();
		if (viewBox == null) {
			double[] user = userSize();
			if (user[0] <= 0 || user[1] <= 0) {
				return null;
			}
			viewBox = new double[] { 0, 0, user[0], user[1] };
			root().setAttribute("viewBox", "0 0 " + format(user[0]) + " " + format(user[1]));
		}
		return viewBox;
	}

	private static double length(String value, double resolution, double percentBase) {
		Matcher matcher = LENGTH_PATTERN.matcher(value == null ? "" : value);
		if (!matcher.matches()) {
			return 0;
		}
		double number = Double.parseDouble(matcher.group(1));
		switch (matcher.group(2).toLowerCase(Locale.ROOT)) {
			case "":
			case "px":
				return number;
			case "in":
				return number * resolution;
			case "cm":
				return number * resolution / 2.54;
			case "mm":
				return number * resolution / 25.4;
			case "pt":
				return number * resolution / 72;
			case "pc":
				return number * resolution / 6;
			case "em":
				return number * DEFAULT_FONT_SIZE;
			case "%":
				return number * percentBase / 100;
			default:
				return 0;
		}
	}

	private static double[] numbers(String value) {
		List<Double> list = new ArrayList<Double>();
		if (value != null) {
			Matcher matcher = NUMBER_PATTERN.matcher(value);
			while (matcher.find()) {
				list.add(Double.parseDouble(matcher.group()));
			}
		}
		double[] result = new double[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(i);
		}
		return result;
	}

	private static double number(String value) {
		double[] values = numbers(value);
		return values.length > 0 ? values[0] : 0;
	}

	private static String format(double value) {
		return new BigDecimal(value).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	private static String toSvgMatrix(AffineTransform transform) {
		double[] m = new double[6];
		transform.getMatrix(m);
		return "matrix(" + format(m[0]) + " " + format(m[1]) + " " + format(m[2]) + " " + format(m[3]) + " " + format(m[4]) + " "
				+ format(m[5]) + ")";
	}

	// An inherited property, from the style attribute or the attribute of the element or of its nearest ancestor that has it
	private static String property(Element element, String name) {
		for (Node node = element; node instanceof Element; node = node.getParentNode()) {
			Element current = (Element)node;
			for (String declaration : current.getAttribute("style").split(";")) {
				int colon = declaration.indexOf(':');
				if (colon > 0 && declaration.substring(0, colon).trim().equals(name)) {
					return declaration.substring(colon + 1).trim();
				}
			}
			if (current.hasAttribute(name)) {
				return current.getAttribute(name);
			}
		}
		return null;
	}

	// The element's transform with those of its ancestors below the root: element user units to root user units
	private static AffineTransform transformOf(Element element) {
		AffineTransform transform = new AffineTransform();
		Element root = element.getOwnerDocument().getDocumentElement();
		for (Node node = element; node instanceof Element && node != root; node = node.getParentNode()) {
			AffineTransform own = parseTransform(((Element)node).getAttribute("transform"));
			own.concatenate(transform);
			transform = own;
		}
		return transform;
	}

	private static AffineTransform parseTransform(String value) {
		AffineTransform transform = new AffineTransform();
		Matcher matcher = TRANSFORM_PATTERN.matcher(value);
		while (matcher.find()) {
			double[] a = numbers(matcher.group(2));
			if (a.length == 0) {
				continue;
			}
			switch (matcher.group(1)) {
				case "matrix":
					if (a.length == 6) {
						transform.concatenate(new AffineTransform(a));
					}
					break;
				case "translate":
					transform.translate(a[0], a.length > 1 ? a[1] : 0);
					break;
				case "scale":
					transform.scale(a[0], a.length > 1 ? a[1] : a[0]);
					break;
				case "rotate":
					transform.rotate(Math.toRadians(a[0]), a.length > 2 ? a[1] : 0, a.length > 2 ? a[2] : 0);
					break;
				case "skewX":
					transform.shear(Math.tan(Math.toRadians(a[0])), 0);
					break;
				default:
					transform.shear(0, Math.tan(Math.toRadians(a[0])));
					break;
			}
		}
		return transform;
	}

	// The union of the drawn elements' boxes, in page pixels; null when there is none
	private Rectangle2D contentBounds() {
		AffineTransform view = viewTransform();
		Rectangle2D union = null;
		for (Element element : elements()) {
			double[] points = elementPoints(element);
			if (points.length < 2) {
				continue;
			}
			AffineTransform transform = new AffineTransform(view);
			transform.concatenate(transformOf(element));
			transform.transform(points, 0, points, 0, points.length / 2);
			Rectangle2D box = new Rectangle2D.Double(points[0], points[1], 0, 0);
			for (int i = 2; i + 1 < points.length; i += 2) {
				box.add(points[i], points[i + 1]);
			}
			union = union == null ? box : union.createUnion(box);
		}
		return union;
	}

	// Points (x, y pairs) whose box holds the element, in its user units
	private static double[] elementPoints(Element element) {
		switch (localName(element)) {
			case "rect":
			case "image": {
				double x = number(element.getAttribute("x"));
				double y = number(element.getAttribute("y"));
				return new double[] { x, y, x + number(element.getAttribute("width")), y + number(element.getAttribute("height")) };
			}
			case "circle":
			case "ellipse": {
				double cx = number(element.getAttribute("cx"));
				double cy = number(element.getAttribute("cy"));
				double rx = number(element.getAttribute(element.hasAttribute("r") ? "r" : "rx"));
				double ry = number(element.getAttribute(element.hasAttribute("r") ? "r" : "ry"));
				return new double[] { cx - rx, cy - ry, cx + rx, cy + ry };
			}
			case "line":
				return new double[] { number(element.getAttribute("x1")), number(element.getAttribute("y1")), number(element.getAttribute("x2")),
						number(element.getAttribute("y2")) };
			case "polyline":
			case "polygon":
				return numbers(element.getAttribute("points"));
			case "path":
				return pathPoints(element.getAttribute("d"));
			default: {
				// text: from its first x to its textLength (or an estimate), from the ascent above the baseline to the descent below
				double[] x = numbers(element.getAttribute("x"));
				double y = number(element.getAttribute("y"));
				double fontSize = length(property(element, "font-size"), DEFAULT_RESOLUTION, DEFAULT_FONT_SIZE);
				fontSize = fontSize > 0 ? fontSize : DEFAULT_FONT_SIZE;
				double left = x.length > 0 ? x[0] : 0;
				double right = x.length > 0 ? x[x.length - 1] + fontSize * 0.6 : left;
				right = Math.max(right, left + (element.hasAttribute("textLength") ? number(element.getAttribute("textLength"))
						: element.getTextContent().length() * fontSize * 0.6));
				return new double[] { left, y - fontSize * 0.8, right, y + fontSize * 0.2 };
			}
		}
	}

	// The end and control points of a path's data, made absolute (arcs: their end points)
	private static double[] pathPoints(String data) {
		List<String> tokens = new ArrayList<String>();
		Matcher matcher = PATH_TOKEN_PATTERN.matcher(data);
		while (matcher.find()) {
			tokens.add(matcher.group());
		}
		List<Double> points = new ArrayList<Double>();
		char command = 'M';
		double x = 0, y = 0, startX = 0, startY = 0;
		int i = 0;
		while (i < tokens.size()) {
			String token = tokens.get(i);
			if (Character.isLetter(token.charAt(0))) {
				command = token.charAt(0);
				i++;
				if (command == 'Z' || command == 'z') {
					x = startX;
					y = startY;
				}
				continue;
			}
			char upper = Character.toUpperCase(command);
			int count = "MLT".indexOf(upper) >= 0 ? 2 : "HV".indexOf(upper) >= 0 ? 1 : "SQ".indexOf(upper) >= 0 ? 4 : upper == 'C' ? 6 : upper == 'A' ? 7 : 0;
			if (count == 0 || i + count > tokens.size()) {
				break;
			}
			double[] a = new double[count];
			for (int k = 0; k < count; k++) {
				a[k] = Double.parseDouble(tokens.get(i + k));
			}
			i += count;
			double originX = Character.isLowerCase(command) ? x : 0;
			double originY = Character.isLowerCase(command) ? y : 0;
			if (upper == 'H') {
				x = originX + a[0];
			} else if (upper == 'V') {
				y = originY + a[0];
			} else if (upper == 'A') {
				x = originX + a[5];
				y = originY + a[6];
			} else {
				for (int k = 0; k < count - 2; k += 2) {
					points.add(originX + a[k]);
					points.add(originY + a[k + 1]);
				}
				x = originX + a[count - 2];
				y = originY + a[count - 1];
			}
			points.add(x);
			points.add(y);
			if (upper == 'M') {
				startX = x;
				startY = y;
				// further pairs after a moveto are linetos
				command = command == 'm' ? 'l' : 'L';
			}
		}
		double[] result = new double[points.size()];
		for (int k = 0; k < result.length; k++) {
			result[k] = points.get(k);
		}
		return result;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(_document != null ? toBytes() : null);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		byte[] xml = (byte[])in.readObject();
		if (xml != null) {
			_document = parse(new ByteArrayInputStream(xml), null)._document;
		}
	}

	private Object readResolve() {
		return _isNull ? nullInstance : this;
	}
}
