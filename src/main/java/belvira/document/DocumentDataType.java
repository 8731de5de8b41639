package belvira.document;

import java.util.HashMap;

/** Specifies the type of data that holds a document - transient, cached, or virtual.        
**/
public enum DocumentDataType {
	/** Specifies the document is transient.        
	**/
	TRANSIENT(0),
	/** Specifies the document is cached.        
	**/
	CACHED(1),
	/** Specifies the document is virtual.        
	**/
	VIRTUAL(2);
	private int intValue;
	private static HashMap<Integer, DocumentDataType> mappings;
	/**
	 * Created lazily because enum constants are constructed before the other static initializers
	 * run. A map initialized at its declaration would still be null when the constructors call
	 * put.
	 */
	private static HashMap<Integer, DocumentDataType> getMappings() {
		if (mappings == null) {
			synchronized (DocumentDataType.class) {
				if (mappings == null) {
					mappings = new HashMap<Integer, DocumentDataType>();
				}
			}
		}
		return mappings;
	}
	
	private DocumentDataType(int value) {
		intValue = value;
		getMappings().put(value, this);
	}
	
	public int getValue() {
		return intValue;
	}
	
	/**
	 * Returns null for a value that matches no constant.
	 */
	public static DocumentDataType forValue(int value) {
		return getMappings().get(value);
	}
}
