package belvira.document;

import java.util.HashMap;

/**
 * Attachments can be either loaded as attachments or loaded as visual pages. 
 * This enum specifies how attachments are loaded, if attachments are being loaded at all.
 * 
*/
public enum DocumentLoadAttachmentsMode
{
   /**
    * Do not load attachments, if any.
    * 
   */
   NONE(0),

   /**
    * Load attachments into the attachments collection.
    * 
    * @see  belvira.document.DocumentAttachments
    * 
   */
   AS_ATTACHMENTS(1),

	;

    private int intValue;
    /**
     * The map is created on first use because the enum constructors run before any static field
     * initializer would, and they need it. This field must never get an initializer, or it would
     * replace the filled map.
     */
    private static HashMap<Integer, DocumentLoadAttachmentsMode> mappings;

    private static HashMap<Integer, DocumentLoadAttachmentsMode> getMappings()
    {
        if (mappings == null)
        {
            synchronized (DocumentLoadAttachmentsMode.class)
            {
                if (mappings == null)
                {
                    mappings = new HashMap<Integer, DocumentLoadAttachmentsMode>();
                }
            }
        }
        return mappings;
    }

    DocumentLoadAttachmentsMode(int value)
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
   public static DocumentLoadAttachmentsMode forValue(int value)  { return getMappings().get(value); }
}
