package belvira.document.pdf;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceEntry;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitHeightDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitWidthDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

import belvira.ILeadStream;
import belvira.LeadDynamicStream;
import belvira.LeadPointD;
import belvira.LeadRectD;
import belvira.LeadSizeD;
import belvira.LeadSeekOrigin;
import belvira.RasterDefaults;
import belvira.RasterException;
import belvira.codecs.CodecsImageInfo;
import belvira.codecs.RasterCodecs;
import belvira.document.DocumentAttachment;
import belvira.document.DocumentBookmark;
import belvira.document.DocumentButtonFormField;
import belvira.document.DocumentChoiceFormField;
import belvira.document.DocumentFactory;
import belvira.document.DocumentFontStyles;
import belvira.document.DocumentFormField;
import belvira.document.DocumentLink;
import belvira.document.DocumentLinkTarget;
import belvira.document.DocumentLinkType;
import belvira.document.DocumentLoadAttachmentsMode;
import belvira.document.DocumentLoadFormFieldsMode;
import belvira.document.DocumentPage;
import belvira.document.DocumentPageFitType;
import belvira.document.DocumentSignatureFormField;
import belvira.document.DocumentTextFormField;
import belvira.document.internal.InternalDocumentValues;
import belvira.document.internal.InternalTools;
import belvira.document.internal.StreamWrapper;
import belvira.document.raster.RasterDocument;

/**
 * A PDF document, read with Apache PDFBox: its pages are rendered through RasterCodecs as RasterDocument does, and it
 * adds what the format holds: the document information, passwords, the outline and links (structure), embedded files
 * (attachments), form fields, and linearization with Debian's qpdf.
 */
public class PdfDocument extends RasterDocument {
	/**
	 * 72 points make an inch, so one point is UNITS_PER_INCH / 72 document units, which is 10 when
	 * UNITS_PER_INCH is 720.
	 */
	private static final double UNITS_PER_POINT = UNITS_PER_INCH / 72;

	/**
	 * These are filled in internalBeginLoad and emptied in internalEndLoad; being transient, they
	 * are not serialized with the document.
	 */
	private transient Map<String, String> _loadMetadata;
	private transient List<LeadSizeD> _loadPageSizes;
	private transient List<DocumentAttachment> _loadAttachments;
	private transient Map<Integer, List<DocumentFormField>> _loadFormFields;

	public PdfDocument() {
	}

	@Override
	public InternalDocumentValues internalCreateValues() {
		InternalDocumentValues values = super.internalCreateValues();
		values.setDocumentType("Pdf");
		return values;
	}

	// The PDF of the data, opened with the password (none for null)
	private static PDDocument open(StreamWrapper streamWrapper, String password) throws IOException {
		// The lock is held only while the data is read out of the shared stream for PDFBox; the
		// use puts the stream back afterwards.
		streamWrapper.lock();
		try (StreamWrapper.Use use = streamWrapper.use()) {
			// A null password becomes the empty string, the value PDFBox takes for no password.
			return Loader.loadPDF(InternalTools.streamToData(use.stream()), password != null ? password : "");
		} finally {
			streamWrapper.unlock();
		}
	}

	private PDDocument open() throws IOException {
		internalCheckEncrypted();
		return open((StreamWrapper)internalGetStreamWrapper(), internalGetPassword());
	}

