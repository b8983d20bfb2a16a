/*
 * Builds a CrossMapAlgorithm from Params under the name "Cross": it reads one central room
 * reference, a room list and a cluster-room list for each of the left, right, up and down arms,
 * and four flags. create copies each parameter straight into the matching public field.
 */
package modules.core.mapalgorithms.cross;

import dot.GameContextService;
import dot.data.mapalgorithms.MapAlgorithm;
import dot.data.mapalgorithms.MapAlgorithmFactory;
import dot.loading.loaders.LoadUtil;

import dalrovel.Params;

public class Cross extends MapAlgorithmFactory {

    public Cross() {
        super("Cross");
    }

    @Override
    public MapAlgorithm create(GameContextService service, Params params) {
        CrossMapAlgorithm cross = new CrossMapAlgorithm();
        // The central room reads with an empty-string default, while every arm list reads with a
        // null default.
        cross.crossCentralRoom = LoadUtil.readRoomReference(params.getStr("crossCentralRoom", ""));
        cross.crossLeftRooms = LoadUtil.readRoomReferences(params.getStr("crossLeftRooms", null));
        cross.crossLeftClusterRooms = LoadUtil.readRoomReferences(params.getStr("crossLeftClusterRooms", null));
        cross.crossRightRooms = LoadUtil.readRoomReferences(params.getStr("crossRightRooms", null));
        cross.crossRightClusterRooms = LoadUtil.readRoomReferences(params.getStr("crossRightClusterRooms", null));
        cross.crossUpRooms = LoadUtil.readRoomReferences(params.getStr("crossUpRooms", null));
        cross.crossUpClusterRooms = LoadUtil.readRoomReferences(params.getStr("crossUpClusterRooms", null));
        cross.crossDownRooms = LoadUtil.readRoomReferences(params.getStr("crossDownRooms", null));
        cross.crossDownClusterRooms = LoadUtil.readRoomReferences(params.getStr("crossDownClusterRooms", null));
        // Defaults: missing stairs are added, walls and doors are kept, and arms stay in their
        // given directions.
        cross.addStairs = params.getBoolean("addStairs", true);
        cross.noWall = params.getBoolean("noWall", false);
        cross.noDoors = params.getBoolean("noDoors", false);
        cross.shuffleRooms = params.getBoolean("shuffleRooms", false);
        return cross;
    }
}
