package belvira.document;

import java.util.HashMap;

/**
 * Specifies how form fields are loaded.
 * 
*/
public enum DocumentLoadFormFieldsMode
{
   /**
    *  Form field annotations are loaded in view mode. When a form field is in view mode, the user cannot interact with the
    * widget annotation associated with that form field.
    * 
   */
   VIEW(0),

   /**
    *  Form field annotations are loaded in interactive mode. When a form field is in interactive mode, the user can interact
    * with the widget annotation associated with that form field.
    * 
   */
   INTERACTIVE(1),

	;

    private int intValue;
    /**
     * Filled by the constructors through getMappings; a static initializer here would run after
     * them and wipe the entries they put.
     */
    private static HashMap<Integer, DocumentLoadFormFieldsMode> mappings;

    private static HashMap<Integer, DocumentLoadFormFieldsMode> getMappings()
    {
        if (mappings == null)
        {
            synchronized (DocumentLoadFormFieldsMode.class)
            {
                if (mappings == null)
                {
                    mappings = new HashMap<Integer, DocumentLoadFormFieldsMode>();
                }
            }
        }
        return mappings;
    }

    DocumentLoadFormFieldsMode(int value)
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
   public static DocumentLoadFormFieldsMode forValue(int value)  { return getMappings().get(value); }
}
