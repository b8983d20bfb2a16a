/*
 * Builds an ExactMapAlgorithm from named parameters under the factory key "Exact". A room
 * selection name is resolved through RoomSelectionBank and a room list string is parsed by
 * LoadUtil, each only when given; every other setting falls back to a default when its key is
 * absent.
 */
package modules.core.mapalgorithms.exact;

import dot.GameContextService;
import dot.data.dungeonRoomSelection.RoomSelectionBank;
import dot.data.mapalgorithms.MapAlgorithm;
import dot.data.mapalgorithms.MapAlgorithmFactory;
import dot.loading.loaders.LoadUtil;

import dalrovel.Params;

public class Exact extends MapAlgorithmFactory {
    public Exact() {
        super("Exact");
    }

    @Override
    public MapAlgorithm create(GameContextService service, Params params) {
        var mapAlgorithm = new ExactMapAlgorithm();
        var roomSelection = params.getStr("roomSelection", null);
        if (roomSelection != null) {
            mapAlgorithm.roomSelection = RoomSelectionBank.instance.get(roomSelection);
        }
        var rooms = params.getStr("rooms", null);
        // When this key is omitted, the list created by the algorithm's constructor stays empty.
        if (rooms != null) {
            mapAlgorithm.rooms = LoadUtil.readRoomReferences(rooms);
        }

        mapAlgorithm.modifier = params.getStr("modifier", "");
        mapAlgorithm.addStairs = params.getBoolean("addStairs", true);
        mapAlgorithm.noWall = params.getBoolean("noWall", false);
        mapAlgorithm.noDoors = params.getBoolean("noDoors", false);
        mapAlgorithm.noOuterWall = params.getBoolean("noOuterWall", false);
        mapAlgorithm.connectivity = params.getDouble("connectivity", 1.0);
        // The default of 0 leaves stair separation switched off in the algorithm.
        mapAlgorithm.minimumStairPathDistance = params.getInt("minimumStairPathDistance", 0);
        return mapAlgorithm;
    }
}
