/*
 * Lists the kinds of items a document view can hold, an image or SVG, each with a fixed int code
 * that forValue maps back.
 */
package belvira.document;

public enum DocumentViewItemType {
    IMAGE(0),
    SVG(1);

    private int intValue;
    private static java.util.HashMap<Integer, DocumentViewItemType> mappings;

    private static java.util.HashMap<Integer, DocumentViewItemType> getMappings() {
        if (mappings == null) {
            synchronized (DocumentViewItemType.class) {
                if (mappings == null) {
                    mappings = new java.util.HashMap<Integer, DocumentViewItemType>();
                }
            }
        }
        return mappings;
    }

    private DocumentViewItemType(int value) {
        intValue = value;
        // Each constant adds its code to the lazily created map; codes other than 0 and 1 map to
        // null.
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    public static DocumentViewItemType forValue(int value) {
        return getMappings().get(value);
    }
}
