/*
 * Lists the user modes for annotations in a document view, each with a fixed int code. forValue
 * looks the code up in a map the constants fill as they are built.
 */
package belvira.document;

public enum DocumentViewAnnotationsUserMode {
    DESIGN(0), RUN(1),
    RENDER(2);

    private int intValue;
    private static java.util.HashMap<Integer, DocumentViewAnnotationsUserMode> mappings;

    private static java.util.HashMap<Integer, DocumentViewAnnotationsUserMode> getMappings() {
        if (mappings == null) {
            synchronized (DocumentViewAnnotationsUserMode.class) {
                if (mappings == null) {
                    mappings = new java.util.HashMap<Integer, DocumentViewAnnotationsUserMode>();
                }
            }
        }
        return mappings;
    }

    private DocumentViewAnnotationsUserMode(int value) {
        intValue = value;
        // Runs once per constant, so the map ends up holding exactly the three codes 0, 1 and 2.
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    public static DocumentViewAnnotationsUserMode forValue(int value) {
        return getMappings().get(value);
    }
}
