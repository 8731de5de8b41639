/*
 * Builds small PDFs with PDFBox and checks what the document layer reads from them: outline
 * bookmarks, link annotations, AcroForm fields, embedded files, password protection, and
 * linearization on upload. Each test writes a PDF of Letter pages through the pdf helper and loads
 * it with DocumentFactory. Many asserts turn PDF points, measured from the bottom left, into
 * document units of 1/720 inch from the top left. One point is 10 units, so y = (792 - top) x 10.
 * The download and upload helpers drive the cache round trips.
 */
package belvira.document;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceEntry;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvira.LeadDynamicStream;
import belvira.RasterImageFormat;
import belvira.caching.FileCache;

class PdfDocumentTest {
	@TempDir
	Path dir;

	@BeforeAll
	static void unlock() {
		TestFiles.unlock();
	}

	/**
	 * The callback that fills a new PDF. It gets the document and its pages, already added in
	 * order, before the file is saved.
	 */
	interface Build {
		void build(PDDocument pdf, PDPage[] pages) throws Exception;
	}

	// A PDF of Letter pages, built by build, saved to a file of the test folder
	private File pdf(String name, int pageCount, Build build) throws Exception {
		File file = dir.resolve(name).toFile();
		try (PDDocument pdf = new PDDocument()) {
			PDPage[] pages = new PDPage[pageCount];
			for (int i = 0; i < pageCount; i++) {
				pdf.addPage(pages[i] = new PDPage(PDRectangle.LETTER));
			}
			// The callback runs after every page has been added, so it can point destinations and
			// annotations at any page.
			build.build(pdf, pages);
			pdf.save(file);
		}
		return file;
	}

	private static PDAnnotationWidget place(PDField field, PDPage page, float x, float y, float width, float height) throws Exception {
		// Uses the field's first widget and gives it a rectangle in points from the bottom left.
		PDAnnotationWidget widget = field.getWidgets().get(0);
		widget.setRectangle(new PDRectangle(x, y, width, height));
		widget.setPage(page);
		page.getAnnotations().add(widget);
		// The field has to be in the form's field list as well as on the page's annotations, or it
		// would only show as an annotation.
		field.getAcroForm().getFields().add(field);
		return widget;
	}

	@Test
	void parseReadsTheOutlineIntoBookmarks() throws Exception {
		File file = pdf("outline.pdf", 2, (pdf, pages) -> {
			PDDocumentOutline outline = new PDDocumentOutline();
			pdf.getDocumentCatalog().setDocumentOutline(outline);
			PDOutlineItem chapter = new PDOutlineItem();
			chapter.setTitle("Chapter");
			PDPageXYZDestination destination = new PDPageXYZDestination();
			destination.setPage(pages[1]);
			destination.setLeft(72);
			destination.setTop(700);
			chapter.setDestination(destination);
			outline.addLast(chapter);
			PDOutlineItem section = new PDOutlineItem();
			section.setTitle("Section");
			section.setDestination(pages[0]);
			chapter.addLast(section);
		});
		LEADDocument document = DocumentFactory.loadFromFile(file.getPath(), new LoadDocumentOptions());
		assertTrue(document.isStructureSupported());
		// A round trip through the document descriptor leaves the structure unparsed, so parse()
		// below does the real work.
		document.updateFromDocumentDescriptor(document.createDocumentDescriptor());
		assertFalse(document.getStructure().isParsed());
		document.getStructure().parse();
		assertTrue(document.getStructure().isParsed());
		List<DocumentBookmark> bookmarks = document.getStructure().getBookmarks();
		assertEquals(1, bookmarks.size());
		DocumentBookmark chapter = bookmarks.get(0);
		assertEquals("Chapter", chapter.getTitle());
		assertEquals(2, chapter.getTarget().getPageNumber());
		// 72 points from the left, 700 from the bottom of a page 792 high, in 1/720 inch from the top left
		assertEquals(720, chapter.getTarget().getPosition().getX(), 0.01);
		// 72 points x 10 = 720 units. For y, (792 - 700) x 10 = 920 units from the top.
		assertEquals(920, chapter.getTarget().getPosition().getY(), 0.01);
		assertEquals(1, chapter.getChildren().size());
		assertEquals("Section", chapter.getChildren().get(0).getTitle());
		// The section points at pages[0], which is reported as the 1-based page number 1.
		assertEquals(1, chapter.getChildren().get(0).getTarget().getPageNumber());
	}

