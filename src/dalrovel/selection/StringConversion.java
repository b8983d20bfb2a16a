package dalrovel.selection;

// Converts a string into T
// If the string can't be converted return null
public interface StringConversion<T> {
    /**
     * Receives trimmed, lower-cased text from the parser. Returning null drops the item.
     */
    T convert(String string);
}
