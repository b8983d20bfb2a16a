/*
 * Fired when a tile selection session ends or is dropped.
 */
package dot.gui.tileselection;

public class TileInputRequestClearedEvent {
}
