package belvira.document;

import belvira.ArgumentOutOfRangeException;
import belvira.LeadCollection;
import belvira.LeadDoubleTools;
import belvira.LeadSizeD;
import belvira.RasterViewPerspective;

/**
 * Specifies the collection of document pages.
 * 
 * 
 * 
*/
public class DocumentPages extends LeadCollection<DocumentPage> 
{
	private transient LEADDocument _document;

	/*internal*/ DocumentPages()
	{
	}

	/*internal*/ DocumentPages(LEADDocument document)
	{
		_document = document;
	}

	/**
	 * Maps a 1-based page number in sourceDocument to this collection. A number of 0 or less, a
	 * null source, or this same document returns the number unchanged. A number past the source's
	 * count, or a page not held here, gives 0. For example, source page 3 found at index 4 gives
	 * 5.
	 */
	public int getTargetPageNumber(LEADDocument sourceDocument, int sourcePageNumber) 
	{
		if (sourcePageNumber <= 0 || sourceDocument == null || sourceDocument == this.getDocument()) 
		{
			return sourcePageNumber;
		} 
		else if (sourceDocument.getPages().size() < sourcePageNumber) 
		{
			return 0;
		} 
		else 
		{
			DocumentPage originalPage = sourceDocument.getPages().get(sourcePageNumber - 1);
			int index = this.indexOf(originalPage);
			if (index == -1)
				return 0;

			return index + 1;
		}
	}
	
	public LEADDocument getDocument() { return _document; }

	 /**
	  * Returns the first page of the original document that defines the pages of the parent document.
	  * 
	 */
	 public int getOriginalFirstPageNumber()
	 {
	    return _document.internalGetValues().getOriginalFirstPageNumber();
	 }
	
	 /**
	  * Returns the last page of the original document that defines the pages of the parent document.
	  * 
	 */
	 public int getOriginalLastPageNumber()
	 {
	    return _document.internalGetValues().getOriginalLastPageNumber();
	 }
	
	 /**
	  * Returns the number of pages of the original document that defines the pages of the parent document.
	  * 
	 */
	 public int getOriginalPageCount()
	 {
	    return _document.internalGetValues().getOriginalPageCount();
	 }
	
	/**
	 * Batch depth raised by internalBeginAdd and lowered by internalEndAdd, which must be paired.
	 * While it is above zero, changes skip the canModify check, the default size, the history item
	 * and the cache status change.
	 */
	private transient int _internalAddCount = 0;
	public void internalBeginAdd()
	{
		_internalAddCount++;
	}

	public void internalEndAdd()
	{
		assert (_internalAddCount > 0);
		_internalAddCount--;
	}
	
	/**
	 * The page is created but not added. It is marked VIRTUAL.
	 */
	public DocumentPage createPage(LeadSizeD size, double resolution)
	{
		DocumentPage page = _document.internalCreatePage(size, resolution, -1, null);
		page.setDataType(DocumentDataType.VIRTUAL);
		return page;
	}

   @Override
   protected void insertItem(int index, DocumentPage element)
   {
      if(element == null)
         throw new IllegalArgumentException("Cannot add a null page");

      if (_internalAddCount == 0)
    	  _document.canModify(true, true);

      // A page owned by another document keeps that owner, and its document is registered in the
      // child documents. Only an unowned page is taken over, with number index + 1.
      if (element.getDocument() != null)
         this.getDocument().getDocuments().tryAdd(element.getDocument());
      else
         element.setDocument(this.getDocument(), index + 1);

      // An empty size is replaced by the default only outside a batch. Pages added in a batch keep
      // an empty size.
      if (element.getSize().isEmpty())
      {
         if (_internalAddCount == 0)
            element.setSize(this.getDefaultPageSize());
      }

      super.insertItem(index, element);
      // Inserting shifts every later page, so numbers are reassigned from the insert position on.
      this.updatePageNumbers(index);

      if (_internalAddCount == 0)
      {
         this.getDocument().addHistoryItem(DocumentHistoryModifyType.PAGES, false, 0, null);
         this.getDocument().setCacheStatus(DocumentCacheStatus.NOT_SYNCED);
      }
   }

