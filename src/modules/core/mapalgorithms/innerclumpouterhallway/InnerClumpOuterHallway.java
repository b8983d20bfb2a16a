/*
 * Builds an InnerClumpOuterHallwayMapAlgorithm from named params: each room selection name is
 * looked up in RoomSelectionBank, and addStairs (default true), minimumInnerRooms (default 12) and
 * noDoors (default false) are copied onto the algorithm's public fields before it is returned.
 */
package modules.core.mapalgorithms.innerclumpouterhallway;

import dot.GameContextService;
import dot.data.dungeonRoomSelection.RoomSelectionBank;
import dot.data.mapalgorithms.MapAlgorithm;
import dot.data.mapalgorithms.MapAlgorithmFactory;

import dalrovel.Params;

public class InnerClumpOuterHallway extends MapAlgorithmFactory {
  public InnerClumpOuterHallway() {
    super("InnerClumpOuterHallway");
  }

  @Override
  public MapAlgorithm create(GameContextService service, Params params) {
    InnerClumpOuterHallwayMapAlgorithm mapAlgorithm = new InnerClumpOuterHallwayMapAlgorithm();
    // A missing key leaves the selection field null, so getInnerRooms skips the selection drop and
    // the inner clump is made only of filler rooms up to minimumInnerRooms.
    String outerRoomSelection = params.getStr("outerRoomSelection", null);
    if (outerRoomSelection != null) {
      mapAlgorithm.outerRoomSelection = RoomSelectionBank.instance.get(outerRoomSelection);
    }
    String innerRoomSelection = params.getStr("innerRoomSelection", null);
    if (innerRoomSelection != null) {
      mapAlgorithm.innerRoomSelection = RoomSelectionBank.instance.get(innerRoomSelection);
    }
    mapAlgorithm.addStairs = params.getBoolean("addStairs", true);
    mapAlgorithm.minimumInnerRooms = params.getInt("minimumInnerRooms", 12);
    mapAlgorithm.noDoors = params.getBoolean("noDoors", false);
    return mapAlgorithm;
  }
}
