/*
 * Names three ways to handle text too long for its space: none, truncation, or growing the
 * container.
 */
package dot.gui;

public enum OverflowTextStrategy {
    None,
    Truncate,
    ExpandContainer;
}