	/**
	 * @hide
	 * @internal
	 * Opens the PDF with the password of the load (or of the load options): a PDF that it does not open is marked
	 * encrypted and not loaded. Else reads its information, the embedded files and the form fields the options ask for,
	 * and the pages as RasterDocument does.
	 */
	@Override
	public boolean internalBeginLoad(DocumentFactory.InternalLoadData loadData) {
		// A password on the load data wins over the one in the load options; with neither, the PDF
		// is opened with no password.
		String password = loadData.password != null ? loadData.password : loadData.options != null ? loadData.options.getPassword() : null;
		loadData.mimeType = "application/pdf";
		// The PDFBox document is closed at the end of the block; everything the load needs is
		// copied into the fields first.
		try (PDDocument pdf = open(loadData.streamWrapper, password)) {
			loadData.isEncrypted = pdf.isEncrypted();
			loadData.isDecrypted = pdf.isEncrypted();
			loadData.password = password;
			_loadMetadata = readMetadata(pdf);
			_loadPageSizes = readPageSizes(pdf);
			// Attachments are read only in AS_ATTACHMENTS mode and form fields only in INTERACTIVE
			// mode; otherwise the fields stay null and internalEndLoad skips them.
			_loadAttachments = loadData.options != null && loadData.options.getLoadAttachmentsMode() == DocumentLoadAttachmentsMode.AS_ATTACHMENTS ? readAttachments(pdf) : null;
			_loadFormFields = loadData.options != null && loadData.options.getLoadFormFieldsMode() == DocumentLoadFormFieldsMode.INTERACTIVE ? readFormFields(pdf) : null;
		} catch (InvalidPasswordException ex) {
			loadData.isEncrypted = true;
			loadData.isDecrypted = false;
			return false;
		} catch (IOException ex) {
			return false;
		}
		// The base load runs last, so _loadPageSizes is already filled when
		// internalGetLoadPageSize is asked for each page.
		return super.internalBeginLoad(loadData);
	}

	/**
	 * @hide
	 * @internal
	 * The codecs of the load, with the password that opened the PDF.
	 */
	@Override
	protected RasterCodecs internalCreateLoadRasterCodecs(DocumentFactory.InternalLoadData loadData) {
		RasterCodecs codecs = super.internalCreateLoadRasterCodecs(loadData);
		// The codecs get the password that PDFBox opened the file with, so rendering can open the
		// same encrypted file.
		codecs.getOptions().getPdf().getLoad().setPassword(loadData.password);
		return codecs;
	}

	/**
	 * @hide
	 * @internal
	 * Creates the pages as RasterDocument does, then adds the information, embedded files and form fields read at load.
	 */
	@Override
	public void internalEndLoad(DocumentFactory.InternalLoadData loadData) {
		super.internalEndLoad(loadData);
		// putAll adds to the metadata the base load set, replacing keys that are in both.
		getMetadata().putAll(_loadMetadata);
		if (_loadAttachments != null) {
			// The adds are bracketed by internalBeginAdd and internalEndAdd, with the end call in
			// finally so it runs even when an add throws.
			getAttachments().internalBeginAdd();
			try {
				for (DocumentAttachment attachment : _loadAttachments) {
					getAttachments().add(attachment);
				}
			} finally {
				getAttachments().internalEndAdd();
			}
		}
		if (_loadFormFields != null) {
			for (DocumentPage page : getPages()) {
				// Fields are keyed by the page's original 1-based number in the PDF; a page with
				// no fields, or with no original number, gets null from the map.
				page.internalMergeFormFields(_loadFormFields.get(page.getOriginalPageNumber()));
			}
		}
		// Clearing the fields drops what this load read, so the next load starts from nothing.
		_loadMetadata = null;
		_loadPageSizes = null;
		_loadAttachments = null;
		_loadFormFields = null;
	}

	/**
	 * @hide
	 * @internal
	 * The page's crop box read at load, turned as the page is.
	 */
	@Override
	protected LeadSizeD internalGetLoadPageSize(CodecsImageInfo info, int pageNumber) {
		// pageNumber is 1-based and the list is in PDF page order, so page 1 reads index 0; the
		// list is only set between the start and the end of a load.
		return _loadPageSizes.get(pageNumber - 1);
	}

	/**
	 * @hide
	 * @internal
	 * The codecs that render the pages, with the document's password.
	 */
	@Override
	public RasterCodecs internalCreateRasterCodecs(int resolution) {
		RasterCodecs codecs = super.internalCreateRasterCodecs(resolution);
		// Rendering after the load uses the password stored on the document, not the one from the
		// load data.
		codecs.getOptions().getPdf().getLoad().setPassword(internalGetPassword());
		return codecs;
	}

