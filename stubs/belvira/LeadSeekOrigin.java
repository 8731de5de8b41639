// Replacement for the outside imaging kernel's LeadSeekOrigin: where a seek starts from.
package belvira;

public enum LeadSeekOrigin {
	BEGIN, CURRENT, END
}
