/*
 * Declares an empty class with no fields or methods.
 */
package dot.mapgen3.hallways;

public class HallwayResults {
}
