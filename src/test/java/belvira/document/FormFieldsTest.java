/*
 * Checks form fields and signatures across two kinds of persistence. The first test builds text,
 * choice, button and signature fields on two pages of a loaded document, together with a signature
 * resource. It saves the document to a file cache, reloads it by id, and checks each value page by
 * page. The second test checks change tracking after Java serialization, the JSON form of a
 * semi-transparent colour, and that setting base64 image data replaces a signature's existing
 * images.
 */
package belvira.document;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvira.LeadRectD;
import belvira.RasterColor;
import belvira.RasterImage;
import belvira.caching.FileCache;
import belvira.internal.LeadPlatform;

class FormFieldsTest {
	@TempDir
	Path dir;

	@BeforeAll
	static void unlock() {
		TestFiles.unlock();
	}

	@Test
	void formFieldsAndSignaturesComeBackFromTheCache() {
		FileCache cache = new FileCache(dir.resolve("cache").toFile());
		LEADDocument document = TestFiles.loadTwoPages(dir.toFile(), cache, null);
		// The document is switched out of read-only mode before its form fields are replaced.
		document.setReadOnly(false);
		assertFalse(document.getFormFields().hasFormFields());

		DocumentTextFormField text = DocumentTextFormField.internalCreate();
		text.setValue("Ada");
		text.setBounds(new LeadRectD(10, 20, 300, 40));
		DocumentChoiceFormField choice = DocumentChoiceFormField.internalCreate();
		choice.getOptionsDisplayValue().addAll(List.of("Red", "Green"));
		choice.setSelectedIndices(new ArrayList<Integer>(List.of(1)));
		DocumentButtonFormField button = DocumentButtonFormField.internalCreate();
		button.setChecked(true);
		DocumentFormFieldResources resources = document.getFormFields().getResources();
		DocumentSignature signature = resources.createSignature();
		signature.setSignerName("Ada L");
		signature.setSignatureImage(RasterImage.create(40, 20, 24, 96, new RasterColor(0, 0, 255)));
		// The signature lives in the shared resources, and the signature field below points at it
		// only through its signer ID.
		resources.getSignatures().add(signature);
		document.getFormFields().setResources(resources);
		DocumentSignatureFormField signatureField = new DocumentSignatureFormField();
		signatureField.setSignerID(signature.getSignerID());
		DocumentFormFieldsContainer first = new DocumentFormFieldsContainer();
		// Page numbers are 1-based: this container's fields come back from pages().get(0) after
		// the reload.
		first.setPageNumber(1);
		first.getChildren().add(text);
		first.getChildren().add(choice);
		DocumentFormFieldsContainer second = new DocumentFormFieldsContainer();
		second.setPageNumber(2);
		second.getChildren().add(button);
		second.getChildren().add(signatureField);
		document.getFormFields().setFormFields(new DocumentFormFieldsContainer[] { first, second });
		// Auto-delete is turned off before saving, so the entry keeps its data for the
		// loadFromCache call that follows.
		document.setAutoDeleteFromCache(false);
		document.saveToCache();

		LEADDocument loaded = DocumentFactory.loadFromCache(cache, document.getDocumentId());
		assertTrue(loaded.getFormFields().hasFormFields());
		List<DocumentFormField> page1 = loaded.getPages().get(0).getFormFields().getChildren();
		List<DocumentFormField> page2 = loaded.getPages().get(1).getFormFields().getChildren();
		assertEquals("Ada", ((DocumentTextFormField)page1.get(0)).getValue());
		// Bounds print as left, top, width and height.
		assertEquals("10.0,20.0,300.0,40.0", page1.get(0).getBounds().toString());
		assertEquals(List.of(1), ((DocumentChoiceFormField)page1.get(1)).getSelectedIndices());
		assertEquals(List.of("Red", "Green"), ((DocumentChoiceFormField)page1.get(1)).getOptionsDisplayValue());
		assertTrue(((DocumentButtonFormField)page2.get(0)).isChecked());
		// The first signature created from the resources is given signer ID 1, and the field kept
		// that link through the cache.
		assertEquals(1, ((DocumentSignatureFormField)page2.get(1)).getSignerID());
		List<DocumentSignature> signatures = loaded.getFormFields().getResources().getSignatures();
		assertEquals(1, signatures.size());
		assertEquals("Ada L", signatures.get(0).getSignerName());
		RasterImage image = signatures.get(0).getSignatureImage();
		assertEquals(40, image.getWidth());
		// getRGB returns ARGB, so 0xFF0000FF is the opaque blue the image was created with.
		assertEquals(0xFF0000FF, image.getBufferedImage().getRGB(5, 5));
	}

	@Test
	void fieldAndSignatureChangesAreSeen() throws Exception {
		// A field restored by Java serialization, as the cache keeps it, still tells of its changes
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(data)) {
			// A freshly created button field goes through a full serialize and deserialize round
			// trip before it is changed.
			out.writeObject(DocumentButtonFormField.internalCreate());
		}
		DocumentButtonFormField restored;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data.toByteArray()))) {
			restored = (DocumentButtonFormField)in.readObject();
		}
		restored.setChecked(true);
		assertTrue(restored.isModified());

		DocumentSignatureFormField signed = new DocumentSignatureFormField();
		signed.setSigned(true);
		assertTrue(signed.isModified());

		// A semi-transparent colour is written as HTML reads it: #RRGGBBAA
		DocumentTextFormField text = DocumentTextFormField.internalCreate();
		// The first argument is alpha: 128 with red 255. The JSON puts alpha last, so 128 becomes
		// the trailing 80.
		text.internalSetBackgroundColor(new RasterColor(128, 255, 0, 0));
		assertTrue(new Gson().toJson(text).contains("\"backgroundColor\":\"#FF000080\""), new Gson().toJson(text));
		assertEquals(128, text.getBackgroundColor().a());

		// New image data replaces the image read from the old data
		DocumentSignature signature = new DocumentFormFieldResources().createSignature();
		signature.setSignatureImage(RasterImage.create(40, 20, 24, 96, new RasterColor(0, 0, 255)));
		// Both images start as the 40-pixel-wide blue image, so a width of 30 afterwards can only
		// come from the new data.
		signature.setInitialsImage(signature.getSignatureImage());
		ByteArrayOutputStream red = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(RasterImage.create(30, 10, 24, 96, new RasterColor(255, 0, 0)).getBufferedImage(), "png", red);
		// The red PNG is 30 x 10 pixels and is passed as base64 text.
		signature.setSignatureImageData(LeadPlatform.toBase64String(red.toByteArray()));
		signature.setInitialsImageData(LeadPlatform.toBase64String(red.toByteArray()));
		assertEquals(30, signature.getSignatureImage().getWidth());
		assertEquals(30, signature.getInitialsImage().getWidth());
	}
}
