/*
 * Callback that applies a tile effect from an origin position to the selected targets with
 * parameters.
 */
package dot.interaction.tileeffect;

import dot.GameContextService;
import dot.gui.tileselection.SelectionTargets;

import dalrovel.Params;
import dalrovel.map.MapPosition;

public interface TileEffectCommand {

    void execute(GameContextService gcs, MapPosition origin, SelectionTargets selectionTargets, Params params);
}
