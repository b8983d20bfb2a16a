/*
 * Builds a FenceLinesMapAlgorithm under the factory key "FenceLines", reading a room selection
 * name, resolved through RoomSelectionBank when present, and the addStairs and noDoors flags,
 * which default to true and false.
 */
package modules.core.mapalgorithms.fencelines;

import dot.GameContextService;
import dot.data.dungeonRoomSelection.RoomSelectionBank;
import dot.data.mapalgorithms.MapAlgorithm;
import dot.data.mapalgorithms.MapAlgorithmFactory;

import dalrovel.Params;

public class FenceLines extends MapAlgorithmFactory {
    public FenceLines() {
        super("FenceLines");
    }

    @Override
    public MapAlgorithm create(GameContextService service, Params params) {
        var mapAlgorithm = new FenceLinesMapAlgorithm();
        var roomSelection = params.getStr("roomSelection", null);
        // Without this key, the algorithm substitutes an empty selection at generation time and
        // logs a warning.
        if (roomSelection != null) {
            mapAlgorithm.roomSelection = RoomSelectionBank.instance.get(roomSelection);
        }
        mapAlgorithm.addStairs = params.getBoolean("addStairs", true);
        mapAlgorithm.noDoors = params.getBoolean("noDoors", false);
        return mapAlgorithm;
    }
}