	@Test
	void pageLinksComeFromTheLinkAnnotations() throws Exception {
		File file = pdf("links.pdf", 2, (pdf, pages) -> {
			PDAnnotationLink web = new PDAnnotationLink();
			// The rectangle is x 72, y 692, 144 wide and 36 high, so its top is at 728 points,
			// which is 640 units from the top of the page.
			web.setRectangle(new PDRectangle(72, 692, 144, 36));
			PDActionURI uri = new PDActionURI();
			uri.setURI("https://example.com/");
			web.setAction(uri);
			PDAnnotationLink next = new PDAnnotationLink();
			next.setRectangle(new PDRectangle(72, 600, 100, 20));
			PDPageFitDestination destination = new PDPageFitDestination();
			destination.setPage(pages[1]);
			next.setDestination(destination);
			pages[0].getAnnotations().addAll(Arrays.asList(web, next));
		});
		LEADDocument document = DocumentFactory.loadFromFile(file.getPath(), new LoadDocumentOptions());
		// Links are filled only by parsing the structure, so a page that was just loaded has none.
		assertNull(document.getPages().get(0).getLinks());
		// A virtual document parses the structure of the documents its pages come from
		LEADDocument virtual = DocumentFactory.create(new CreateDocumentOptions());
		virtual.getPages().add(document.getPages().get(0));
		virtual.getStructure().parse();
		// Parsing the virtual document puts the links on the page object it shares with the loaded
		// document.
		DocumentLink[] links = document.getPages().get(0).getLinks();
		assertEquals(2, links.length);
		assertEquals(DocumentLinkType.VALUE, links[0].getLinkType());
		assertEquals("https://example.com/", links[0].getValue());
		assertEquals("720.0,640.0,1440.0,360.0", links[0].getBounds().toString());
		assertEquals(DocumentLinkType.TARGET_PAGE, links[1].getLinkType());
		assertEquals(2, links[1].getTarget().getPageNumber());
		assertEquals(DocumentPageFitType.FIT, links[1].getTarget().getPageFitType());
		// Page 2 has no link annotations, so it is left with null rather than an empty array.
		assertNull(document.getPages().get(1).getLinks());
	}

	@Test
	void interactiveLoadMergesTheFormFieldsIntoThePages() throws Exception {
		File file = pdf("form.pdf", 2, (pdf, pages) -> {
			PDAcroForm form = new PDAcroForm(pdf);
			pdf.getDocumentCatalog().setAcroForm(form);
			PDTextField name = new PDTextField(form);
			name.setPartialName("name");
			name.getCOSObject().setString(COSName.V, "John");
			place(name, pages[0], 72, 500, 200, 20);
			PDCheckBox agree = new PDCheckBox(form);
			agree.setPartialName("agree");
			PDAnnotationWidget widget = place(agree, pages[0], 72, 450, 12, 12);
			COSDictionary states = new COSDictionary();
			// A check box needs appearance states. Setting the state to Yes is what makes it read
			// as checked.
			states.setItem(COSName.getPDFName("Yes"), new COSDictionary());
			states.setItem(COSName.Off, new COSDictionary());
			widget.setAppearance(new PDAppearanceDictionary());
			widget.getAppearance().setNormalAppearance(new PDAppearanceEntry(states));
			widget.setAppearanceState("Yes");
			PDComboBox color = new PDComboBox(form);
			color.setPartialName("color");
			color.setOptions(Arrays.asList("red", "green", "blue"));
			// The value green is option 1 in the list, which is why selected indices is [1] below.
			color.getCOSObject().setString(COSName.V, "green");
			place(color, pages[1], 72, 400, 100, 20);
			place(new PDSignatureField(form), pages[1], 300, 100, 200, 50);
		});
		LoadDocumentOptions options = new LoadDocumentOptions();
		// The default load mode leaves form fields out entirely, so the array is null.
		assertNull(DocumentFactory.loadFromFile(file.getPath(), options).getFormFields().getFormFields());
		options.setLoadFormFieldsMode(DocumentLoadFormFieldsMode.INTERACTIVE);
		DocumentFormFieldsContainer[] containers = DocumentFactory.loadFromFile(file.getPath(), options).getFormFields().getFormFields();
		List<DocumentFormField> first = containers[0].getChildren();
		List<DocumentFormField> second = containers[1].getChildren();
		assertEquals(2, first.size());
		assertEquals("name", first.get(0).getName());
		assertEquals("John", ((DocumentTextFormField)first.get(0)).getValue());
		// Top 520 points gives (792 - 520) x 10 = 2720. The size is 200 x 20 points, which is 2000
		// x 200 units.
		assertEquals("720.0,2720.0,2000.0,200.0", first.get(0).getBounds().toString());
		assertTrue(((DocumentButtonFormField)first.get(1)).isChecked());
		assertEquals(DocumentButtonFormField.BUTTON_TYPE_CHECK_BOX, ((DocumentButtonFormField)first.get(1)).getButtonType());
		assertEquals(2, second.size());
		assertEquals(Arrays.asList(1), ((DocumentChoiceFormField)second.get(0)).getSelectedIndices());
		assertEquals(DocumentChoiceFormField.CHOICE_TYPE_COMBO_BOX, ((DocumentChoiceFormField)second.get(0)).getChoiceType());
		assertFalse(((DocumentSignatureFormField)second.get(1)).getSigned());
		// Top 150 points gives (792 - 150) x 10 = 6420. The left edge is 300 points, which is 3000
		// units.
		assertEquals("3000.0,6420.0,2000.0,500.0", second.get(1).getBounds().toString());
	}

