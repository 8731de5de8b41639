// Replacement for the outside imaging kernel's NotifyLeadCollectionChangedEvent: a change of a collection with its old and new items.
package belvira;

import java.util.ArrayList;
import java.util.List;

public class NotifyLeadCollectionChangedEvent<T> extends LeadEvent {
	private static final long serialVersionUID = 1L;

	private final NotifyLeadCollectionChangedAction _action;
	private final List<T> _oldItems;
	private final List<T> _newItems;

	public NotifyLeadCollectionChangedEvent(Object source, NotifyLeadCollectionChangedAction action, List<T> oldItems, List<T> newItems) {
		super(source);
		_action = action;
		_oldItems = oldItems != null ? oldItems : new ArrayList<T>();
		_newItems = newItems != null ? newItems : new ArrayList<T>();
	}

	public NotifyLeadCollectionChangedAction getAction() {
		return _action;
	}

	public List<T> getOldItems() {
		return _oldItems;
	}

	public List<T> getNewItems() {
		return _newItems;
	}
}
