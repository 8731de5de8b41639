package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import java.io.Serializable;
import java.net.URI;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.ArgumentOutOfRangeException;
import belvira.LeadDoubleTools;
import belvira.LeadDynamicStream;
import belvira.LeadMatrix;
import belvira.LeadPoint;
import belvira.LeadPointD;
import belvira.LeadRect;
import belvira.LeadRectD;
import belvira.LeadSeekOrigin;
import belvira.LeadSize;
import belvira.LeadSizeD;
import belvira.RasterByteOrder;
import belvira.RasterColor;
import belvira.RasterException;
import belvira.RasterImage;
import belvira.RasterMemoryFlags;
import belvira.RasterPaintAlignMode;
import belvira.RasterPaintSizeMode;
import belvira.RasterSizeFlags;
import belvira.RasterViewPerspective;
import belvira.caching.CacheItemPolicy;
import belvira.caching.DefaultCacheCapabilities;
import belvira.caching.ObjectCache;
import belvira.codecs.CodecsLoadSvgOptions;
import belvira.codecs.RasterCodecs;
import belvira.document.internal.InternalTools;
import belvira.document.writer.DocumentFormat;
import belvira.drawing.RenderingEngineFactory;
import belvira.drawing.internal.DrwEngine;
import belvira.drawing.internal.DrwEngineType;
import belvira.imageprocessing.FillCommand;
import belvira.imageprocessing.SetAlphaValuesCommand;
import belvira.imageprocessing.core.MICRCodeDetectionCommand;
import belvira.imageprocessing.effects.CombineCommand;
import belvira.imageprocessing.effects.CombineCommandFlags;
import belvira.ocr.OcrCharacter;
import belvira.ocr.OcrEngine;
import belvira.ocr.OcrImageSharingMode;
import belvira.ocr.OcrPage;
import belvira.ocr.OcrPageCharacters;
import belvira.ocr.OcrZone;
import belvira.ocr.OcrZoneCharacters;
import belvira.ocr.OcrZoneType;
import belvira.svg.SvgBounds;
import belvira.svg.SvgDataUri;
import belvira.svg.SvgDocument;
import belvira.svg.SvgDropFlags;
import belvira.svg.SvgElementType;
import belvira.svg.SvgEnumerateDirection;
import belvira.svg.SvgEnumerateElementsCallback;
import belvira.svg.SvgEnumerateOptions;
import belvira.svg.SvgLoadFlags;
import belvira.svg.SvgLoadOptions;
import belvira.svg.SvgMergeOptions;
import belvira.svg.SvgNodeHandle;
import belvira.svg.SvgRenderOptions;
import belvira.svg.SvgSaveOptions;

/**
 * Only fields are serialized, by both Jackson and JAXB. The transient backlink is not serialized,
 * so a deserialized instance, or one made by the no-argument constructor, has a null document
 * until one is supplied.
 */
