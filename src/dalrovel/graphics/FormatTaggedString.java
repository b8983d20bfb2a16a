package dalrovel.graphics;

import dalrovel.IToString;

/**
 * String wrapper to ensure that strings are interpreted for formatting.
 */
public class FormatTaggedString implements IToString {
    /**
     * The text is kept as given. Tags are only interpreted when it goes through
     * ColoredStringLine.of.
     */
    public final String string;

    @Override
    public String toString() {
        return string;
    }

    /**
     * @param string The string to wrap.
     */
    public FormatTaggedString(String string) {
        this.string = string;
    }
}
