package belvira.document;

import java.util.HashMap;

/**
 * Identifies the status of the mime type.  The list of allowed mime types are documents that are supported for loading.
 * 
 * 
 * 
*/
public enum DocumentMimeTypeStatus
{
	/**
	 *  The status is not specified.
	 * 
	*/
	UNSPECIFIED(0),

	/**
	 *  The mime type is allowed.
	 * 
	*/
	ALLOWED(1),

	/**
	 *  The mime type is denied.
	 * 
	*/
	DENIED(2),

	;

    private int intValue;
    /**
     * The constructors fill this through getMappings before static initializers run, so the field
     * must stay without an initializer.
     */
    private static HashMap<Integer, DocumentMimeTypeStatus> mappings;

    private static HashMap<Integer, DocumentMimeTypeStatus> getMappings()
    {
        if (mappings == null)
        {
            synchronized (DocumentMimeTypeStatus.class)
            {
                if (mappings == null)
                {
                    mappings = new HashMap<Integer, DocumentMimeTypeStatus>();
                }
            }
        }
        return mappings;
    }

    DocumentMimeTypeStatus(int value)
    {
        intValue = value;
        getMappings().put(value, this);
    }

   /**
    * Returns the integer value of this value.
   */
   public int getValue()
   {
      return intValue;
   }

   /**
    * Returns the corresponding enum from a value.
    * @param value Enum value.
    * @return Value as enum.
   */
   public static DocumentMimeTypeStatus forValue(int value)  { return getMappings().get(value); }
}
