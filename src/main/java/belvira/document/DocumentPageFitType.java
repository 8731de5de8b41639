package belvira.document;

import java.util.HashMap;

/**
 *  Specifies the fit type of a document's page.
 * 
 * 
 * 
*/
public enum DocumentPageFitType
{
	/**
	 *  The page will not fit.
	 * 
	*/
	NONE(0),

	/**
	 *  Fit the page so it is completely visible in the viewer (dependent on the viewer's size mode).
	 * 
	*/
	FIT(1),

	/**
	 *  Fit the page so it is completely visible in the viewer regardless of the viewer's size mode.
	 * 
	*/
	FIT_ALWAYS(2),

	/**
	 *  Fit the page width to the viewer width.
	 * 
	*/
	FIT_WIDTH(3),

	/**
	 *  Fit the page height to the viewer height.
	 * 
	*/
	FIT_HEIGHT(4),

	;

    private int intValue;
    /**
     * Filled by the constructors through getMappings before static initializers run. Giving this
     * field an initializer would discard the entries.
     */
    private static HashMap<Integer, DocumentPageFitType> mappings;

    private static HashMap<Integer, DocumentPageFitType> getMappings()
    {
        if (mappings == null)
        {
            synchronized (DocumentPageFitType.class)
            {
                if (mappings == null)
                {
                    mappings = new HashMap<Integer, DocumentPageFitType>();
                }
            }
        }
        return mappings;
    }

    DocumentPageFitType(int value)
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
   public static DocumentPageFitType forValue(int value)  { return getMappings().get(value); }
}
