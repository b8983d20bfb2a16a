/*
 * Declares an empty class with no fields, methods or supertype.
 */
package dot.overworld.interactions;

public class PlayerUsesOverworldLocation {
}
