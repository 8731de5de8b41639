// Replacement for the outside imaging kernel's LeadCollection: a list whose changes all go through protected hooks
// that subclasses override (add -> insertItem, remove -> removeItem, set -> setItem, move -> moveItem, clear -> clearItems).
package belvira;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LeadCollection<T> implements Iterable<T> {
	private final List<T> _items = new ArrayList<T>();

	public int size() {
		return _items.size();
	}

	public T get(int index) {
		return _items.get(index);
	}

	public int indexOf(T item) {
		return _items.indexOf(item);
	}

	public boolean contains(T item) {
		return _items.contains(item);
	}

	public void add(T item) {
		insertItem(size(), item);
	}

	public void insert(int index, T item) {
		insertItem(index, item);
	}

	public boolean remove(T item) {
		int index = indexOf(item);
		if (index == -1) {
			return false;
		}
		removeItem(index);
		return true;
	}

	public void removeAt(int index) {
		removeItem(index);
	}

	public void set(int index, T item) {
		setItem(index, item);
	}

	public void move(int oldIndex, int newIndex) {
		moveItem(oldIndex, newIndex);
	}

	public void clear() {
		clearItems();
	}

	@SuppressWarnings("unchecked")
	public <A> A[] toArray(A[] array) {
		return _items.toArray(array.length >= size() ? array : (A[])Array.newInstance(array.getClass().getComponentType(), size()));
	}

	@Override
	public Iterator<T> iterator() {
		return new ArrayList<T>(_items).iterator();
	}

	protected void insertItem(int index, T item) {
		_items.add(index, item);
	}

	protected void removeItem(int index) {
		_items.remove(index);
	}

	protected void setItem(int index, T item) {
		_items.set(index, item);
	}

	protected void moveItem(int oldIndex, int newIndex) {
		T item = _items.remove(oldIndex);
		_items.add(newIndex, item);
	}

	protected void clearItems() {
		_items.clear();
	}
}
