/*
 * Keeps the documents that belong to an owning LEADDocument and reports each insert or removal
 * back to it through documentsAddedRemoved. Changes are accepted only inside a beginAdd/endAdd
 * bracket, which tryAdd and tryRemove open and close.
 */
package belvira.document;

import belvira.LeadCollection;

public class DocumentDocuments extends LeadCollection<LEADDocument>
{
	private transient LEADDocument _document;

	DocumentDocuments()
	{
		
	}

	DocumentDocuments(LEADDocument document)
	{
		_document = document;
	}

	public LEADDocument getDocument()
	{
		return _document;
	}

	/**
	 * Nesting depth of beginAdd calls. insertItem and removeItem reject any change while it is
	 * zero, so outside callers cannot alter the list.
	 */
	private transient int _internalAddCount = 0;

	void beginAdd()
	{
		_internalAddCount++;
	}

	void endAdd()
	{
		assert _internalAddCount > 0;

		_internalAddCount--;
	}

	@Override
	protected void insertItem(int index, LEADDocument element)
	{
		if (_internalAddCount == 0)
			throw new IllegalStateException("This operation is not supported");

		if (element == null)
			throw new IllegalArgumentException("Document cannot be null");

		super.insertItem(index, element);
		_document.documentsAddedRemoved(element, true);
	}

	@Override
	protected void removeItem(int index)
	{
		if (_internalAddCount == 0)
			throw new IllegalStateException("This operation is not supported");

		LEADDocument element = get(index);
		super.removeItem(index);
		_document.documentsAddedRemoved(element, false);
	}

	@Override
	protected void moveItem(int oldIndex, int newIndex)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	protected void setItem(int index, LEADDocument item)
	{
		throw new UnsupportedOperationException();
	}

	void tryAdd(LEADDocument document)
	{
		assert document != null;

		beginAdd();

		try
		{
			// Matches by identity, so an equal but distinct document is still added. An early
			// return still reaches the finally block and endAdd.
			for (LEADDocument element : this)
			{
				if (element == document)
					return;
			}

			add(document);
		}
		finally
		{
			endAdd();
		}
	}

	void tryRemove(LEADDocument document)
	{
		assert document != null;

		int documentPageCount = 0;
		int pageCount = getDocument().getPages().size();
		for (int i = 0; i < pageCount; i++) {
			if (documentPageCount >= 2)
				break;

			if (getDocument().getPages().get(i).getDocument() == document)
				documentPageCount++;
		}

		// Removes the document only when exactly one owner page refers to it. The scan stops
		// counting at two, and zero matches leave the list unchanged.
		if (documentPageCount == 1) {
			beginAdd();

			try {
				remove(document);
			}
			finally {
				endAdd();
			}
		}
	}
}
