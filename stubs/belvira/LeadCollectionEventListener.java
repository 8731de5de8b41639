// Replacement for the outside imaging kernel's LeadCollectionEventListener: told of each change of a collection.
package belvira;

public interface LeadCollectionEventListener<T> {
	void onCollectionChanged(NotifyLeadCollectionChangedEvent<T> e);
}
