package belvira.document;

import java.util.HashMap;

public enum DocumentFontStyles
{
	/**
	* Specifies a normal font style.
	*/
	NORMAL(0),

	/**
	* Specifies a bold font style.
	*/
	BOLD(1),

	/**
	* Specifies an italic font style.
	*/
	ITALIC(2),

	/**
	* Specifies an underline font style.
	*/
	UNDERLINE(4);

	private int intValue;
	/**
	 * Has no initializer, so the entries the constructors put here during class setup are not
	 * overwritten afterwards.
	 */
	private static HashMap<Integer, DocumentFontStyles> mappings;
	private static HashMap<Integer, DocumentFontStyles> getMappings()
	{
		if (mappings == null)
		{
			synchronized (DocumentFontStyles.class) 
			{
				if (mappings == null) 
				{
					mappings = new HashMap<Integer, DocumentFontStyles>();
				}
			}
		}
		return mappings;
	}
	
	private DocumentFontStyles(int value)
	{
		intValue = value;
		getMappings().put(Integer.valueOf(value), this);
	}

	public int getValue()
	{
		return this.intValue;
	}

	/**
	 * Matches a single value exactly; a combined value such as 3 (BOLD | ITALIC) is not a key and
	 * gives null.
	 */
	public static DocumentFontStyles forValue(int value)
	{
		return getMappings().get(value);
	}
}
