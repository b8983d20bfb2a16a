/*
 * Lists the three window modes, each tied to the string saved in options, and maps a saved string
 * back to its mode.
 */
package dot;

import dalrovel.annotations.NotNull;

public enum WindowMode {
    Windowed("windowed"),
    Fullscreen("fullscreen"),
    Borderless("borderless");

    public final
    @NotNull String value;

    WindowMode(@NotNull String value) {
        this.value = value;
    }

    /**
     * Exact, case-sensitive match; null or unknown strings give Windowed.
     */
    public static @NotNull WindowMode getByValue(String value) {
        for (var mode : WindowMode.values()) {
            if (mode.value.equals(value)) {
                return mode;
            }
        }

        return Windowed;
    }
}