	// The document information (dates as ISO 8601), and whether the PDF is linearized and a portfolio
	private static Map<String, String> readMetadata(PDDocument pdf) {
		Map<String, String> metadata = new HashMap<String, String>();
		PDDocumentInformation information = pdf.getDocumentInformation();
		for (String key : information.getMetadataKeys()) {
			// CreationDate and ModDate are read as Calendar from the dictionary and formatted by
			// InternalTools.formatDate; other keys keep their string value, and keys without a
			// value are left out.
			Object value = key.equals("CreationDate") || key.equals("ModDate") ? information.getCOSObject().getDate(key) : information.getPropertyStringValue(key);
			if (value instanceof Calendar) {
				metadata.put(key, InternalTools.formatDate(((Calendar)value).getTime()));
			} else if (value != null) {
				metadata.put(key, value.toString());
			}
		}
		// A linearization dictionary marks the file as linearized, and a Collection entry in the
		// catalog marks it as a portfolio; both are stored as the strings true or false.
		metadata.put(METADATA_KEY_ISLINEARIZED, Boolean.toString(pdf.getDocument().getLinearizedDictionary() != null));
		metadata.put(METADATA_KEY_ISPORTFOLIO, Boolean.toString(pdf.getDocumentCatalog().getCOSObject().containsKey(COSName.getPDFName("Collection"))));
		return metadata;
	}

	// The size of each page in document units: its crop box, turned as the page is
	private static List<LeadSizeD> readPageSizes(PDDocument pdf) {
		List<LeadSizeD> sizes = new ArrayList<LeadSizeD>();
		for (PDPage page : pdf.getPages()) {
			// Width and height come from the turned box: a 612 x 792 point crop box on a page
			// rotated 90 gives 7920 x 6120 units at 10 units a point.
			LeadRectD bounds = toDocument(page, page.getCropBox());
			sizes.add(new LeadSizeD(bounds.getWidth(), bounds.getHeight()));
		}
		return sizes;
	}

	// The embedded files of the names dictionary, in the name tree's order
	private static List<PDComplexFileSpecification> embeddedFiles(PDDocument pdf) throws IOException {
		List<PDComplexFileSpecification> files = new ArrayList<PDComplexFileSpecification>();
		PDDocumentNameDictionary names = pdf.getDocumentCatalog().getNames();
		if (names != null && names.getEmbeddedFiles() != null) {
			addEmbeddedFiles(names.getEmbeddedFiles(), files);
		}
		return files;
	}

	private static void addEmbeddedFiles(PDNameTreeNode<PDComplexFileSpecification> node, List<PDComplexFileSpecification> files) throws IOException {
		// Each node's own names are taken before its kids are walked, depth first; specifications
		// with no embedded file are skipped.
		if (node.getNames() != null) {
			for (PDComplexFileSpecification file : node.getNames().values()) {
				if (file.getEmbeddedFile() != null) {
					files.add(file);
				}
			}
		}
		if (node.getKids() != null) {
			for (PDNameTreeNode<PDComplexFileSpecification> kid : node.getKids()) {
				addEmbeddedFiles(kid, files);
			}
		}
	}

	private static List<DocumentAttachment> readAttachments(PDDocument pdf) throws IOException {
		List<DocumentAttachment> attachments = new ArrayList<DocumentAttachment>();
		for (PDComplexFileSpecification file : embeddedFiles(pdf)) {
			DocumentAttachment attachment = new DocumentAttachment();
			// The Unicode file name is preferred over the plain one, and the description, when
			// set, is shown instead of the name.
			String fileName = file.getFileUnicode() != null ? file.getFileUnicode() : file.getFilename();
			// Attachment numbers are 1-based positions in the embeddedFiles list;
			// internalLoadAttachment relies on that same order to find the bytes.
			attachment.setAttachmentNumber(attachments.size() + 1);
			attachment.setFileName(fileName);
			attachment.setDisplayName(file.getFileDescription() != null ? file.getFileDescription() : fileName);
			// The length is that of the byte array read in full here.
			attachment.setFileLength(file.getEmbeddedFile().toByteArray().length);
			String mimeType = file.getEmbeddedFile().getSubtype();
			// The embedded file's subtype serves as the MIME type; without one, RasterCodecs gives
			// the type for the file name's extension.
			attachment.setMimeType(mimeType != null ? mimeType : RasterCodecs.getExtensionMimeType(fileName));
			attachment.setEmbedded(true);
			attachments.add(attachment);
		}
		return attachments;
	}

