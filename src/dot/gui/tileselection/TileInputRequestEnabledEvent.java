/*
 * Fired when a tile selection session starts.
 */
package dot.gui.tileselection;

public class TileInputRequestEnabledEvent {
}
