/*
 * Callback that DocumentFormField calls with an event whenever a field value changes.
 */
package belvira.document;

import belvira.LeadEvent;

public interface DocumentFormFieldValueChangedListener
{
	void onValueChanged(LeadEvent event);
}