	@Test
	void embeddedFilesAreAttachmentsThatLoadAndGoToTheCache() throws Exception {
		byte[] png = Files.readAllBytes(TestFiles.writeImage(dir.resolve("a.png").toFile(), RasterImageFormat.PNG, 100, null, 200, 100).toPath());
		File file = pdf("attached.pdf", 1, (pdf, pages) -> {
			PDComplexFileSpecification spec = new PDComplexFileSpecification();
			spec.setFile("picture.png");
			spec.setFileDescription("A picture");
			PDEmbeddedFile embedded = new PDEmbeddedFile(pdf, new ByteArrayInputStream(png));
			embedded.setSubtype("image/png");
			spec.setEmbeddedFile(embedded);
			PDEmbeddedFilesNameTreeNode tree = new PDEmbeddedFilesNameTreeNode();
			tree.setNames(Map.of("picture.png", spec));
			PDDocumentNameDictionary names = new PDDocumentNameDictionary(pdf.getDocumentCatalog());
			names.setEmbeddedFiles(tree);
			pdf.getDocumentCatalog().setNames(names);
		});
		LoadDocumentOptions options = new LoadDocumentOptions();
		// Embedded files become attachments only in AS_ATTACHMENTS mode.
		assertEquals(0, DocumentFactory.loadFromFile(file.getPath(), options).getAttachments().size());
		options.setLoadAttachmentsMode(DocumentLoadAttachmentsMode.AS_ATTACHMENTS);
		LEADDocument document = DocumentFactory.loadFromFile(file.getPath(), options);
		assertEquals(1, document.getAttachments().size());
		DocumentAttachment attachment = document.getAttachments().get(0);
		assertEquals("picture.png|A picture|image/png|" + png.length + "|true", attachment.getFileName() + "|" + attachment.getDisplayName() + "|"
				+ attachment.getMimeType() + "|" + attachment.getFileLength() + "|" + attachment.isEmbedded());

		LoadAttachmentOptions loadOptions = new LoadAttachmentOptions();
		// Attachment numbers are 1-based.
		loadOptions.setAttachmentNumber(1);
		loadOptions.setLoadDocumentOptions(new LoadDocumentOptions());
		LEADDocument picture = document.loadDocumentAttachment(loadOptions);
		assertEquals("image/png", picture.getMimeType());
		// The embedded PNG is 200 pixels at 100 dpi, which is 2 inches or 1440 units.
		assertEquals(1440, picture.getPages().get(0).getSize().getWidth(), 0.01);

		FileCache cache = new FileCache(dir.resolve("cache").toFile());
		SaveAttachmentToCacheOptions saveOptions = new SaveAttachmentToCacheOptions();
		saveOptions.setAttachmentNumber(1);
		saveOptions.setUploadDocumentOptions(new UploadDocumentOptions());
		saveOptions.getUploadDocumentOptions().setCache(cache);
		String id = document.saveAttachmentToCache(saveOptions);
		assertArrayEquals(png, download(cache, id));
		// Without upload options, to the document's own cache
		options.setCache(cache);
		saveOptions.setUploadDocumentOptions(null);
		// Without upload options, the attachment goes to the cache the document was loaded with.
		assertArrayEquals(png, download(cache, DocumentFactory.loadFromFile(file.getPath(), options).saveAttachmentToCache(saveOptions)));
	}

	private static byte[] download(FileCache cache, String id) {
		DownloadDocumentOptions options = new DownloadDocumentOptions();
		options.setCache(cache);
		options.setDocumentId(id);
		// The callers compare the whole data byte for byte, so -1 is the length used here to get
		// all of it.
		options.setLength(-1);
		LeadDynamicStream stream = new LeadDynamicStream();
		options.setStream(stream);
		DocumentFactory.downloadDocument(options);
		return stream.toByteArray();
	}

