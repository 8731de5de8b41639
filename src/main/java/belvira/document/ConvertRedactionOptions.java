/*
 * Holds the redaction settings used when the document is converted; clone copies the mode, replace
 * character and intersection percentage into a new instance of this type rather than of the parent
 * type.
 */
package belvira.document;

/**
 * The redaction options applied when the document is converted.
 */
public class ConvertRedactionOptions extends AnnotationsRedactionOptions {
	private static final long serialVersionUID = 1L;

	public ConvertRedactionOptions() {
	}

	@Override
	public ConvertRedactionOptions clone() {
		ConvertRedactionOptions cloneOptions = new ConvertRedactionOptions();
		cloneOptions.setMode(this.getMode());
		cloneOptions.setReplaceCharacter(this.getReplaceCharacter());
		cloneOptions.setIntersectionPercentage(this.getIntersectionPercentage());
		return cloneOptions;
	}
}
