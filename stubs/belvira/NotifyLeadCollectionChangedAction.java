// Replacement for the outside imaging kernel's NotifyLeadCollectionChangedAction: what changed in a collection.
package belvira;

public enum NotifyLeadCollectionChangedAction {
	ADD, REMOVE, REPLACE, MOVE, RESET
}