@JsonAutoDetect(
    fieldVisibility = Visibility.ANY,
    getterVisibility = Visibility.NONE,
    isGetterVisibility = Visibility.NONE,
    setterVisibility = Visibility.NONE,
    creatorVisibility = Visibility.NONE)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentImages implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	* The backlink to the LEADDocument class
	*/
	private transient LEADDocument _document;
	
	/**
	* Creates an instance without a backlink
	*/
	DocumentImages() {
		
	}
	
	/**
	* Creates an instance for the given document
	* @param document The backlink to the LEADDocument class
	*/
	DocumentImages(LEADDocument document) {
		_document = document;
	}
	
	/**
	* Get the backlink to the LEADDocument class
	* @return _document The backlink to the LEADDocument class
	*/
	public LEADDocument getDocument() {
		return _document;
	}

	
	/**
	* Gets a value indicating whether SVG is supported by the document or any of its child documents.
	*/
	public boolean isSvgSupported() {
		// Checks this document first, then its child documents recursively, stopping at the first
		// that supports SVG.
		boolean res = _document.internalIsSvgSupported();
		if(!res && _document.hasDocuments()) {			
			for(LEADDocument doc: _document.getDocuments()) {
				res = doc.getImages().isSvgSupported();
				if(res) {
					break;
				}
			}			
		}
		return res;
	}

	/**
	* Gets a value indicating whether viewing as SVG is preferred by the document or any of its child documents.
	*/
	public boolean isSvgViewingPreferred() {
	
		boolean res = _document.isSvgViewingPreferred();
		if(!res && _document.hasDocuments()) {			
			for(LEADDocument doc: _document.getDocuments()) {
				res = doc.getImages().isSvgViewingPreferred();
				if(res) {
					break;
				}
			}			
		}
		return res;
	}
	
	/**
	* Gets a value indicating whether the image on the page is over the text.  
	* @param page SVG document page
	* @return true if the image is over the text; otherwise, false.
	*/
	public static boolean internalIsSvgImageOverText(DocumentPage page) {
		/* If we are not viewing in SVG: don't do this */
		if(!page.getDocument().getImages().isSvgViewingPreferred()) {
			/*If SVG is not supported: must be image over text */
			if(!page.isSvgSupported()){
				return true;
			}

			// A one-element array lets the anonymous callback write back the type of the last
			// element it visited.
			SvgElementType[] lastElementType = { SvgElementType.IMAGE };
			SvgDocument svg = page.getSvg(new CodecsLoadSvgOptions());

			try {					
				SvgEnumerateElementsCallback callback = new SvgEnumerateElementsCallback() {
					
					@Override
					public boolean onEnumerateElement(SvgDocument doc, SvgNodeHandle node, Object userData) {
						SvgElementType [] lastElementType = (SvgElementType[]) userData;
						lastElementType[0] = node.getElementType();
						return true;
					}
				};
				
				// Every element is visited in document order, so the array ends holding the type
				// of the last element. When that is an image, the image is drawn over any text.
				svg.enumerateElements(new SvgEnumerateOptions(), callback, lastElementType);
				if(lastElementType[0] == SvgElementType.IMAGE) {
					return true;
				}					
			} finally {					
				svg.dispose();
				svg = null;
			}
		}
		// Also reached whenever SVG viewing is preferred, so in that case the image is never
		// treated as over the text.
		return false;
	}
	
	/**
	* Checks whether embedded resolutions in the document are supported.  
	* @return true if the document or any of its child documents prefers viewing as SVG; otherwise, false.
	*/
	public boolean isResolutionsSupported() {
		
		// Returns the same answer as isSvgViewingPreferred, with the same recursive search through
		// child documents.
		boolean res = _document.isSvgViewingPreferred();
		if(!res && _document.hasDocuments()) {			
			for(LEADDocument doc: _document.getDocuments()) {
				res = doc.getImages().isSvgViewingPreferred();
				if(res) {
					break;
				}
			}			
		}
		return res;
	}
	
	
	
	/**
	* Gets the default number of bits per pixel of images.
	* @return default value
	*/
	public int getDefaultBitsPerPixel() {
		return _document.internalGetValues().getDefaultBitsPerPixel();
	}
	/**
	* Sets the default number of bits per pixel of images. 0 is stored as 32.
	* @param value new default value
	*/
	public void setDefaultBitsPerPixel(int value) {
		// Only the listed bit depths are accepted. Anything else throws before any document is
		// changed.
		switch (value) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 12:
			case 16:
			case 24:
			case 32:
			case 48:
			case 64:
				break;
			default:
				throw new IllegalArgumentException("Invalid bits per pixel value");
		}
		
		// A value of 0 is stored as 32, but child documents receive the original value and apply
		// the same mapping themselves.
		_document.internalGetValues().setDefaultBitsPerPixel(value != 0 ?  value : 32);

		Iterator<LEADDocument> iterator = _document.getDocuments().iterator();
		while(iterator.hasNext())
		{
			LEADDocument doc = iterator.next();
			// Child documents are updated recursively, so the whole tree shares one setting.
			doc.getImages().setDefaultBitsPerPixel(value);
		}
	}
	
	/**
	* Gets the maximum number of pixels in the width or height of an image to be added to the document.
	* @return maximum value
	*/
	public int getMaximumImagePixelSize() {
		return _document.internalGetValues().getMaximumImagePixelSize();
	}

	/**
	* Sets the maximum number of pixels in the width or height of an image to be added to the document.
	* With 0, images will not be resized
	* @param value new maximum value
	*/
	public void setMaximumImagePixelSize(int value) {
		// Negative values throw before any document is changed, while 0 is accepted.
		if (value < 0)
			throw new IllegalArgumentException("Must be a value greater than or equal to 0");

		_document.internalGetValues().setMaximumImagePixelSize(value);
		
		for(LEADDocument doc: _document.getDocuments()) {
			doc.getImages().setMaximumImagePixelSize(value);
		}
	}
	/**
	* Gets the maximum pixel size of the thumbnail image.
	* @return maximum thumbnail size
	*/
	public LeadSize getThumbnailPixelSize() {
		return _document.internalGetValues().getThumbnailPixelSize();
	}
	/**
	* Sets the maximum pixel size of the thumbnail image.
	* If size is null, empty or has a negative Width or Height, 128 x 128 will be used instead.
	* @param value New thumbnail size
	*/
	public void setThumbnailPixelSize(final LeadSize value) {
		LeadSize valueToUse = value;

		// Null, empty or negative sizes fall back to 128 x 128, and child documents receive the
		// substituted size.
		if (value == null || value.isEmpty() || value.getWidth() < 0 || value.getHeight() < 0)
			valueToUse = LeadSize.create(128, 128);

		_document.internalGetValues().setThumbnailPixelSize(valueToUse);
		for(LEADDocument doc: _document.getDocuments()) {
			doc.getImages().setThumbnailPixelSize(valueToUse);
		}
	}
	/**
	* Gets whether to unembed SVG images to files
	* @return unembed SVG images to files
	*/
	public boolean getUnembedSvgImages() {
		return _document.internalGetValues().getUnembedSvgImages();
	}
	
	/**
	* Sets whether to unembed SVG images to files
	* @param value Unembed SVG images or not
	*/
	public void setUnembedSvgImages(boolean value) {
		_document.internalGetValues().setUnembedSvgImages(value);
		for(LEADDocument doc: _document.getDocuments()) {
			doc.getImages().setUnembedSvgImages(value);
		}
	}
	
	/**
	* Creates a new RasterCodecs object for internal document usage.
	* @return RasterCodecs object
	*/
	public static RasterCodecs internalCreateDefaultRasterCodecs() {
		RasterCodecs rasterCodecs = new RasterCodecs();
		RasterCodecs template = DocumentFactory.getRasterCodecsTemplate();
		// Each new RasterCodecs gets a clone of the template's options rather than sharing the
		// template's options object.
		rasterCodecs.setOptions(template.getOptions().clone());
		return rasterCodecs;
	}
	/**
	* Gets the RasterCodecs used by the document.
	*/
	public RasterCodecs getRasterCodecs() {
		return _document.getRasterCodecs();
	}
	
	/**
	* Creates a thumbnail image.
	* @param rasterImage image
	* @param pageSize page size
	* @param resolution resolution
	* @param thumbnailPixelSize thumbnail size
	* @return a thumbnail image
	*/
	static RasterImage createThumbnail(RasterImage rasterImage, LeadSizeD pageSize, double resolution, LeadSize thumbnailPixelSize) {
		if (pageSize == null) {
			throw new IllegalArgumentException("pageSize cannot be null");
		}
		
		if(thumbnailPixelSize == null) {
			throw new IllegalArgumentException("thumbnailPixelSize cannot be null");
		}
		
		LeadSize thumbSize = internalGetThumbnailSize(DocumentPages.internalGetResolution(resolution, resolution, 96.0), pageSize, thumbnailPixelSize);
		if (thumbSize.isEmpty()) {
			// No thumbnail is made for a zero-sized page.
			return null;
		}

		RasterImage thumbnailImage = null;

		if (rasterImage != null) {
			thumbnailImage = rasterImage.createThumbnail(thumbSize.getWidth(), thumbSize.getHeight(), 24, RasterViewPerspective.TOP_LEFT, RasterSizeFlags.RESAMPLE.getValue());
			thumbnailImage.setXResolution(96);
			thumbnailImage.setYResolution(96);
		} else {
			// Without a source image, a blank white 24-bit thumbnail of the computed size is
			// returned.
			thumbnailImage = RasterImage.create(thumbSize.getWidth(), thumbSize.getHeight(), 24, 96, new RasterColor(255, 255, 255));
		}
		
		return thumbnailImage;
		
	}
	
	/**
	* Gets the size of the thumbnail image.
	* @param resolution thumbnail options resolution
	* @param pageSize LeadSizeD 
	* @param thumbnailPixelSize thumnail options thumbnailPixelSize
	* @return LeadSize
	*/
	public static LeadSize internalGetThumbnailSize(final double resolution, final LeadSizeD pageSize, final LeadSize thumbnailPixelSize) {
			
		if (pageSize == null || pageSize.getWidth() == 0 || pageSize.getHeight() == 0) {
			return LeadSize.getEmpty();
		}

		// The page size is in document units and is converted to pixels at the given resolution
		// before being fitted into the thumbnail box.
		int pageWidth = LEADDocument.documentToPixels(resolution, pageSize.getWidth());
		int pageHeight = LEADDocument.documentToPixels(resolution, pageSize.getHeight());
		LeadRect thumbRect = new LeadRect(0, 0, thumbnailPixelSize.getWidth(), thumbnailPixelSize.getHeight());
		thumbRect = RasterImage.calculatePaintModeRectangle(pageWidth, pageHeight, thumbRect, RasterPaintSizeMode.FIT, RasterPaintAlignMode.NEAR, RasterPaintAlignMode.NEAR);
		// Returns empty when the fitted size collapses below one pixel, and the caller then
		// produces no thumbnail.
		if (thumbRect.getWidth() < 1 || thumbRect.getHeight() < 1) {
			return LeadSize.getEmpty();
		} else {
			return new LeadSize(thumbRect.getWidth(), thumbRect.getHeight());
		}
		
	}

	/**
	* Gets the factor by which an image must be scaled down to fit the maximum image pixel size.
	* @param imageSize image size
	* @param maximumImagePixelSize maximum image pixel size
	* @return the scale factor; 1.0 when no scaling is needed
	*/
	public static double internalGetImageScale(final LeadSize imageSize, final int maximumImagePixelSize) {
		
		// A maximum of 0 means no resizing, and null or zero-sized images are never scaled.
		if (maximumImagePixelSize == 0 || imageSize == null || imageSize.getWidth() == 0 || imageSize.getHeight() == 0) {
			return 1.0;
		}

		// The image is fitted into a square of maximumImagePixelSize. The scale is the longer side
		// divided by its fitted length. For example, 4000 x 3000 with a maximum of 2000 fits to
		// 2000 x 1500, giving 2.0.
		LeadRect rc = new LeadRect(0, 0, maximumImagePixelSize, maximumImagePixelSize);
		rc = RasterImage.calculatePaintModeRectangle(imageSize.getWidth(), imageSize.getHeight(), rc, RasterPaintSizeMode.FIT, RasterPaintAlignMode.NEAR, RasterPaintAlignMode.NEAR);
		// Clamping to 1 keeps the division nonzero for very thin images.
		if (rc.getWidth() < 1) {
			rc.setWidth(1);
		}
		if (rc.getHeight() < 1) {
			rc.setHeight(1);
		}
		
		if (imageSize.getWidth() >= imageSize.getHeight()) {
			return (double) imageSize.getWidth() / rc.getWidth();
		} else {
			return (double) imageSize.getHeight() / rc.getHeight();
		}
		
	}
	
	/**
	* Divides the image size by the image scale, in place.
	* @param imageSize image size
	* @param imageScale image scale
	* @return imageSize LeadSize
	*/
	public static LeadSize internalScaleImageSize(final LeadSize imageSize, final double imageScale) {		
		if (imageScale != 1.0 && imageSize != null) {
			// Rounds half up and changes the passed object. For example, a width of 1001 with
			// scale 2.0 becomes 501.
			imageSize.setWidth((int)((double)imageSize.getWidth() / imageScale + 0.5));
			imageSize.setHeight((int)((double)imageSize.getHeight() / imageScale + 0.5));
		}
		return imageSize;
	}
	
	/**
	* Gets a single image object that contains thumbnail images of the pages between firstPageNumber and lastPageNumber. The returned image is left-to-right, top-to-bottom, in the range specified.
	* @param firstPageNumber The first page of the range of pages.
	* @param lastPageNumber The last page of the range of pages. If this value is set to -1, then all pages up to the last page will be loaded
	* @param maximumGridWidth The maximum width of the returned grid of images, in pixels. If this value is 0, the grid image's width
	* will be auto-generated from the number of images specified in the range of pages.
	* @return A thumbnail image containing the size described by GetThumbnailPixelSize multiplied by
	* the number of columns in the image grid.
	* @exception ArgumentOutOfRangeException if any of the arguments are not valid
	*/
	public RasterImage getThumbnailsGrid(final int firstPageNumber, int lastPageNumber, int maximumGridWidth) {
		
		if (firstPageNumber < 1) {
			throw new ArgumentOutOfRangeException("firstPageNumber", firstPageNumber, "Must be a value greater than or equal to 1");
		}
		
		if (lastPageNumber == -1) {
			lastPageNumber = _document.getPages().size();
		}
		
		if (lastPageNumber < 1 || lastPageNumber > _document.getPages().size()) {
			throw new ArgumentOutOfRangeException("lastPageNumber", lastPageNumber, "Must be -1 or a value less than or equal to the number of pages in the document");
		}
		if (lastPageNumber < firstPageNumber) {
			throw new ArgumentOutOfRangeException("lastPageNumber", lastPageNumber, "Must be greater than or equal to firstPageNumber");
		}
		if (maximumGridWidth < 0) {
			throw new ArgumentOutOfRangeException("maximumGridWidth", maximumGridWidth, "Must be greater than or equal to 0");
		}
		
		int pageCount = lastPageNumber - firstPageNumber + 1;
		LeadSize thumbnailPixelSize = getThumbnailPixelSize();
		// The number of columns is the number of whole thumbnails that fit in maximumGridWidth, or
		// every page in one row when it is 0, and never fewer than 1. For example, 500 / 128 gives
		// 3 columns, and 100 / 128 still gives 1.
		int columns = Math.max(1, maximumGridWidth > 0 ? maximumGridWidth / thumbnailPixelSize.getWidth() : pageCount);
		// Rows are rounded up. For example, 7 pages in 3 columns give 3 rows.
		int rows = pageCount / columns;
		if (pageCount % columns != 0) {
			rows += 1;
		}
		
		// The grid starts fully transparent, so unfilled cells and the margins around fitted
		// thumbnails stay clear.
		RasterImage gridImage = RasterImage.create(columns * thumbnailPixelSize.getWidth(), rows * thumbnailPixelSize.getHeight(), 32, 96, new RasterColor(0, 0, 0, 0));
		
		try {
			new SetAlphaValuesCommand(0).run(gridImage);
			RasterImage thumbnail;
			CombineCommand combine = new CombineCommand(null, LeadRect.getEmpty(), LeadPoint.getEmpty(), CombineCommandFlags.SOURCE_COPY.getValue());

			int pageNumber = firstPageNumber;
			for(int row = 0; row < rows && pageNumber <= lastPageNumber; row++) {
				for(int column = 0; column < columns && pageNumber <= lastPageNumber; pageNumber++, column++) {
					
					thumbnail = _document.getPages().get(pageNumber - 1).internalGetThumbnailImage(false);
					try {
						LeadRect destRect = new LeadRect(column * thumbnailPixelSize.getWidth(), row * thumbnailPixelSize.getHeight(), thumbnailPixelSize.getWidth(), thumbnailPixelSize.getHeight());
						// Each thumbnail is fitted and centred inside its own cell, keeping its
						// aspect ratio.
						destRect = RasterImage.calculatePaintModeRectangle(thumbnail.getImageWidth(), thumbnail.getImageHeight(), destRect, RasterPaintSizeMode.FIT, RasterPaintAlignMode.CENTER, RasterPaintAlignMode.CENTER);
						
						combine.setSourceImage(thumbnail);
						combine.setDestinationRectangle(destRect);						
						combine.run(gridImage);
					} finally {
						thumbnail.dispose();
						thumbnail = null;
					}					
				}
			}
		} catch(Throwable t) {
			gridImage.dispose();
			gridImage = null;
			throw RasterException.fromThrowable(t);			
		}
		
		return gridImage;
	}

	/**
	* Moves data URI images of the SVG into the cache as external resources and
	* points the image elements to their virtual directory URLs.
	* @param svg SVG document
	*/
		void unembedImages(final SvgDocument svg) {
		if(svg == null) {
			return;
		}
		
		ObjectCache cache = _document.hasCache() ? _document.getCache() : null;
		if(cache == null) {
			return;
		}
		
		EnumSet<DefaultCacheCapabilities> cacheCaps = cache.getDefaultCacheCapabilities();
		// Unembedding needs both a virtual directory, for the replacement URL, and external
		// resources, for the file. Without either, the SVG is left unchanged.
		if(!cacheCaps.contains(DefaultCacheCapabilities.VIRTUAL_DIRECTORY) || !cacheCaps.contains(DefaultCacheCapabilities.EXTERNAL_RESOURCES)) {
			return;
		}
		
		SvgEnumerateElementsCallback callback = new SvgEnumerateElementsCallback() {
			
			@Override
			public boolean onEnumerateElement(SvgDocument doc, SvgNodeHandle node, Object userData) {
				if(node.getElementType() != SvgElementType.IMAGE) {
					return true;
				}
				
				String href = node.getAttributeValue("xlink:href");
				if(href == null || href.length() == 0) {
					return true;
				}
				
				SvgDataUri dataUri = SvgDataUri.parse(href);
				if(!dataUri.isDataUri()) {
					return true;
				}
				
				boolean beginAdd = false;
				CacheItemPolicy policy = _document.createCacheItemPolicy();
				
				String cacheKey = null;
				String cacheRegion = _document.getDocumentId();
				
				try { 
					// Each image gets a fresh cache key with the data URI's extension, stored in
					// the document's region with the integer 1 as the item value.
					cacheKey = DocumentFactory.internalNewCacheId(null) + "." + dataUri.getExtension();
					String filePath = null;
					
					// The add is started before the file is written. Setting beginAdd afterwards
					// makes the finally block abort the add with endAddExternalResource(false) if
					// decoding or committing throws.
					URI filePathUri = cache.beginAddExternalResource(cacheKey, cacheRegion, true);
					if (filePathUri != null) {
						filePath = InternalTools.getFileUri(filePathUri);
					}
					
					if(filePath == null) {
						return true;
					}
					
					beginAdd = true;
					dataUri.decodeToFile(filePath);
					
					cache.endAddExternalResource(true, cacheKey, 1, Integer.class, policy, cacheRegion);
					// Cleared only after a successful commit, so a committed resource is never
					// aborted.
					beginAdd = false;
					
					URI uri = cache.getItemVirtualDirectoryUrl(cacheKey, cacheRegion);		
					node.setAttributeValue("xlink:href", uri.toString());
				} catch(Throwable t) {
					// Returning false stops the enumeration, so images after a failed one keep
					// their data URIs.
					return false;
				} finally {
					if(beginAdd) {
						try {
							cache.endAddExternalResource(false, cacheKey, 1, Integer.class, policy, cacheRegion);
						} catch(Throwable ignored) {
						}
					}
				}					
				return true;
			}
		};
		
		// The href rewrites happen inside one begin/end update pair, closed even if enumeration
		// throws.
		svg.beginUpdate();
		try {
			SvgEnumerateOptions options = new SvgEnumerateOptions();
			options.setEnumerateDirection(SvgEnumerateDirection.TOP_TO_BOTTOM);
			svg.enumerateElements(options, callback, null);
		} finally {
			svg.endUpdate();
		}
	}
		
	static RasterCodecs createDefaultRasterCodecs() {
		RasterCodecs rasterCodecs = new RasterCodecs();
		RasterCodecs template = DocumentFactory.getRasterCodecsTemplate();
		rasterCodecs.setOptions(template.getOptions().clone());

		return rasterCodecs;
	}
	
	/**	 
	* Converts SVG to RasterImage
	* @param svgDocument SVG document
	* @param backColor background color
	* @param resolution resolution
	* @param size source size
	* @return RasterImage
	*/
	public static RasterImage internalSvgToRasterImage(final SvgDocument svgDocument, final RasterColor backColor, final int resolution, final LeadSize size)
	{
		RasterImage rasterImage = null;
		try
		{
			rasterImage = RasterImage.create(size.getWidth(), size.getHeight(), 32, resolution, backColor);
			// For a background that is not fully opaque, its alpha is written into the alpha
			// channel so the transparency survives rasterizing.
			if (backColor.a() != 255)
			{
				new SetAlphaValuesCommand(backColor.a()).run(rasterImage);
			}

			SvgRenderOptions renderOptions = new SvgRenderOptions();
			renderOptions.setUseBackgroundColor(false);
			renderOptions.setBounds(LeadRectD.getEmpty());
			renderOptions.setClipBounds(LeadRectD.getEmpty());
			renderOptions.setTransform(LeadMatrix.getIdentity());
			
			LeadSize svgSize = svgDocument.getBounds().getBounds().getSize().toLeadSize();
			// The render is scaled only when the SVG bounds are non-empty and differ from the
			// target size. For example, 816 x 1056 bounds rendered to 408 x 528 use a scale of 0.5
			// on both axes.
			if(svgSize.getWidth() > 0 && svgSize.getHeight() > 0)
			{								
				double xScale = (double)size.getWidth() / svgSize.getWidth();
				double yScale = (double)size.getHeight() / svgSize.getHeight();
				if(!LeadDoubleTools.isOne(xScale) ||!LeadDoubleTools.isOne(yScale))
				{
					LeadMatrix transform = new LeadMatrix();
					transform.scale(xScale, yScale);
					
					renderOptions.setTransform(transform);
				}
			}

			svgDocument.rasterize(rasterImage, renderOptions);
		}
		catch (Throwable t)
		{
			// Any failure disposes the partial image and rethrows it as a RasterException.
			if(rasterImage != null) {
				rasterImage.dispose();			
				rasterImage = null;
			}
			throw RasterException.fromThrowable(t);
		}
		return rasterImage;
	}

	/**
	* Rotates a RasterViewPerspective value to a specified angle.
	* @param value A RasterViewPerspective value.
	* @param angle the angle to rotate, in degrees. Must be a multiple of 90.
	* @return A RasterViewPerspective value representing the new view perspective.
	*/
	public static RasterViewPerspective rotateViewPerspective(RasterViewPerspective value, int angle) {
		while (angle < 0) {
			angle += 360;
		}
		while (angle >= 360) {
			angle -= 360;
		}
		// Cases fall through: each step adds another 90 degree rotation
		switch (angle) {
			// The angle is reduced into 0..359 first, so -90 becomes 270 and takes three 90 degree
			// steps. Angles that are not multiples of 90 throw.
			case 0:
				break;
			case 270:
				value = rotateViewPerspective90(value);
			case 180:
				value = rotateViewPerspective90(value);
			case 90:
				value = rotateViewPerspective90(value);
				break;
			default:
				throw new IllegalArgumentException("angle must be a multiple of 90");			
		}
		return value;
	}
	
	private static RasterViewPerspective rotateViewPerspective90(RasterViewPerspective value) {
		switch (value) {
			case TOP_LEFT:
				return RasterViewPerspective.TOP_LEFT_90;
			case TOP_LEFT_90:
				return RasterViewPerspective.TOP_LEFT_180;
			case TOP_LEFT_180:
				return RasterViewPerspective.TOP_LEFT_270;
			case TOP_LEFT_270:
				return RasterViewPerspective.TOP_LEFT;
			case BOTTOM_LEFT:
				return RasterViewPerspective.BOTTOM_LEFT_90;
			case BOTTOM_LEFT_90:
				return RasterViewPerspective.BOTTOM_LEFT_180;
			case BOTTOM_LEFT_180:
				return RasterViewPerspective.BOTTOM_LEFT_270;
			case BOTTOM_LEFT_270:
				return RasterViewPerspective.BOTTOM_LEFT;
			// Perspectives outside the TOP_LEFT and BOTTOM_LEFT families are returned unchanged.
			default:
				return value;			
		}
	}

	/**
	* Changes a RasterViewPerspective value from describing one corner of the image to the opposite corner.
	* @param value A RasterViewPerspective value.
	* @return A RasterViewPerspective value representing the new view perspective.
	*/
	static RasterViewPerspective reverseViewPerspective(RasterViewPerspective value) {
		switch (value) {
			case TOP_LEFT:
				value = RasterViewPerspective.TOP_RIGHT;
				break;
			case TOP_LEFT_90:
			case RIGHT_TOP:
				value = RasterViewPerspective.LEFT_TOP;
				break;
			case TOP_LEFT_180:
			case BOTTOM_RIGHT:
				value = RasterViewPerspective.BOTTOM_LEFT;
				break;
			case TOP_LEFT_270:
			case LEFT_BOTTOM:
				value = RasterViewPerspective.RIGHT_BOTTOM;
				break;
			case BOTTOM_LEFT:
				value = RasterViewPerspective.BOTTOM_RIGHT;
				break;
			case BOTTOM_LEFT_90:
			case LEFT_TOP:
				value = RasterViewPerspective.RIGHT_TOP;
				break;
			case BOTTOM_LEFT_180:
			case TOP_RIGHT:
				value = RasterViewPerspective.TOP_LEFT;
				break;
			case BOTTOM_LEFT_270:
			case RIGHT_BOTTOM:
				value = RasterViewPerspective.LEFT_BOTTOM;
				break;
		}
		return value;				
	}
	
	/**
	* Changes a RasterViewPerspective value from describing one corner of the image to the opposite corner
	* for items flipped over X.
	* @param value A RasterViewPerspective value.
	* @return A RasterViewPerspective value representing the new view perspective.
	*/
	public static RasterViewPerspective flipViewPerspective(RasterViewPerspective value) {
		switch (value) {
			case TOP_LEFT: 
				value = RasterViewPerspective.BOTTOM_LEFT;
				break;            
			case TOP_LEFT_90:
			case RIGHT_TOP: 
				value = RasterViewPerspective.RIGHT_BOTTOM;
				break;            
			case TOP_LEFT_180:
			case BOTTOM_RIGHT:
				value = RasterViewPerspective.TOP_RIGHT;
				break;            
			case TOP_LEFT_270:
			case LEFT_BOTTOM:
				value = RasterViewPerspective.LEFT_TOP;
				break;            
			case BOTTOM_LEFT:
				value = RasterViewPerspective.TOP_LEFT;
				break;            
			case BOTTOM_LEFT_90:
			case LEFT_TOP:
				value = RasterViewPerspective.LEFT_BOTTOM;
				break;            
			case BOTTOM_LEFT_180:
			case TOP_RIGHT:
				value = RasterViewPerspective.BOTTOM_RIGHT;
				break;            
			case BOTTOM_LEFT_270:
			case RIGHT_BOTTOM:
				value = RasterViewPerspective.RIGHT_TOP;
				break;
		}
		return value;				
	}
	
	/**
	* Calculates the rotation angle and the flip needed to go from the source view perspective to the destination view perspective.
	* @param srcViewPerspective The source view perspective.
	* @param destViewPerspective The destination view perspective.
	* @return A DocumentRotateFlip object.
	*/
	static DocumentRotateFlip getRotateFlip( RasterViewPerspective srcViewPerspective,  RasterViewPerspective destViewPerspective) {
		boolean srcFlip = false;
		boolean srcReversed = false;
		boolean destFlip = false;
		int angle = 0;

		// Perspectives not listed here, such as TOP_RIGHT or LEFT_TOP, leave the angle at 0 and
		// the flip unset, the same as TOP_LEFT.
		switch (srcViewPerspective) {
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
				srcFlip = true;
				break;            
			case BOTTOM_LEFT_90:
				srcFlip = true;
				angle = 90;
				break;            
			case BOTTOM_LEFT_180:
				srcReversed = true;
				break;            
			case BOTTOM_LEFT_270:
				srcFlip = true;
				angle = 270;
				break;        
		}

		switch (destViewPerspective) {
			case TOP_LEFT_90:
				angle -= 90;
				break;           
			case TOP_LEFT_180:
				angle -= 180;
				break;           
			case TOP_LEFT_270:
				angle -= 270;
				break;           
			case BOTTOM_LEFT:
				destFlip = true;
				break;           
			case BOTTOM_LEFT_90:
				angle -= 90;
				destFlip = true;
				break;
			case BOTTOM_LEFT_180:
				destFlip = true;
				angle -= 180;
				break;           
			case BOTTOM_LEFT_270:
				destFlip = true;
				angle -= 270;
				break;
		}

		// A destination flip mirrors the source flip and reverses the rotation direction, so the
		// angle is negated. For example, TOP_LEFT_90 to BOTTOM_LEFT gives a flip with angle -90,
		// normalized to 270.
		if (destFlip) {
			destFlip = false;
			srcFlip = !srcFlip;
			angle = -angle;
		}
		// A reversed source that is also flipped cancels both into a plain 180 degree rotation.
		if (srcFlip && srcReversed) {
			srcReversed = false;
			srcFlip = false;
			angle += 180;
		}
		// A reversed source that is not flipped becomes a flip plus a half turn. For example,
		// BOTTOM_LEFT_180 to TOP_LEFT gives angle -180, normalized to 180, with the flip set.
		if (srcReversed) {
			srcFlip = true;
			angle -= 180;
			srcReversed = false;
		}
		// Normalization adds or subtracts 360 only once.
		if (angle < 0) {
			angle += 360;
		} else if (angle >= 360) {
			angle -= 360;
		}

		DocumentRotateFlip flip = new DocumentRotateFlip();
		flip.setFlipped(srcFlip);
		flip.setRotationAngle(angle);
		return flip;
	}

	/**
	* Gets a LeadMatrix object that represents the transformation matrix to transform an item from the TOP_LEFT perspective to the specified perspective. 
	* @param viewPerspective A value indicating the perspective being transformed.
	* @param size The size of the image being transformed.
	* @param apply True to apply the transformation; false to undo the transformation.
	* @return A LeadMatrix object.
	*/
	public static LeadMatrix getViewPerspectiveTransform(RasterViewPerspective viewPerspective, final LeadSizeD size, boolean apply) {
		if (size.isEmpty()) {
			throw new IllegalArgumentException("size Cannot be empty");
		}

		DocumentRotateFlip rotateFlip = getRotateFlip(viewPerspective, RasterViewPerspective.TOP_LEFT);
		LeadMatrix transform = LeadMatrix.getIdentity();

		if ((rotateFlip.isFlipped() || rotateFlip.getRotationAngle() != 0)) {
			LeadPointD center = LeadPointD.create(size.getWidth() / 2.0, size.getHeight() / 2.0);

			// Apply mirrors first and then rotates. Undo reverses that order with negated angles
			// and translations so the two transforms cancel. The 90 and 270 cases pair the
			// rotation with a shift by the height or width, while 180 rotates about the centre and
			// needs no shift.
			if(apply) {
				
				if (rotateFlip.isFlipped()) {
					transform.scaleAt(1.0, -1.0, center.getX(), center.getY());
				}

				if (rotateFlip.getRotationAngle() != 0) {
					if (rotateFlip.getRotationAngle() == 90) {
						transform.rotate(rotateFlip.getRotationAngle());
						transform.translate(size.getHeight(), 0);						
					} else if (rotateFlip.getRotationAngle() == 180) {
						transform.rotateAt(rotateFlip.getRotationAngle(), center.getX(), center.getY());			
					} else if (rotateFlip.getRotationAngle() == 270) {
						transform.rotate(rotateFlip.getRotationAngle());
						transform.translate(0, size.getWidth());						
					}
				}
			} else {

				if (rotateFlip.getRotationAngle() != 0) {
					if (rotateFlip.getRotationAngle() == 90) {
						transform.translate(-size.getHeight(), 0);						
						transform.rotate(-rotateFlip.getRotationAngle());
					} else if (rotateFlip.getRotationAngle() == 180) {
						transform.rotateAt(-rotateFlip.getRotationAngle(), center.getX(), center.getY());			
					} else if (rotateFlip.getRotationAngle() == 270) {
						transform.translate(0, -size.getWidth());						
						transform.rotate(-rotateFlip.getRotationAngle());
					}
				}

				if (rotateFlip.isFlipped()) {
					transform.scaleAt(1.0, -1.0, center.getX(), center.getY());
				}
			}
		}

		return transform;
	}	

	/**
	* Performs OCR on the images embedded in the page and merges the recognized text into svgDoc. 
	* @param documentText documentText
	* @param page page
	* @param svgDoc svgDoc
	* @return the recognized characters, or null
	*/
	static OcrPageCharacters ocrEmbededImagesAndMerge(DocumentText documentText, DocumentPage page, SvgDocument svgDoc) {

		/* If we shouldn't or can't do embedded images then leave */
		if(!needAndCanOcrEmeddedImage(documentText, page, svgDoc)) {
			return null;
		}

		/* Do embedded images */
		CodecsLoadSvgOptions  loadOptions = new CodecsLoadSvgOptions();
		// The page SVG is loaded at original size without its text, so only its non-text content
		// is rasterized for OCR.
		loadOptions.setForConversion(true);
		loadOptions.setDropText(true);

		SvgDocument svgDocument = null;
		RasterImage rasterImage = null;	

		try {
			svgDocument = page.internalGetSvgOriginalSize(loadOptions);
			
			if(svgDocument != null) {
				rasterImage = getRasterEmbeddedInsideSvg(page, documentText, svgDocument);
			}
			if(rasterImage == null) {
				return null;
			}
			
			int dropFlags;
			boolean recognizeGlyphs = page.getDocument().getText().getRecognizeGlyphs();
			// With glyph recognition, the merge drops the lead text-path text and path elements
			// from svgDoc. Without it, nothing is dropped from svgDoc.
			if(!recognizeGlyphs) {
				dropFlags = SvgDropFlags.NONE.getValue();
			} else {
				dropFlags = SvgDropFlags.LEAD_TEXT_PATH_TEXT.getValue() | SvgDropFlags.LEAD_TEXT_PATH_PATH.getValue();
			}
			
			RasterToSvgResult rasterToSvgResult = rasterToSvg(documentText, rasterImage);
			SvgDocument ocrRasterSvg = rasterToSvgResult.svgDocument; 

			try {
				if(ocrRasterSvg == null) {
					return null;
				}
				
				SvgMergeOptions  svgMergeOptions = new SvgMergeOptions();
				svgMergeOptions.setSourceDropFlags(SvgDropFlags.NONE.getValue());
				svgMergeOptions.setDestinationDropFlags(dropFlags);
				svgDoc.mergeWith(ocrRasterSvg, svgMergeOptions);
				return rasterToSvgResult.ocrPageCharacters;
			} finally {
				if(ocrRasterSvg != null) {
					ocrRasterSvg.dispose();
				}
			}
		} finally {
			// The image is disposed here as well as handed to rasterToSvg.
			if(rasterImage != null) {
				rasterImage.dispose();
				rasterImage = null;
			}
			if(svgDocument != null) {
				svgDocument.dispose();
				svgDocument = null;
			}
		}
	}
	
	/**
	* Renders the SVG without its text into a RasterImage to be OCR'd. 
	* @param page page
	* @param documentText documentText
	* @param svgDocument svgDocument
	* @return image RasterImage
	*/
	private static RasterImage getRasterEmbeddedInsideSvg(DocumentPage page, DocumentText documentText, SvgDocument svgDocument)
	{
		boolean recognizeGlyphs = page.getDocument().getText().getRecognizeGlyphs();
		try (LeadDynamicStream ms = new LeadDynamicStream()) {
			// The SVG is saved and reloaded with DROP_TEXT to get a copy without text. The stream
			// must be rewound before loading.
			svgDocument.save(ms, new SvgSaveOptions());
			ms.seek(LeadSeekOrigin.BEGIN, 0);
			SvgLoadOptions loadSvgOptions = new SvgLoadOptions();
			loadSvgOptions.setLoadFlags(SvgLoadFlags.DROP_TEXT.getValue());
			SvgDocument rasterOnlySvg = SvgDocument.load(ms, loadSvgOptions);
			try {
				// Without glyph recognition, the page SVG is merged in, with the lead text-path
				// text and path elements dropped from the text-free copy.
				if(!recognizeGlyphs) {
					
					SvgDocument svgTemp = page.getDocument().internalCreatePageSvg(page, 0);
					try {
						int dropFlags = SvgDropFlags.LEAD_TEXT_PATH_TEXT.getValue() |
								        SvgDropFlags.LEAD_TEXT_PATH_PATH.getValue();
						
						SvgMergeOptions  svgMergeOptions = new SvgMergeOptions();
						svgMergeOptions.setSourceDropFlags(SvgDropFlags.NONE.getValue());
						svgMergeOptions.setDestinationDropFlags(dropFlags);
						rasterOnlySvg.mergeWith(svgTemp, svgMergeOptions);
					} finally {
						svgTemp.dispose();
						svgTemp = null;
					}
				}

				// A zero memory limit, returned when there is no engine or the setting is
				// unsupported, keeps the image in conventional memory.
				return internalSvgToRaster(rasterOnlySvg, getMaximumConventionalMemorySize(documentText.getOcrEngine()));
			} finally {
				if (rasterOnlySvg != null) {
					rasterOnlySvg.dispose();
				}
			}
		}
	}
	
	private static long getMaximumConventionalMemorySize(OcrEngine ocrEngine) {
		long maximumMemorySize = 0;
		String maximumPageConventionalMemorySizeSettingName = "Recognition.MaximumPageConventionalMemorySize";
		if (ocrEngine != null &&
				ocrEngine.getSettingManager().isSettingNameSupported(maximumPageConventionalMemorySizeSettingName)) {
			int maximumConventionalMemorySize = ocrEngine.getSettingManager().getIntegerValue(maximumPageConventionalMemorySizeSettingName);
			// The setting is multiplied by 1024 in long arithmetic so large values do not overflow
			// int.
			maximumMemorySize = maximumConventionalMemorySize * 1024L;
		}
		return maximumMemorySize;
	}

	/**
	 * Holds the merged-text SVG and the optional recognized characters. Both are null when nothing
	 * was recognized.
	 */
	private static class RasterToSvgResult {
		public SvgDocument svgDocument;
		public OcrPageCharacters ocrPageCharacters;
	}
	/*
	 * Returns true if zoning detects neither text nor graphics but MICR or OCR-A
	*/
	private static boolean micrOcaAOnlyDetection(OcrEngine ocrEngine)
	{
		if(ocrEngine == null) {
			return false;
		}
		
		int OcrZoneOptions_DetectText = 0x0001;
		int OcrZoneOptions_DetectGraphics = 0x0002;
		int OcrZoneOptions_DetectMicr = 0x0800;
		int OcrZoneOptions_DetectOcrA = 0x2000;

		String RecognitionZoningOptions = "Recognition.Zoning.Options";
		int ocrZoneOptions = ocrEngine.getSettingManager().getEnumValue(RecognitionZoningOptions); 

		// True only when both text and graphics zoning are off and at least one of MICR or OCR-A
		// detection is on. Any other combination takes the full-page path.
		if(((ocrZoneOptions & OcrZoneOptions_DetectText) != OcrZoneOptions_DetectText) &&
		   ((ocrZoneOptions & OcrZoneOptions_DetectGraphics) != OcrZoneOptions_DetectGraphics))
		{
			if(((ocrZoneOptions & OcrZoneOptions_DetectMicr) == OcrZoneOptions_DetectMicr) ||
							((ocrZoneOptions & OcrZoneOptions_DetectOcrA) == OcrZoneOptions_DetectOcrA)) {
				return true;
			}
		}
		
		return false;
	}

	private static RasterToSvgResult rasterToSvg(DocumentText documentText, RasterImage image) {

		RasterToSvgResult result;
		
		OcrEngine ocrEngine = documentText.getOcrEngine();
		
		if(micrOcaAOnlyDetection(ocrEngine)) {
			result = rasterToSvgMicrOcrAOnly(ocrEngine, documentText, image);
		} else {
			result = rasterToSvgFull(ocrEngine, documentText, image);
		}	
		return result;
	}

	/*
	 * This performs a full page OCR of the given image.
	 *
	 * RasterImage is moved over; the caller does not need to dispose image
	*/
	private static RasterToSvgResult rasterToSvgFull(OcrEngine ocrEngine, DocumentText documentText, RasterImage image) {

		RasterToSvgResult result = new RasterToSvgResult();
		result.svgDocument = null;
		result.ocrPageCharacters = null;

		HashMap<String, Object> ocrSettings = null;
		// The document stays locked while the engine's recognize options are changed. The finally
		// block restores them before unlocking, so other users of the same engine never see these
		// settings.
		documentText.getDocument().lock();
		try {
			ocrSettings = DocumentText.internalSetRecognizeOptions(documentText.getDocument(), ocrEngine, DocumentFormat.TEXT, true);

			OcrPage ocrPage = ocrEngine.createPage(image, OcrImageSharingMode.AUTO_DISPOSE);
			try {
				// The OcrPage now owns the image through AUTO_DISPOSE. Clearing the local keeps
				// the catch block from disposing an image the page will dispose.
				image = null;
				finishOcrPage(documentText, ocrPage, result);
			} finally {
				ocrPage.dispose();
				ocrPage = null;
			}
		} catch (Throwable t) {
			if(image != null) {
				image.dispose();
				image = null;
			}
			if(result.svgDocument != null) {
				result.svgDocument.dispose();
				result.svgDocument = null;
			}
			throw t;
		} finally {
			if(ocrSettings != null) {
				DocumentText.internalRestoreRecognizeOptions(ocrEngine, ocrSettings);
				ocrSettings = null;
			}
			documentText.getDocument().unlock();
		}
		return result;
	}

	/*
	 * Here we have an OCR page with settings that are ready and we will
	 * process the page content then finish the processing.
	 *
	 * Depending on the document text settings, we either keep the ocrPageCharacters
	 * in the final result or ditch that as well and only leave the svgDocument
	*/
	private static void finishOcrPage(DocumentText documentText, OcrPage ocrPage, RasterToSvgResult result) {		
		// Perform the recognition
		ocrPage.recognize(null);

		// Get the RecognizedCharacters (only need if StoreOcrPageCharacters or RemoveRubbishOcrZones is true)
		// Leave as null otherwise to minimize memory use.
		OcrPageCharacters ocrPageCharacters = null;
		// Characters are fetched when they are stored or when rubbish-zone removal needs to
		// inspect them.
		if(documentText.getStoreOcrPageCharacters() || documentText.getRemoveRubbishOcrZones()) {
			ocrPageCharacters = ocrPage.getRecognizedCharacters();
		}
		
		// Remove zones consisting of dots only
		if(documentText.getRemoveRubbishOcrZones()) {
			removeRubbishZones(ocrPage, ocrPageCharacters);
		}
		
		// Convert the OcrPage straight to SVG
		try (LeadDynamicStream ms = new LeadDynamicStream()) {
			ocrPage.saveSvg(ms);
			ms.seek(LeadSeekOrigin.BEGIN, 0);

			// Load without shapes and images, then flatten and calc the bounds
			SvgLoadOptions svgLoadOptions = new SvgLoadOptions();
			// Shapes and images are dropped so the returned SVG holds only the recognized text.
			svgLoadOptions.setLoadFlags(SvgLoadFlags.DROP_SHAPES.getValue() | 
					                    SvgLoadFlags.DROP_IMAGES.getValue());

			SvgDocument svg = SvgDocument.load(ms, svgLoadOptions);
			DocumentPage.internalFlatAndCalculateBounds(svg);
			result.svgDocument = svg;

			// The characters are kept in the result only when they are to be stored, even if they
			// were fetched for rubbish removal.
			if(documentText.getStoreOcrPageCharacters()) {
				result.ocrPageCharacters = ocrPageCharacters;
			}
		}		
	}

	/*
	 * Removes all zones consisting of nothing but dots
	*/
	private static void removeRubbishZones(OcrPage ocrPage, OcrPageCharacters ocrPageCharacters) {

		if(ocrPageCharacters == null) {
			return;
		}

		boolean rubbishZoneFound = false;

		for(OcrZoneCharacters ocrZoneCharacters : ocrPageCharacters) {
		
			// Empty zones are skipped, not counted as rubbish.
			if(ocrZoneCharacters.size() < 1) {
				continue;
			}

			// A zone made only of line breaks also counts as all dots and is cleared.
			boolean isAllDots = true;
			for(OcrCharacter ocrCharacter : ocrZoneCharacters) {
				char code = ocrCharacter.getCode();

				// Newline, carriage return and '.' are allowed
				if(code == '\n' || code == '\r' || code == '.') {
					continue;
				}

				// Non-dot character found, not just a bunch of dots
				isAllDots = false;
				break;
			}

			// When all dots found, flag it and clear the zone
			if(isAllDots) {
				rubbishZoneFound = true;
				ocrZoneCharacters.clear();
			}
		}

		// When zones emptied, then set the characters
		if(rubbishZoneFound) {
			// Written back only when some zone was cleared.
			ocrPage.setRecognizedCharacters(ocrPageCharacters);
		}
	}

	/*
	 * This is in the case that we only have MICR or OCR-A detection,
	 * so we just do the detection and zoning ourselves.
	*/
	private static RasterToSvgResult rasterToSvgMicrOcrAOnly(OcrEngine ocrEngine, DocumentText documentText, RasterImage image) {

		RasterToSvgResult result = new RasterToSvgResult();
		result.ocrPageCharacters = null;
		result.svgDocument = null;

		MICRCodeDetectionCommand micrDetectionCommand = new MICRCodeDetectionCommand();
		micrDetectionCommand.run(image);

		LeadRect micrZone = micrDetectionCommand.getMICRZone();
		LeadRect [] ocrAZones = micrDetectionCommand.getOCRAZones();

		// Nothing found, just leave 
		if(micrZone.isEmpty() && (ocrAZones == null || ocrAZones.length == 0)) {
			// Returns an empty result, with a null svgDocument and null characters, when neither a
			// MICR zone nor any OCR-A zone is found. The caller then merges nothing.
			return result;
		}

		try {
			OcrPage ocrPage = ocrEngine.createPage(image, OcrImageSharingMode.AUTO_DISPOSE);
			try {
				// Ownership of the image passed to the OcrPage, so the local is cleared before
				// anything else can throw.
				image = null;

				// Create the zones
				if(!micrZone.isEmpty()) {
					OcrZone ocrZone = new OcrZone();
					ocrZone.setZoneType(OcrZoneType.MICR);
					ocrZone.setBounds(micrZone);
					ocrPage.getZones().add(ocrZone);
				}

				// Add the OCR-A zones
				if(ocrAZones != null) {
					for(LeadRect ocrAZone : ocrAZones) {
						OcrZone ocrZone = new OcrZone();
						ocrZone.setZoneType(OcrZoneType.OCR_A);
						ocrZone.setBounds(ocrAZone);
						ocrPage.getZones().add(ocrZone);
					}
				}

				// Finish it off
				finishOcrPage(documentText, ocrPage, result);
			} finally {
				ocrPage.dispose();
				ocrPage = null;
			}
		} catch(Throwable t) {
			if(image != null) {
				image.dispose();
				image = null;
			}
			if(result.svgDocument != null) {
				result.svgDocument.dispose();
				result.svgDocument = null;
			}
			throw t;
		}

		return result;

	}

	/**
	* Converts SVG to RasterImage. The SVG document is disposed.
	* @param svgDocument SvgDocument
	* @param maximumMemorySize Maximum Memory Size
	* @return image RasterImage, or null if rendering failed
	*/
	public static RasterImage internalSvgToRaster(SvgDocument svgDocument, long maximumMemorySize) {
		RasterImage rasterImage = null;
		DrwEngine engine = null;
		try {
			DocumentPage.internalFlatAndCalculateBounds(svgDocument);

			SvgBounds svgBounds = svgDocument.getBounds();
			LeadSize svgSize = svgBounds.getBounds().getSize().toLeadSize();
			int resolution = (int)svgBounds.getResolution().getWidth();

			boolean forceDiskMemory = false;
			if(maximumMemorySize > 0) {
				// The estimate assumes 4 bytes per pixel for the 32-bit image, computed in long so
				// large pages do not overflow int. For example, 2550 x 3300 gives 33,660,000
				// bytes. Above maximumMemorySize the image goes to disk memory; a limit of 0 never
				// forces disk.
				long memorySize = (long)svgSize.getWidth() * (long)svgSize.getHeight() * 4L;
				if(memorySize > maximumMemorySize) {
					forceDiskMemory = true;
				}
			}
			
			int memoryFlags = RasterMemoryFlags.NONE.getValue();
			if(!forceDiskMemory) {
				memoryFlags = RasterMemoryFlags.CONVENTIONAL.getValue() | RasterMemoryFlags.NO_TILED.getValue();
			} else {
				memoryFlags = RasterMemoryFlags.DISK.getValue();
			}
			
			rasterImage = new RasterImage(
					memoryFlags, 
					svgSize.getWidth(), 
					svgSize.getHeight(), 
					32,
					RasterByteOrder.BGR, 
					RasterViewPerspective.TOP_LEFT, 
					null,
					null, 
					0);
			
			rasterImage.setXResolution(resolution);
			rasterImage.setYResolution(resolution);

			new FillCommand(RasterColor.fromKnownColor(-1L)).run(rasterImage);

			boolean isFailed = true;
			try {
				engine = new DrwEngine(DrwEngineType.forValue(RenderingEngineFactory.getDefaultEngine()), rasterImage);

				SvgRenderOptions renderOptions = new SvgRenderOptions();
				renderOptions.setUseBackgroundColor(false);
				renderOptions.setBounds(LeadRectD.getEmpty());
				renderOptions.setClipBounds(LeadRectD.getEmpty());
				renderOptions.setTransform(LeadMatrix.getIdentity());

				svgDocument.render(engine, renderOptions);

				isFailed = false;

				return rasterImage;
			} catch (Throwable t) {
				// A rendering failure is not thrown; null is returned instead
				if(isFailed) {
					rasterImage.dispose();
					rasterImage = null;					
				}
			}
			return rasterImage;
		} catch (Throwable t) {
			if(rasterImage != null) {
				rasterImage.dispose();
				rasterImage = null;
			}
			throw RasterException.fromThrowable(t);
		} finally {
			if(engine != null) {
				engine.dispose();
				engine = null;
			}

			// The SVG document passed in is always disposed here, whether rendering succeeds,
			// fails or throws, so callers must not use it after this call.
			svgDocument.dispose();
			svgDocument = null;
		}
	}

	private static boolean needAndCanOcrEmeddedImage(DocumentText documentText, DocumentPage page, SvgDocument svgDocument) {
		// The cheap setting checks run first. The over-text check may load and enumerate the page
		// SVG, and it runs only after they pass.
		if(documentText.getImagesRecognitionMode() != DocumentTextImagesRecognitionMode.ALWAYS) {
			return false;
		}

		if(documentText.getOcrEngine() == null) {
			return false;
		}
		
		// When the image is the topmost element, embedded-image OCR is skipped.
		if(internalIsSvgImageOverText(page)) {
			return false;
		}
		
		return internalHasImagesOrPathTextElements(svgDocument);
	}

	private static class HasImagesOrPathTextElementsCallback implements SvgEnumerateElementsCallback {

		private boolean _hasImagesOrPathTextElement;

		final String leadTextPathName =  "lead_text_path";

		public boolean hasImagesOrPathTextElement() {
			return _hasImagesOrPathTextElement;
		}

		public HasImagesOrPathTextElementsCallback() {
			_hasImagesOrPathTextElement = false;
		}

		@Override
		public boolean onEnumerateElement(SvgDocument document, SvgNodeHandle node, Object userData) {
			// Stops the enumeration at the first image or path element found.
			if (node.getElementType() == SvgElementType.IMAGE || node.getElementType() == SvgElementType.PATH) {				
				_hasImagesOrPathTextElement = true;
				return false;
			}

			if (node.getElementType() == SvgElementType.TEXT){
				String idStr = node.getAttributeValue("id");
				if (!InternalTools.stringIsNullOrEmpty(idStr)) {
					// Text elements count only when their id starts with lead_text_path.
					if (idStr.startsWith(leadTextPathName)) {
						_hasImagesOrPathTextElement = true;
						return false;
					}
				}
			}

			return true;
		}
	}

	public static boolean internalHasImagesOrPathTextElements(SvgDocument svg) {
		HasImagesOrPathTextElementsCallback callback = new HasImagesOrPathTextElementsCallback();
		SvgEnumerateOptions options = new SvgEnumerateOptions();
		options.setEnumerateDirection(SvgEnumerateDirection.TOP_TO_BOTTOM);

		svg.enumerateElements(options, callback, null);
		return callback.hasImagesOrPathTextElement();
	}
}