	/**
	 * @hide
	 * @internal
	 * The bytes of the embedded file of the attachment's number.
	 */
	@Override
	public void internalLoadAttachment(InternalAttachmentData attachmentData) {
		try (PDDocument pdf = open()) {
			List<PDComplexFileSpecification> files = embeddedFiles(pdf);
			// An attachment number outside the list leaves the stream unset instead of throwing.
			int index = attachmentData.attachment.getAttachmentNumber() - 1;
			if (index >= 0 && index < files.size()) {
				attachmentData.stream = new LeadDynamicStream(files.get(index).getEmbeddedFile().toByteArray());
			}
		} catch (IOException ex) {
			// IO failures, including an invalid password, come out as RasterException.
			throw RasterException.fromThrowable(ex);
		}
	}

	// A point of the page (PDF units from its bottom left) in document units from the top left of the page as shown
	private static LeadPointD toDocument(PDPage page, double x, double y) {
		PDRectangle box = page.getCropBox();
		// u and v are measured from the crop box's left and top edges in document units, with v
		// growing downward.
		double u = (x - box.getLowerLeftX()) * UNITS_PER_POINT;
		double v = (box.getUpperRightY() - y) * UNITS_PER_POINT;
		double width = box.getWidth() * UNITS_PER_POINT;
		double height = box.getHeight() * UNITS_PER_POINT;
		// The rotation is brought into 0 to 359, so -90 becomes 270, and any value other than 90,
		// 180 or 270 is treated as 0. Example: at 90 degrees on a 612 x 792 point box (6120 x 7920
		// units), the box's top left (u 0, v 0) goes to (7920, 0), the top right of the turned
		// page.
		switch ((page.getRotation() % 360 + 360) % 360) {
			case 90:
				return new LeadPointD(height - v, u);
			case 180:
				return new LeadPointD(width - u, height - v);
			case 270:
				return new LeadPointD(v, width - u);
			default:
				return new LeadPointD(u, v);
		}
	}

	private static LeadRectD toDocument(PDPage page, PDRectangle rect) {
		// Two opposite corners are enough because every rotation handled is a multiple of 90
		// degrees, so the bounding box of their images is the turned rectangle.
		return InternalTools.getBoundingRect(new LeadPointD[] { toDocument(page, rect.getLowerLeftX(), rect.getLowerLeftY()),
				toDocument(page, rect.getUpperRightX(), rect.getUpperRightY()) });
	}

	// The form fields of the PDF, one per widget, by page number
	private static Map<Integer, List<DocumentFormField>> readFormFields(PDDocument pdf) throws IOException {
		Map<Integer, List<DocumentFormField>> pages = new HashMap<Integer, List<DocumentFormField>>();
		PDAcroForm form = pdf.getDocumentCatalog().getAcroForm();
		if (form == null) {
			return pages;
		}
		for (PDField field : form.getFieldTree()) {
			for (PDAnnotationWidget widget : field.getWidgets()) {
				// A widget with no page, or whose page is not in the document (indexOf gives -1),
				// is skipped, and so is a push button, for which createFormField returns null.
				int pageIndex = widget.getPage() != null ? pdf.getPages().indexOf(widget.getPage()) : -1;
				DocumentFormField formField = createFormField(field, widget);
				if (pageIndex == -1 || formField == null) {
					continue;
				}
				// Name, field flags, read-only and required come from the field, shared by all its
				// widgets; lock, visibility, printing and bounds come from each widget.
				formField.internalSetName(field.getFullyQualifiedName());
				formField.internalSetAlternativeText(field.getAlternateFieldName());
				formField.internalSetFieldFlags(field.getFieldFlags());
				formField.internalSetAnnotationsFlags(widget.getAnnotationFlags());
				formField.internalSetReadOnly(field.isReadOnly());
				formField.internalSetRequired(field.isRequired());
				formField.internalSetLocked(widget.isLocked());
				formField.internalSetViewable(!widget.isHidden() && !widget.isNoView());
				formField.internalSetPrintable(widget.isPrinted());
				// The bounds are turned with the widget's own page, so that page's crop box and
				// rotation apply.
				formField.internalSetBounds(toDocument(pdf.getPage(pageIndex), widget.getRectangle()));
				// Keys are 1-based page numbers, matching getOriginalPageNumber in
				// internalEndLoad.
				pages.computeIfAbsent(pageIndex + 1, key -> new ArrayList<DocumentFormField>()).add(formField);
			}
		}
		return pages;
	}

