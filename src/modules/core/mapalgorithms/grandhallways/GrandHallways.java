/*
 * Builds a GrandHallwaysMapAlgorithm from a Params set and copies each setting onto the
 * algorithm's public fields. The optional string keys are resolved through the room selection
 * bank, the room weight list bank or LoadUtil, but only when they are present. The numeric and
 * boolean keys fall back to fixed defaults. The object returned is fully configured and ready for
 * generate.
 */
package modules.core.mapalgorithms.grandhallways;

import dot.GameContextService;
import dot.data.dungeonRoomPlacements.RoomWeightListBank;
import dot.data.dungeonRoomSelection.RoomSelectionBank;
import dot.data.mapalgorithms.MapAlgorithm;
import dot.data.mapalgorithms.MapAlgorithmFactory;
import dot.loading.loaders.LoadUtil;

import dalrovel.Params;

public class GrandHallways extends MapAlgorithmFactory {

    public GrandHallways() {
        super("GrandHallways");
    }

    @Override
    public MapAlgorithm create(GameContextService service, Params params) {
        GrandHallwaysMapAlgorithm mapAlgorithm = new GrandHallwaysMapAlgorithm();

        // Take room selection as input.
        String roomSelection = params.getStr("roomSelection", null);
        // When the key is absent, roomSelection stays null and generate adds no selection drop.
        if (roomSelection != null) {
            mapAlgorithm.roomSelection = RoomSelectionBank.instance.get(roomSelection);
        }

        // Take required map rooms as input
        String rooms = params.getStr("rooms", null);
        // When the key is absent, the algorithm keeps the empty list its constructor made, so no
        // required rooms are placed.
        if (rooms != null) {
            mapAlgorithm.rooms = LoadUtil.readRoomReferences(rooms);
        }

        // RoomWeightList
        String roomWeightParam = params.getStr("roomWeightList", null);
        if (roomWeightParam != null) {
            mapAlgorithm.roomWeights = RoomWeightListBank.instance.get(roomWeightParam);
        }

        // width and height set the size of the centred area that holds the grand hallways.
        // hallwaySize is handed to both connector builders. maxRooms caps the room grower.
        mapAlgorithm.hallwayGridSize = params.getInt("hallwayGridSize", 60);
        mapAlgorithm.hallwaySize = params.getInt("hallwaySize", 6);
        mapAlgorithm.width = params.getInt("width", 100);
        mapAlgorithm.height = params.getInt("height", 100);
        mapAlgorithm.maxRooms = params.getInt("maxRooms", 50);
        mapAlgorithm.addDoors = params.getBoolean("addDoors", true);
        mapAlgorithm.addDownStairs = params.getBoolean("addDownStairs", true);
        mapAlgorithm.connectivity = params.getDouble("connectivity", 0.1);

        // Both fractions go to RoomGrower unchanged, with no range check here.
        mapAlgorithm.smallRoomPercentage = params.getDouble("smallRoomPercentage", 0.5);
        mapAlgorithm.largeRoomPercentage = params.getDouble("largeRoomPercentage", 0.0);

        return mapAlgorithm;
    }
}
