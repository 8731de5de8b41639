// Replacement for the outside annotations engine's AnnFormat: the formats AnnCodecs writes (its own XML).
package belvira.annotations.engine;

public enum AnnFormat {
	ANNOTATIONS
}
