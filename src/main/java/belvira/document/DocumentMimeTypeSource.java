package belvira.document;

import java.util.HashMap;

/**
 * Identifies the source from where the mime type was determined.
 * 
 * 
 * 
*/
public enum DocumentMimeTypeSource
{
	/**
	 *  The MimeType was specified by the user.
	 * 
	*/
	USER(0),

	/**
	 *  The MimeType was determined by the cache.
	 * 
	*/
	CACHE(1),

	/**
	 *  The MimeType was determined by getting the headers from the URL. Only supported if the application is using HTTP or HTTPS URLs.
	 * 
	*/
	URL(2),

	/**
	 *  The MimeType was determined by looking at the bytes of the document data.
	 * 
	*/
	DATA(3),

	;

    private int intValue;
    /**
     * The constructors fill this lazily through getMappings, because they run before any static
     * initializer would. Adding an initializer would empty the map.
     */
    private static HashMap<Integer, DocumentMimeTypeSource> mappings;

    private static HashMap<Integer, DocumentMimeTypeSource> getMappings()
    {
        if (mappings == null)
        {
            synchronized (DocumentMimeTypeSource.class)
            {
                if (mappings == null)
                {
                    mappings = new HashMap<Integer, DocumentMimeTypeSource>();
                }
            }
        }
        return mappings;
    }

    DocumentMimeTypeSource(int value)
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
   public static DocumentMimeTypeSource forValue(int value)  { return getMappings().get(value); }
}
