/*
 * Lists page layouts for a document view, from single to horizontal, each tied to an int code from
 * 0 to 3 that forValue maps back.
 */
package belvira.document;

public enum DocumentViewLayout {
    SINGLE(0),
    VERTICAL(1),
    DOUBLE(2),
    HORIZONTAL(3);

    private int intValue;
    private static java.util.HashMap<Integer, DocumentViewLayout> mappings;

    private static java.util.HashMap<Integer, DocumentViewLayout> getMappings() {
        if (mappings == null) {
            synchronized (DocumentViewLayout.class) {
                if (mappings == null) {
                    mappings = new java.util.HashMap<Integer, DocumentViewLayout>();
                }
            }
        }
        return mappings;
    }

    private DocumentViewLayout(int value) {
        intValue = value;
        // Registration happens in the constructor, so a code is found only after the enum class
        // has initialized.
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    public static DocumentViewLayout forValue(int value) {
        return getMappings().get(value);
    }
}
