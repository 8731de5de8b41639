// Replacement for the outside annotations engine's AnnCodecs: saves and loads containers (page number, size, mapper, children) as XML.
package belvira.annotations.engine;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import belvira.ArgumentNullException;
import belvira.LeadRectD;
import belvira.LeadSizeD;
import belvira.RasterException;

/**
 * The XML: {@code <annotations><container pageNumber="1" width=".." height=".." sourceDpiX=".." sourceDpiY=".."
 * targetDpiX=".." targetDpiY=".."><object type="AnnRedactionObject" rect="x,y,width,height"/></container></annotations>}
 * (document units, 1/720 inch).
 */
public class AnnCodecs {
	public AnnCodecs() {
	}

	public AnnContainer[] loadAll(InputStream stream) {
		if (stream == null) {
			throw new ArgumentNullException("stream");
		}
		return read(new InputSource(stream));
	}

	public AnnContainer[] loadAll(File file) {
		if (file == null) {
			throw new ArgumentNullException("file");
		}
		return read(new InputSource(file.toURI().toString()));
	}

	/** The container of pageNumber in data, or its only container; null when there is none. */
	public AnnContainer load(String data, int pageNumber) {
		if (data == null || data.isEmpty()) {
			return null;
		}
		AnnContainer[] containers = read(new InputSource(new StringReader(data)));
		if (containers.length == 1) {
			return containers[0];
		}
		for (AnnContainer container : containers) {
			if (container.getPageNumber() == pageNumber) {
				return container;
			}
		}
		return null;
	}

	/**
	 * Saves the container with savePageNumber as its page number (its own when savePageNumber is 0 or less); with
	 * savedData, the result is savedData's containers with this one in place of the one of the same page.
	 */
	public String save(AnnContainer container, AnnFormat format, String savedData, int savePageNumber) {
		if (container == null) {
			throw new ArgumentNullException("container");
		}
		int pageNumber = savePageNumber > 0 ? savePageNumber : container.getPageNumber();
		// The format argument is ignored in this stub, which always writes its own XML; the
		// library's codec writes the data in the format it is given.
		StringBuilder xml = new StringBuilder("<annotations>");
		if (savedData != null && !savedData.isEmpty()) {
			for (AnnContainer saved : read(new InputSource(new StringReader(savedData)))) {
				if (saved.getPageNumber() != pageNumber) {
					appendContainer(xml, saved, saved.getPageNumber());
				}
			}
		}
		appendContainer(xml, container, pageNumber);
		return xml.append("</annotations>").toString();
	}

	/** Saves the containers (null ones skipped), each with its own page number. */
	public String saveAll(AnnContainer[] containers, AnnFormat format) {
		if (containers == null) {
			throw new ArgumentNullException("containers");
		}
		StringBuilder xml = new StringBuilder("<annotations>");
		for (AnnContainer container : containers) {
			if (container != null) {
				appendContainer(xml, container, container.getPageNumber());
			}
		}
		return xml.append("</annotations>").toString();
	}

	private static void appendContainer(StringBuilder xml, AnnContainer container, int pageNumber) {
		AnnContainerMapper mapper = container.getMapper();
		xml.append("<container pageNumber=\"").append(pageNumber)
				.append("\" width=\"").append(container.getSize().getWidth())
				.append("\" height=\"").append(container.getSize().getHeight())
				.append("\" sourceDpiX=\"").append(mapper.getSourceDpiX())
				.append("\" sourceDpiY=\"").append(mapper.getSourceDpiY())
				.append("\" targetDpiX=\"").append(mapper.getTargetDpiX())
				.append("\" targetDpiY=\"").append(mapper.getTargetDpiY()).append("\">");
		for (AnnObject child : container.getChildren()) {
			xml.append("<object type=\"").append(child.getClass().getSimpleName())
					.append("\" rect=\"").append(child.getRect()).append("\"/>");
		}
		xml.append("</container>");
	}

	private static AnnContainer[] read(InputSource source) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Errors are thrown, not printed
			builder.setErrorHandler(new DefaultHandler());
			Document document = builder.parse(source);
			List<AnnContainer> containers = new ArrayList<AnnContainer>();
			NodeList containerElements = document.getDocumentElement().getElementsByTagName("container");
			for (int i = 0; i < containerElements.getLength(); i++) {
				Element element = (Element)containerElements.item(i);
				AnnContainer container = new AnnContainer();
				container.setPageNumber(Integer.parseInt(element.getAttribute("pageNumber")));
				container.setSize(new LeadSizeD(number(element, "width", 0), number(element, "height", 0)));
				container.getMapper().mapResolutions(number(element, "sourceDpiX", 96), number(element, "sourceDpiY", 96),
						number(element, "targetDpiX", 96), number(element, "targetDpiY", 96));
				NodeList objectElements = element.getElementsByTagName("object");
				for (int j = 0; j < objectElements.getLength(); j++) {
					Element objectElement = (Element)objectElements.item(j);
					AnnObject child = "AnnRedactionObject".equals(objectElement.getAttribute("type")) ? new AnnRedactionObject() : new AnnObject();
					child.setRect(LeadRectD.parse(objectElement.getAttribute("rect")));
					container.getChildren().add(child);
				}
				containers.add(container);
			}
			return containers.toArray(new AnnContainer[containers.size()]);
		} catch (Exception ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	private static double number(Element element, String name, double defaultValue) {
		String value = element.getAttribute(name);
		return value.isEmpty() ? defaultValue : Double.parseDouble(value);
	}
}
