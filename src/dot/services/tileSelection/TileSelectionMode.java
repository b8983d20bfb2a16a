/*
 * Names the two strategies selectWalkableTile can use: a full scanning search or a cheap random
 * scatter.
 */
package dot.services.tileSelection;

public enum TileSelectionMode {
    Thorough,
    Fast;
}
