/*
 * Kinds of door: normal or boarded up.
 */
package dot.engine.component;

public enum DoorType {
    Normal,
    BoardedUp
}
