/*
 * Declares no state of its own, only two descriptor classes for nested fields. Each descriptor
 * keeps, in a final field set once by its constructor, the class of the map values or array
 * elements it describes.
 */
package messages;

/**
 * Base of the tagged message models in app/store, with the field kinds that hold other
 * messages.
 */
public class Message {

    /**
     * A map field whose values are messages of the given class.
     */
    public static class MapField<T> {
        public final Class<T> type;

        public MapField(Class<T> type) {
            this.type = type;
        }
    }

    /**
     * An array field whose elements are messages of the given class.
     */
    public static class ArrayField<T> {
        public final Class<T> type;

        public ArrayField(Class<T> type) {
            this.type = type;
        }
    }
}