   @Override
   protected void removeItem(int index)
   {
	   if (_internalAddCount == 0)
		   _document.canModify(true, true);
	   
      DocumentPage element = this.get(index);
      // A page owned by another document leaves its owner set, and that document is offered to
      // tryRemove. A page of this document is detached with number 0.
      if (element.getDocument() != this.getDocument())
      {
         this.getDocument().getDocuments().tryRemove(element.getDocument());
      }
      else
      {
         element.setDocument(null, 0);
      }

      super.removeItem(index);
      this.updatePageNumbers(index);

      if (_internalAddCount == 0)
      {
         this.getDocument().addHistoryItem(DocumentHistoryModifyType.PAGES, false, 0, null);
         this.getDocument().setCacheStatus(DocumentCacheStatus.NOT_SYNCED);
      }
   }
   

   @Override
   protected void setItem(int index, DocumentPage element)
   {
      if (element == null)
         throw new IllegalArgumentException("Cannot set a null page");

      if (_internalAddCount == 0)
    	  _document.canModify(true, true);

      DocumentPage oldItem = this.get(index);
      // Setting the same instance does nothing and records no history.
      if (oldItem == element)
      {
         return;
      }
      
      // Done as a remove followed by an insert, so outside a batch this records two history items.
      this.removeItem(index);
      this.insertItem(index, element);
   }
   
   @Override
   protected void moveItem(int oldIndex, int newIndex)
   {
      if (_internalAddCount == 0)
    	  _document.canModify(true, true);

      super.moveItem(oldIndex, newIndex);
      // Only pages between the two positions change place, so numbering starts at the lower one.
      this.updatePageNumbers(Math.min(oldIndex, newIndex));

      if (_internalAddCount == 0)
      {
         this.getDocument().addHistoryItem(DocumentHistoryModifyType.PAGES, false, 0, null);
         this.getDocument().setCacheStatus(DocumentCacheStatus.NOT_SYNCED);
      }
   }

   // Each page from fromIndex on that this document owns has its position + 1 as its number (the pages before it
   // did not move)
   private void updatePageNumbers(int fromIndex)
   {
      for (int index = fromIndex; index < this.size(); index++)
      {
         DocumentPage page = this.get(index);
         if (page.getDocument() == this.getDocument())
            page.setDocument(this.getDocument(), index + 1);
      }
   }
   
   @Override
   protected void clearItems()
   {
      if (_internalAddCount == 0)
    	  _document.canModify(true, true);

      // Pages are removed one at a time so each one is detached. Outside a batch, each removal
      // records its own history item.
      while (this.size() > 0)
      {
         this.removeItem(0);
      }
   }

	/**
	 * Gets or sets the default size of the pages for this collection.
	 * 
	 * <p>
	 * Used when inserting pages with an empty size into the collection.
	 * </p>
	 * @see #getDefaultResolution()
	 * 
	 */
	public LeadSizeD getDefaultPageSize()
	{
		return _document.internalGetValues().getDefaultPageSize().clone();
	}

	public void setDefaultPageSize(LeadSizeD value) 
	{
		// A null or empty size is rejected. A clone is stored, so the caller's object can still
		// change without affecting the default.
		if (value == null || value.isEmpty())
			throw new IllegalArgumentException("Size cannot be an empty size");

		_document.internalGetValues().setDefaultPageSize(value.clone());
	}

	/**
	 * Gets or sets the default resolution of the pages for this collection.
	 * 
	 * @see #getDefaultPageSize()
	 *  
	 */
	public double getDefaultResolution()
	{
		return _document.internalGetValues().getDefaultResolution();
	}

	public void setDefaultResolution(double value)
	{
		// Zero is accepted; only negative values are rejected.
		if (value < 0.0)
			throw new IllegalArgumentException("Must be a value greater than or equal to 0");

		_document.internalGetValues().setDefaultResolution(value);
	}
	
	// Converts a pixel size to document units, scaling the axis with the lower resolution up to the higher one
	public static LeadSizeD internalGetSize(int pixelWidth, int pixelHeight, int xResolution, int yResolution)
	{
		int width = pixelWidth;
		int height = pixelHeight;

		// A resolution of 0 or less counts as 96. For example, 100 x 100 pixels at 300 x 150 dpi
		// scales the height to 200, then both sides are converted at 300 dpi. Values are rounded
		// half up.
		int realXResolution = (xResolution > 0) ? xResolution : 96;
		int realYResolution = (yResolution > 0) ? yResolution : 96;

		int resolution = realXResolution;
		if (realXResolution > realYResolution)
		{
			resolution = realXResolution;
			height = (int) ((double) realXResolution / (double) realYResolution * height + 0.5);
		}
		else if (realYResolution > realXResolution)
		{
			resolution = realYResolution;
			width = (int) ((double) realYResolution / (double) realXResolution * width + 0.5);
		}

		return new LeadSizeD(LEADDocument.pixelsToDocument(resolution, width), LEADDocument.pixelsToDocument(
				resolution, height));
	}

