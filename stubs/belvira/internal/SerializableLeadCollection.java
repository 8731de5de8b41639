// Replacement for the outside imaging kernel's SerializableLeadCollection: a serialisable java.util.List that tells its
// listeners of each change.
package belvira.internal;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import belvira.LeadCollectionEventListener;
import belvira.NotifyLeadCollectionChangedAction;
import belvira.NotifyLeadCollectionChangedEvent;

public class SerializableLeadCollection<T> extends AbstractList<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ArrayList<T> _items = new ArrayList<T>();
	private transient List<LeadCollectionEventListener<T>> _listeners;

	public SerializableLeadCollection() {
	}

	public void addCollectionChangedListener(LeadCollectionEventListener<T> listener) {
		if (_listeners == null) {
			_listeners = new ArrayList<LeadCollectionEventListener<T>>();
		}
		_listeners.add(listener);
	}

	public void removeCollectionChangedListener(LeadCollectionEventListener<T> listener) {
		if (_listeners != null) {
			_listeners.remove(listener);
		}
	}

	private void fire(NotifyLeadCollectionChangedAction action, T oldItem, T newItem) {
		if (_listeners == null) {
			return;
		}
		List<T> oldItems = oldItem != null ? Collections.singletonList(oldItem) : null;
		List<T> newItems = newItem != null ? Collections.singletonList(newItem) : null;
		NotifyLeadCollectionChangedEvent<T> e = new NotifyLeadCollectionChangedEvent<T>(this, action, oldItems, newItems);
		for (LeadCollectionEventListener<T> listener : new ArrayList<LeadCollectionEventListener<T>>(_listeners)) {
			listener.onCollectionChanged(e);
		}
	}

	@Override
	public T get(int index) {
		return _items.get(index);
	}

	@Override
	public int size() {
		return _items.size();
	}

	@Override
	public void add(int index, T element) {
		_items.add(index, element);
		modCount++;
		fire(NotifyLeadCollectionChangedAction.ADD, null, element);
	}

	@Override
	public T set(int index, T element) {
		T old = _items.set(index, element);
		fire(NotifyLeadCollectionChangedAction.REPLACE, old, element);
		return old;
	}

	@Override
	public T remove(int index) {
		T old = _items.remove(index);
		modCount++;
		fire(NotifyLeadCollectionChangedAction.REMOVE, old, null);
		return old;
	}
}