	@Test
	void passwordProtectedPdfLoadsEncryptedUntilDecrypted() throws Exception {
		File file = pdf("secret.pdf", 2, (pdf, pages) -> {
			pdf.getDocumentInformation().setTitle("Hidden title");
			pdf.getDocumentInformation().getCOSObject().setString(COSName.CREATION_DATE, "D:20240115103000+00'00'");
			pages[1].setMediaBox(new PDRectangle(300, 400));
			// The owner password is owner and the user password is secret. The tests open the file
			// with the user password.
			pdf.protect(new StandardProtectionPolicy("owner", "secret", new AccessPermission()));
		});
		LEADDocument document = DocumentFactory.loadFromFile(file.getPath(), new LoadDocumentOptions());
		assertTrue(document.isEncrypted());
		assertFalse(document.isDecrypted());
		// Until the document is decrypted, it shows no pages and refuses structure parsing.
		assertEquals(0, document.getPages().size());
		IllegalStateException refused = assertThrows(IllegalStateException.class, () -> document.getStructure().parse());
		assertEquals("The document is encrypted and this operation is not allowed", refused.getMessage());
		assertFalse(document.decrypt("wrong"));
		assertTrue(document.decrypt("secret"));
		assertTrue(document.isDecrypted());
		assertEquals(2, document.getPages().size());
		// The 300 x 400 point media box of page 2 is 3000 x 4000 units.
		assertEquals(3000, document.getPages().get(1).getSize().getWidth(), 0.01);
		assertEquals(4000, document.getPages().get(1).getSize().getHeight(), 0.01);
		assertEquals("Hidden title", document.getMetadata().get("Title"));
		// The creation date in PDF date format comes back as ISO 8601 in UTC.
		assertEquals("2024-01-15T10:30:00Z", document.getMetadata().get("CreationDate"));
		// 612 points at the default 300 dpi gives 2550 pixels.
		assertEquals(2550, document.getPages().get(0).getImage().getWidth());

		LoadDocumentOptions options = new LoadDocumentOptions();
		options.setPassword("secret");
		// A password in the load options decrypts the file during the load itself.
		LEADDocument opened = DocumentFactory.loadFromFile(file.getPath(), options);
		assertTrue(opened.isEncrypted() && opened.isDecrypted());
		assertEquals(2, opened.getPages().size());
	}

	@Test
	void uploadOfAPdfAtTheMinimumLengthIsLinearized() throws Exception {
		byte[] data = Files.readAllBytes(pdf("plain.pdf", 3, (pdf, pages) -> { }).toPath());
		FileCache cache = new FileCache(dir.resolve("cache").toFile());
		// The minimum length equals the data length, so the upload is linearized. One byte more
		// than the length skips linearizing and keeps the bytes as they were.
		String linearized = upload(cache, data, data.length);
		String kept = upload(cache, data, data.length + 1);
		// ISO-8859-1 maps each byte to one char, so the marker can be searched for in the first
		// 1024 bytes.
		assertTrue(new String(download(cache, linearized), 0, 1024, StandardCharsets.ISO_8859_1).contains("/Linearized"));
		assertArrayEquals(data, download(cache, kept));
		// The cache records the length of the linearized data, not the length of what was
		// uploaded.
		assertEquals(download(cache, linearized).length, DocumentFactory.getDocumentCacheInfo(cache, linearized).getDocumentDataLength());
		LEADDocument document = DocumentFactory.loadFromCache(cache, linearized);
		assertEquals(3, document.getPages().size());
		assertEquals("true", document.getMetadata().get(LEADDocument.METADATA_KEY_ISLINEARIZED));
	}

	private static String upload(FileCache cache, byte[] data, long minimumLength) {
		UploadDocumentOptions options = new UploadDocumentOptions();
		options.setCache(cache);
		options.setMimeType("application/pdf");
		// The minimum length is passed as decimal text in the post-upload operations.
		options.getPostUploadOperations().put(LEADDocument.POST_UPLOAD_LINEARIZE_PDF_MINIMUM_LENGTH, Long.toString(minimumLength));
		URI uri = DocumentFactory.beginUpload(options);
		// Uploading has to follow this order: begin, then the data, then end. The document id is
		// taken from the upload URI.
		DocumentFactory.uploadDocument(cache, uri, data, 0, data.length);
		DocumentFactory.endUpload(cache, uri);
		return DocumentFactory.getLeadCacheData(uri);
	}
}
