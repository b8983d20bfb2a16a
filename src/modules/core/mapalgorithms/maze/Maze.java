/*
 * Creates a MazeMapAlgorithm, looking up an optional room selection by name and reading addStairs
 * (default true), mazeScale (default 2) and extraConnections (default 0.05).
 */
package modules.core.mapalgorithms.maze;

import dot.GameContextService;
import dot.data.dungeonRoomSelection.RoomSelectionBank;
import dot.data.mapalgorithms.MapAlgorithm;
import dot.data.mapalgorithms.MapAlgorithmFactory;

import dalrovel.Params;

public class Maze extends MapAlgorithmFactory {
  public Maze() {
    super("Maze");
  }

  @Override
  public MapAlgorithm create(GameContextService service, Params params) {
    MazeMapAlgorithm mapAlgorithm = new MazeMapAlgorithm();
    String roomSelection = params.getStr("roomSelection", null);
    if (roomSelection != null) {
      mapAlgorithm.roomSelection = RoomSelectionBank.instance.get(roomSelection);
    }
    mapAlgorithm.addStairs = params.getBoolean("addStairs", true);
    mapAlgorithm.mazeScale = params.getInt("mazeScale", 2);
    // Passed on unchanged to MazeGenerator.extraConnectionsPercentage.
    mapAlgorithm.extraConnections = params.getDouble("extraConnections", 0.05);
    return mapAlgorithm;
  }
}
