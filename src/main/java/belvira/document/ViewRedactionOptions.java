package belvira.document;

/**
 * The redaction options applied when the document is viewed (page images, thumbnails, SVG, text and annotations).
 */
public class ViewRedactionOptions extends AnnotationsRedactionOptions {
	private static final long serialVersionUID = 1L;

	public ViewRedactionOptions() {
	}

	@Override
	public ViewRedactionOptions clone() {
		ViewRedactionOptions cloneOptions = new ViewRedactionOptions();
		cloneOptions.setMode(this.getMode());
		cloneOptions.setReplaceCharacter(this.getReplaceCharacter());
		cloneOptions.setIntersectionPercentage(this.getIntersectionPercentage());
		return cloneOptions;
	}
}