	// The field of a text, check box or radio button (one per widget), choice or signature; null for a push button
	private static DocumentFormField createFormField(PDField field, PDAnnotationWidget widget) {
		if (field instanceof PDTextField) {
			PDTextField text = (PDTextField)field;
			DocumentTextFormField formField = DocumentTextFormField.internalCreate();
			formField.setValue(text.getValue());
			formField.internalSetMaxLength(text.getMaxLen());
			formField.internalSetMultiline(text.isMultiline());
			formField.internalSetPassword(text.isPassword());
			formField.internalSetComb(text.isComb());
			return formField;
		}
		if (field instanceof PDButton && !((PDButton)field).isPushButton()) {
			DocumentButtonFormField formField = DocumentButtonFormField.internalCreate();
			formField.internalSetButtonType(((PDButton)field).isRadioButton() ? DocumentButtonFormField.BUTTON_TYPE_RADIO_BUTTON : DocumentButtonFormField.BUTTON_TYPE_CHECK_BOX);
			// the widget's "on" state is its appearance other than Off
			PDAppearanceEntry normal = widget.getAppearance() != null ? widget.getAppearance().getNormalAppearance() : null;
			if (normal != null && normal.isSubDictionary()) {
				// Every key other than Off is set in turn, so when there are several, the last one
				// in the dictionary's key order is kept.
				for (COSName state : ((COSDictionary)normal.getCOSObject()).keySet()) {
					if (!COSName.Off.equals(state)) {
						formField.internalSetLabelValue(state.getName());
					}
				}
			}
			// Checked only when the widget's current appearance state equals its on name, so of a
			// radio group's widgets only the one in the selected state reports checked; with no on
			// name or no state it stays unchecked.
			formField.setChecked(formField.getLabelValue() != null && widget.getAppearanceState() != null
					&& formField.getLabelValue().equals(widget.getAppearanceState().getName()));
			return formField;
		}
		if (field instanceof PDChoice) {
			PDChoice choice = (PDChoice)field;
			DocumentChoiceFormField formField = DocumentChoiceFormField.internalCreate();
			formField.internalSetChoiceType(choice.isCombo() ? DocumentChoiceFormField.CHOICE_TYPE_COMBO_BOX : DocumentChoiceFormField.CHOICE_TYPE_LIST);
			formField.internalSetMultiSelect(choice.isMultiSelect());
			formField.getOptionsExportedValue().addAll(choice.getOptionsExportValues());
			formField.getOptionsDisplayValue().addAll(choice.getOptionsDisplayValues());
			List<Integer> selected = new ArrayList<Integer>();
			// Each value is looked up first among the export values and then among the display
			// values; a value found in neither adds -1 to the selection.
			for (String value : choice.getValue()) {
				int index = choice.getOptionsExportValues().indexOf(value);
				selected.add(index != -1 ? index : choice.getOptionsDisplayValues().indexOf(value));
			}
			formField.setSelectedIndices(selected);
			return formField;
		}
		if (field instanceof PDSignatureField) {
			DocumentSignatureFormField formField = DocumentSignatureFormField.internalCreate();
			// Only the presence of a signature dictionary is tested.
			formField.setSigned(((PDSignatureField)field).getSignature() != null);
			return formField;
		}
		return null;
	}

	@Override
	public boolean internalDoesFormatHaveStructureSupported() {
		return true;
	}