	/**
	 * Uses the larger of the two resolutions. If it is below 1 by LeadDoubleTools.lessThan,
	 * defaultValue is used instead, so 0 and 0 give defaultValue.
	 */
	public static double internalGetResolution(double xResolution, double yResolution, double defaultValue)
	{
		double resolution;

		resolution = Math.max(xResolution, yResolution);
		if (LeadDoubleTools.lessThan(resolution, 1))
			resolution = defaultValue;

		return resolution;
	}

	/**
	 * Checks a 1-based inclusive range and returns the resolved last page number. An empty
	 * collection returns 0 without checking, and callers then do nothing. A last page of -1 means
	 * the final page, so with 5 pages, 2 and -1 give 5.
	 */
	private int checkPages(int firstPageNumber, int lastPageNumber)
	{
		int pageCount = size();
		if (pageCount == 0)
			return 0;

		if (firstPageNumber < 1 || firstPageNumber > pageCount)
			throw new ArgumentOutOfRangeException("firstPageNumber", firstPageNumber, String.format(
					"Must be a value equals to or greater than 1 and equals to or less than %d", pageCount));

		if (lastPageNumber == -1)
			lastPageNumber = pageCount;

		if (lastPageNumber < firstPageNumber || lastPageNumber > pageCount)
			throw new ArgumentOutOfRangeException("lastPageNumber", lastPageNumber, String.format(
					"Must be a value equals to or greater than %d and equals to or less than %d", firstPageNumber,
					pageCount));

		return lastPageNumber;
	}

	/**
	 * Rotates a given range of pages.
	 * 
	 * @param angle
	 *           The rotation angle.
	 * @param firstPageNumber
	 *           The first page number.
	 * @param lastPageNumber
	 *           The last page number.
	 */
	public void rotate(int angle, int firstPageNumber, int lastPageNumber)
	{
		// A return of 0 means the collection is empty, so there is nothing to rotate. Otherwise
		// each page in the range is rotated in turn.
		lastPageNumber = this.checkPages(firstPageNumber, lastPageNumber);
		if (lastPageNumber == 0)
			return;

		for (int pageNumber = firstPageNumber; pageNumber <= lastPageNumber; pageNumber++)
		{
			DocumentPage page = this.get(pageNumber - 1);
			page.rotate(angle);
		}
	}

	/**
	 * Flips a given range of pages.
	 * 
	 * @param firstPageNumber
	 *           The first page number.
	 * @param lastPageNumber
	 *           The last page number.
	 */
	public void flip(int firstPageNumber, int lastPageNumber)
	{
		lastPageNumber = this.checkPages(firstPageNumber, lastPageNumber);
		if (lastPageNumber == 0)
			return;

		for (int pageNumber = firstPageNumber; pageNumber <= lastPageNumber; pageNumber++)
		{
			DocumentPage page = this.get(pageNumber - 1);
			page.flip();
		}
	}

	/**
	 * Reverses a given range of pages.
	 * 
	 * @param firstPageNumber
	 *           The first page number.
	 * @param lastPageNumber
	 *           The last page number.
	 */
	public void reverse(int firstPageNumber, int lastPageNumber)
	{
		lastPageNumber = this.checkPages(firstPageNumber, lastPageNumber);
		if (lastPageNumber == 0)
			return;

		for (int pageNumber = firstPageNumber; pageNumber <= lastPageNumber; pageNumber++)
		{
			DocumentPage page = this.get(pageNumber - 1);
			page.reverse();
		}
	}

	/**
	 * Sets the view perspective for a given range of pages.
	 * 
	 * @param viewPerspective
	 *           The view perspective to set.
	 * @param firstPageNumber
	 *           The first page number.
	 * @param lastPageNumber
	 *           The last page number.
	 */
	public void setViewPerspective(RasterViewPerspective viewPerspective, int firstPageNumber, int lastPageNumber)
	{
		lastPageNumber = this.checkPages(firstPageNumber, lastPageNumber);
		if (lastPageNumber == 0)
			return;

		for (int pageNumber = firstPageNumber; pageNumber <= lastPageNumber; pageNumber++)
		{
			DocumentPage page = this.get(pageNumber - 1);
			page.setViewPerspective(viewPerspective);
		}
	}

}
