/*
 * Manages a document's annotations: it assembles one annotation container per page, redacts what
 * it hands out, writes containers back to the pages and keeps an annotation history.
 * internalGetAnnotations starts from an external annotations file when the document has one,
 * placing its containers by the document's original page range, then lets a page's own or cached
 * container win, fixes up size and page number, stores changes on the page, and redacts a copy.
 * setAnnotations records history before touching pages. History is mirrored into the document's
 * cache under the annotations_history key only when history auto-update is on and a cache exists.
 */
package belvira.document;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import belvira.LeadSizeD;
import belvira.RasterException;
import belvira.RasterImage;
import belvira.annotations.engine.AnnCodecs;
import belvira.annotations.engine.AnnContainer;
import belvira.annotations.engine.AnnFormat;
import belvira.annotations.engine.AnnHistory;
import belvira.annotations.engine.AnnHistoryItem;
import belvira.caching.CacheItemPolicy;
import belvira.caching.ObjectCache;
import belvira.document.internal.ApplyRedactionType;
import belvira.document.internal.DocumentRedactionHelper;
import belvira.document.internal.InternalTools;
import belvira.document.internal.StreamWrapper;
import belvira.svg.SvgDocument;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, creatorVisibility = Visibility.NONE)
public class DocumentAnnotations implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Leaves _document null, so methods that reach the document need the constructor that takes
	 * one.
	 */
	DocumentAnnotations(){}
	DocumentAnnotations(LEADDocument document)
	{
		_document = document;
	}
	
	/**
	 * Transient, so it is not serialized with the annotations and is null after Java
	 * deserialization.
	 */
	private transient LEADDocument _document;
	public LEADDocument getDocument(){ return _document;}
	
	
	/**
	 * Null until set, loaded from cache or created by the first auto-updated change.
	 */
	private AnnHistory _history = null; 
	public AnnHistory getHistory(){ return _history; }
	/**
	 * Setting the history immediately mirrors it into the cache when saveHistoryToCache's
	 * conditions hold.
	 */
	public void setHistory(AnnHistory value) { _history = value; saveHistoryToCache(); }
	
	void saveHistoryToCache()
	{
		if (getDocument().getHistory().isAutoUpdate() && _document.hasCache())
		{
			CacheItemPolicy policy = _document.createCacheItemPolicy();
			ObjectCache cache = _document.getCache();
			String documentId = _document.getDocumentId();
			// A null history is stored as an empty array, so the cache gets an entry rather than
			// none.
			ArrayList<AnnHistoryItem> list = (_history != null) ? (ArrayList<AnnHistoryItem>)_history.getItems() : null;
			
			AnnHistoryItem[] items = (list != null) ? list.toArray(new AnnHistoryItem[list.size()]) : new AnnHistoryItem[0];
			InternalTools.addToCache(cache, items, AnnHistoryItem[].class, "annotations_history", documentId, policy);
		}
	}
	
	void loadFromCache(ObjectCache cache, String documentId)
	{
		// A hit rebuilds the history from the cached items in order; a miss sets it to null,
		// discarding any history held in memory.
		InternalTools.CacheResult<AnnHistoryItem[]> result = InternalTools.getFromCache(cache, AnnHistoryItem[].class, "annotations_history", documentId);
		if (result.ok)
		{
			_history = new AnnHistory();
			
			for(AnnHistoryItem item : result.value)
			{
				_history.getItems().add(item);
			}
		}
		else
		{
            _history = null;
		}
	}
	
	public URI getAnnotationsUri()
	{
		return _document.internalGetValues().getAnnotationsUri();
	}
		
	static AnnContainer createEmptyContainer(DocumentPage page)	{
		
		AnnContainer container = new AnnContainer();
		container.setSize(page.getSize());

		// The page resolution is used for all four mapper arguments, so both axes map at the same
		// resolution.
		double resolution = page.getResolution();
		container.getMapper().mapResolutions(resolution , resolution, resolution, resolution);
		return container;
	}
		
	/**
	 * @hide
	 * @internal
	 * The containers of the annotations file (or data) the document was loaded with.
	 */
	public static AnnContainer[] internalLoadAnnotationsFile(StreamWrapper annotationsStreamWrapper)
	{
		AnnContainer[] fileContainers = null;
		AnnCodecs annCodecs = new AnnCodecs();
		// The wrapper stays locked for the whole read and is unlocked in finally, even when
		// loading throws.
		annotationsStreamWrapper.lock();
		try 
		{
			// In-memory data wins over the file name; the stream is closed by try-with-resources.
			if (annotationsStreamWrapper.hasData())
			{
				try (InputStream stream = annotationsStreamWrapper.createDataStream())
				{
					fileContainers = annCodecs.loadAll(stream);
				}
			}
			else
			{
				fileContainers = annCodecs.loadAll(new File(annotationsStreamWrapper.getFileName()));
			}
		}
		catch (Throwable t)
		{
			// Any failure, checked or not, is rethrown as a RasterException.
			throw RasterException.fromThrowable(t);
		}
		finally
		{
			annotationsStreamWrapper.unlock();
		}
		return fileContainers;
	}

	@SuppressWarnings("resource")
	public AnnContainer[] internalGetAnnotations(boolean createEmpty, ApplyRedactionType type)
	{
		int pageCount = _document.getPages().size();
		AnnContainer[] containers = new AnnContainer[pageCount];
		
	    // Without an annotations file every page supplies its own annotations in the loop below.
	    boolean mayHaveEmbeddedAnnotations = true;
	    
		StreamWrapper annotationsStreamWrapper = (StreamWrapper)_document.internalGetAnnotationsStreamWrapper();
		if (annotationsStreamWrapper != null)
		{
			mayHaveEmbeddedAnnotations = false;
			AnnContainer[] fileContainers = internalLoadAnnotationsFile(annotationsStreamWrapper);
			
			// Annotation containers for the document's original 
			// first and last page numbers
			int firstPageNumber = _document.internalGetValues().getOriginalFirstPageNumber();
			int lastPageNumber = _document.internalGetValues().getOriginalLastPageNumber();

			// Containers outside the original range are dropped; for example with first 3 and last
			// 5, a container for page 4 lands at index 1.
			if (fileContainers != null && fileContainers.length > 0)
			{
				// For each annotation container
				for (AnnContainer fileContainer : fileContainers)
				{
					// If the container is valid and within the document's original page indices
					if ( (fileContainer != null) && (fileContainer.getPageNumber() >= firstPageNumber) && (fileContainer.getPageNumber() <= lastPageNumber) )
					{
						// Get the cached file container page number based from 0 - range
						int containerPageNumber = fileContainer.getPageNumber() - firstPageNumber;
						containers[containerPageNumber] = fileContainer;						
					}
				}
			}
		}

		int pageNumber = 1;
					
		for(DocumentPage page : _document.getPages())
		{
			AnnContainer container = containers[pageNumber - 1];
			boolean isChanged = true;
			
			// Containers taken from the page itself are already held by it, so they are not marked
			// changed.
			if (page.isAnnotationsModified() || mayHaveEmbeddedAnnotations)
			{				
				container = page.internalGetAnnotations(createEmpty, ApplyRedactionType.NONE);
				isChanged = false;
			}
			else
			{
				// With an annotations file and an unmodified page, a container cached on the page
				// replaces the one from the file.
				AnnContainer cachedContainer = page.getCachedContainer();
				if (cachedContainer != null)
				{
					container = cachedContainer;
					isChanged = false;
				}
			}
			
			// Only with createEmpty does a page lacking annotations get a new empty container,
			// marked changed so the page keeps it.
			if (createEmpty && container == null)
			{
				container = createEmptyContainer(page);
				isChanged = true;
			}
			else if (container != null)
			{
				LeadSizeD size = container.getSize();
				// A container with an empty or zero size takes the page size.
				if (size.isEmpty() || (size.getWidth() == 0 && size.getHeight() == 0))
				{
					container.setSize(page.getSize());					
				}
			}
			
			// Renumbers to the 1-based position in this document; the file container for original
			// page 4 with first page 3 becomes page 2.
			if (container != null && container.getPageNumber() != pageNumber)
			{
				container.setPageNumber(pageNumber);
				isChanged = true;
			}
			
			if (isChanged)
			{
				// Containers from the file, new empty ones and renumbered ones are written back to
				// the page.
				page.internalSetAnnotations(container, false);
			}
			            
            if (container != null)
            {
				// The redaction removes objects: from a copy, not from the page's own container (kept without a cache)
				if (type != ApplyRedactionType.NONE)
				{
					// The save and load round trip in the ANNOTATIONS format produces the
					// independent copy, keeping its page number.
					container = new AnnCodecs().load(new AnnCodecs().save(container, AnnFormat.ANNOTATIONS, null, 0), container.getPageNumber());
				}
				// With NONE this call does nothing; otherwise the VIEW or CONVERSION redaction
				// runs on the copy.
				internalApplyRedaction(container, type);            	 
            }
            containers[pageNumber - 1] = container;
            
			pageNumber++;
		}
		
		// The array has one entry per page in order; entries stay null for pages without
		// annotations unless createEmpty is set.
		return containers;
	}

	public AnnContainer[] getAnnotations(boolean createEmpty)
	{
		// Public callers always get view-redacted copies.
		return internalGetAnnotations(createEmpty, ApplyRedactionType.VIEW);
	}

	void update(AnnContainer[] containers)
	{
		updateHistory(containers);
	}
		
	private void updateHistory(AnnContainer[] containers)
	{
		// Without auto-update the history is left untouched.
		if (getDocument().getHistory().isAutoUpdate())
		{
			if (_history == null)
			{
				_history = new AnnHistory();
			}

			// Null and out-of-range containers are dropped before comparison; a null or empty
			// array passes through as is.
			if(containers != null && containers.length > 0)
			{
				int firstPageNumber = 1;
				int lastPageNumber = getDocument().getPages().size();
				
				ArrayList<AnnContainer> temp = new ArrayList<AnnContainer>();
				for(AnnContainer container : containers)
				{
					if (container != null && container.getPageNumber() >= firstPageNumber && container.getPageNumber() <= lastPageNumber)
					{
						temp.add(container);
					}
				}

				containers = temp.toArray(new AnnContainer[temp.size()]);
			}
			
			// Compares the current view-redacted annotations with the new ones, then saves the
			// history to the cache.
			AnnContainer[] currentContainers = getAnnotations(false);
			_history.append(currentContainers, containers);
			saveHistoryToCache();
		}
	}

	public void setAnnotations(AnnContainer[] containers)
	{
		// History is updated first, so getAnnotations still sees the pages' old containers.
		update(containers);
		
		// A null array clears every page's annotations.
		if (containers == null)
		{
			for(DocumentPage page : _document.getPages())
			{
				page.internalSetAnnotationsWithoutHistory(null);
			}	
			return;
		}
		
		int pageCount = _document.getPages().size();
		for(AnnContainer container : containers)
		{
			if (container == null)
			{
				continue;
			}
			
			int pageNumber = container.getPageNumber();
			
            // Containers with page numbers outside 1 to the page count are skipped; when two share
            // a page the later one is kept.
            if (pageNumber <= 0 || pageNumber > pageCount)
            {
                continue;
            }

            _document.getPages().get(pageNumber - 1).internalSetAnnotationsWithoutHistory(container);
		}		
	}
	
	/**
	 * True for null, zero-length or all-null arrays.
	 */
	static boolean isEmptyContainerArray(AnnContainer[] containers)
	{
		if (containers == null || containers.length == 0)
		{
           return true;
		}

		for(int i = 0; i < containers.length; i++)
		{
			if (containers[i] != null)
			{
				return false;
			}
		}

		return true;
	}

	public DocumentRedactionOptions getRedactionOptions()
	{
		return _document.internalGetValues().getRedactionOptions();
	}
	
	public void setRedactionOptions(DocumentRedactionOptions value)
	{	
		// Equal options change nothing and are not propagated; otherwise a null value is stored as
		// default options, the cache status becomes NOT_SYNCED, and each document from
		// getDocuments receives the same value.
		if (!_document.internalGetValues().getRedactionOptions().equals(value))
		{
			_document.internalGetValues().setRedactionOptions(value != null ? value : new DocumentRedactionOptions());
			_document.setCacheStatus(DocumentCacheStatus.NOT_SYNCED);
			
	        for( LEADDocument doc : _document.getDocuments()) 
	        {
	        	doc.getAnnotations().setRedactionOptions(value);
	        }
		}
	}
		
	/**
	 * Returns the helper's result for VIEW or CONVERSION and false for any other type, including
	 * NONE.
	 */
	boolean internalApplyRedaction(AnnContainer container, ApplyRedactionType type)
	{		
		if (type == ApplyRedactionType.VIEW)
		{
			return DocumentRedactionHelper.applyViewRedaction(this, container);
		}
		else if (type == ApplyRedactionType.CONVERSION)
		{
			return DocumentRedactionHelper.applyConvertRedaction(this, container);
		}
		
		return false;
	}

	/**
	 * Same dispatch for a rendered raster image; NONE does nothing.
	 */
	void internalApplyRedaction(DocumentPage page, RasterImage image, ApplyRedactionType type)
	{
		if (type == ApplyRedactionType.VIEW)
		{
			DocumentRedactionHelper.applyViewRedaction(this, page, image);
		}
		else if (type == ApplyRedactionType.CONVERSION)
		{
			DocumentRedactionHelper.applyConvertRedaction(this, page, image);
		}
	}
	
	/**
	 * Same dispatch for an SVG page.
	 */
	void internalApplyRedaction(DocumentPage page, SvgDocument svg, ApplyRedactionType type)
	{
		if (type == ApplyRedactionType.VIEW)
		{
			DocumentRedactionHelper.applyViewRedaction(this, page, svg);
		}
		else if (type == ApplyRedactionType.CONVERSION)
		{
			DocumentRedactionHelper.applyConvertRedaction(this, page, svg);
		}
	}
	
	/**
	 * Same dispatch for page text.
	 */
	void internalApplyRedaction(DocumentPage page, DocumentPageText text, ApplyRedactionType type)
	{
		if (type == ApplyRedactionType.VIEW)
		{
			DocumentRedactionHelper.applyViewRedaction(this, page, text);
		}
		else if (type == ApplyRedactionType.CONVERSION)
		{
			DocumentRedactionHelper.applyConvertRedaction(this, page, text);
		}
	}
}