	/**
	 * @hide
	 * @internal
	 * Reads the outline into the bookmarks and, when page links are parsed, the link annotations into the pages' links.
	 */
	@Override
	public void internalParseStructure() {
		try (PDDocument pdf = open()) {
			if (getStructure().getParseBookmarks()) {
				// The bookmark list is cleared first, so parsing again replaces it rather than
				// adding to it.
				getStructure().getBookmarks().clear();
				if (pdf.getDocumentCatalog().getDocumentOutline() != null) {
					addBookmarks(pdf, pdf.getDocumentCatalog().getDocumentOutline(), getStructure().getBookmarks());
				}
			}
			if (getStructure().getParsePageLinks()) {
				for (DocumentPage page : getPages()) {
					if (page.getOriginalPageNumber() != -1) {
						// Original page numbers are 1-based, while PDFBox indexes pages from 0.
						page.internalMergeLinks(readLinks(pdf, pdf.getPage(page.getOriginalPageNumber() - 1)));
					}
				}
			}
		} catch (IOException ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	private static void addBookmarks(PDDocument pdf, PDOutlineNode node, List<DocumentBookmark> bookmarks) throws IOException {
		for (PDOutlineItem item : node.children()) {
			DocumentBookmark bookmark = new DocumentBookmark();
			bookmark.setTitle(item.getTitle() != null ? item.getTitle() : "");
			// When both flags are set, the bookmark gets BOLD only.
			if (item.isBold() || item.isItalic()) {
				bookmark.setFontStyles(item.isBold() ? DocumentFontStyles.BOLD : DocumentFontStyles.ITALIC);
			}
			PDPageDestination destination = pageDestination(pdf, item.getDestination(), item.getAction());
			if (destination != null) {
				bookmark.setTarget(createTarget(pdf, destination));
			}
			// Children are filled before the bookmark is appended, depth first, so each level
			// keeps the outline's order.
			addBookmarks(pdf, item, bookmark.getChildren());
			bookmarks.add(bookmark);
		}
	}

	// The page destination of a destination or of a go-to action, named destinations resolved
	private static PDPageDestination pageDestination(PDDocument pdf, PDDestination destination, PDAction action) throws IOException {
		// An explicit destination wins; the go-to action is used only when the item or link has
		// none.
		if (destination == null && action instanceof PDActionGoTo) {
			destination = ((PDActionGoTo)action).getDestination();
		}
		if (destination instanceof PDNamedDestination) {
			// Named destinations are looked up in the catalog; a name that does not resolve to a
			// page destination makes the method return null.
			destination = pdf.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination)destination);
		}
		return destination instanceof PDPageDestination ? (PDPageDestination)destination : null;
	}

	// The target page number (1-based), its fit, zoom and position in document units
	private static DocumentLinkTarget createTarget(PDDocument pdf, PDPageDestination destination) {
		DocumentLinkTarget target = new DocumentLinkTarget();
		// retrievePageNumber gives a 0-based index or -1; -1 becomes page number 0, and such a
		// target has no fit, zoom or position.
		int index = destination.retrievePageNumber();
		target.setPageNumber(index + 1);
		if (index == -1) {
			return target;
		}
		// -1 marks a coordinate the destination leaves out, which then falls back to the crop
		// box's left or top edge.
		int left = -1;
		int top = -1;
		if (destination instanceof PDPageXYZDestination) {
			left = ((PDPageXYZDestination)destination).getLeft();
			top = ((PDPageXYZDestination)destination).getTop();
			// The zoom factor becomes a percentage, so 1.5 gives 150; negative results are raised
			// to 0.
			target.setZoomPercent(Math.max(0, Math.round(((PDPageXYZDestination)destination).getZoom() * 100)));
		} else if (destination instanceof PDPageFitWidthDestination) {
			top = ((PDPageFitWidthDestination)destination).getTop();
			target.setPageFitType(DocumentPageFitType.FIT_WIDTH);
		} else if (destination instanceof PDPageFitHeightDestination) {
			left = ((PDPageFitHeightDestination)destination).getLeft();
			target.setPageFitType(DocumentPageFitType.FIT_HEIGHT);
		} else if (destination instanceof PDPageFitDestination) {
			target.setPageFitType(DocumentPageFitType.FIT);
		}
		PDPage page = pdf.getPage(index);
		PDRectangle box = page.getCropBox();
		// A fit-height destination keeps only its left and a fit-width one only its top, the other
		// taken from the crop box edge; a plain fit destination therefore points at (0, 0) in
		// document units on an unrotated page.
		target.setPosition(toDocument(page, left != -1 ? left : box.getLowerLeftX(), top != -1 ? top : box.getUpperRightY()));
		return target;
	}

