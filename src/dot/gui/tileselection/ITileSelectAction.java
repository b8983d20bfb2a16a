/*
 * Callback run with the origin position and the selection result.
 */
package dot.gui.tileselection;

import dalrovel.map.MapPosition;

public interface ITileSelectAction {
    void execute(MapPosition target, TargetSelectionResult result);
}
