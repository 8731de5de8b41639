// Replacement for the outside annotations engine's AnnRedactionObject: an area (its rect) to redact.
package belvira.annotations.engine;

public class AnnRedactionObject extends AnnObject {
	public AnnRedactionObject() {
	}
}