	// The page's link annotations: a URI as a value, a destination in the document as a target page
	private static List<DocumentLink> readLinks(PDDocument pdf, PDPage page) throws IOException {
		List<DocumentLink> links = new ArrayList<DocumentLink>();
		for (PDAnnotation annotation : page.getAnnotations()) {
			if (!(annotation instanceof PDAnnotationLink)) {
				continue;
			}
			PDAnnotationLink linkAnnotation = (PDAnnotationLink)annotation;
			DocumentLink link = new DocumentLink();
			link.setBounds(toDocument(page, linkAnnotation.getRectangle()));
			PDPageDestination destination = pageDestination(pdf, linkAnnotation.getDestination(), linkAnnotation.getAction());
			// The URI action is checked before the destination, so a link with both becomes a
			// value link; a link with neither is skipped.
			if (linkAnnotation.getAction() instanceof PDActionURI) {
				link.setLinkType(DocumentLinkType.VALUE);
				link.setValue(((PDActionURI)linkAnnotation.getAction()).getURI());
			} else if (destination != null) {
				link.setLinkType(DocumentLinkType.TARGET_PAGE);
				link.setTarget(createTarget(pdf, destination));
			} else {
				continue;
			}
			links.add(link);
		}
		return links;
	}

	/**
	 * @hide
	 * @internal
	 * Writes a linearized copy of the PDF in the stream back into it, with qpdf (and the password, when one is given).
	 */
	@Override
	public void internalLinearize(ILeadStream stream, String password) {
		// qpdf works on files, so the stream is copied to one temporary file and the result read
		// from another; both are deleted in finally whether or not the run succeeds.
		String inputFileName = RasterDefaults.getTemporaryFileName();
		String outputFileName = RasterDefaults.getTemporaryFileName();
		try {
			InternalTools.streamToFile(stream, inputFileName);
			List<String> command = new ArrayList<String>(List.of("qpdf", "--linearize"));
			if (!InternalTools.stringIsNullOrEmpty(password)) {
				command.add("--password=" + password);
			}
			command.add(inputFileName);
			command.add(outputFileName);
			// Standard error is merged into standard output and read in full before waitFor, so
			// qpdf cannot block on a full pipe and its messages are at hand for the error text.
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes());
			// 3: done, with warnings
			int exitCode = process.waitFor();
			// Any exit code other than 0 or 3 throws, with qpdf's trimmed output as the message.
			if (exitCode != 0 && exitCode != 3) {
				throw new RasterException("qpdf could not linearize the PDF: " + output.trim());
			}

			byte[] data = Files.readAllBytes(Paths.get(outputFileName));
			// A LeadDynamicStream is reset before the write; other streams are written over from
			// position 0.
			if (stream instanceof LeadDynamicStream) {
				((LeadDynamicStream)stream).reset();
			}
			stream.seek(LeadSeekOrigin.BEGIN, 0);
			stream.write(data, data.length);
			// The stream is left at position 0 so the caller reads the linearized PDF from its
			// start.
			stream.seek(LeadSeekOrigin.BEGIN, 0);
		} catch (Throwable th) {
			// Any failure, including a qpdf that cannot be started or an interrupted wait, is
			// rethrown as RasterException.
			throw RasterException.fromThrowable(th);
		} finally {
			RasterDefaults.deleteTemporaryFile(inputFileName);
			RasterDefaults.deleteTemporaryFile(outputFileName);
		}
	}
}
