/*
 * Generates a cross-shaped floor inside a map area. generate optionally shuffles which arm gets
 * which room lists, marks the whole area as wall, turns the configured references into MapRooms,
 * and adds stairs and quest rooms at random spots. It then lets CrossRoomPlacer position them and
 * passes every room to MapGenUtil.buildDungeonFinalStep. The rooms must exist before the stairs
 * check, and all additions must come before placement, so the call order in generate is needed.
 */
package modules.core.mapalgorithms.cross;

import dot.data.mapalgorithms.MapAlgorithm;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.floorlayout.placers.CrossRoomPlacer;
import dot.mapgen3.floorlayout.placers.CrossRoomPlacerRooms;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.rooms.dungeon.RoomDecoratorReference;

import dalrovel.Utils;
import dalrovel.map.MapArea;

import java.util.ArrayList;

import modules.dungeon.roomDecorators.dungeon.StairsDown_Room;
import modules.dungeon.roomDecorators.dungeon.StairsUp_Room;

public class CrossMapAlgorithm implements MapAlgorithm {

    /**
     * Drops the room spread buffer from 2 to 0 and is also passed to the final build step.
     */
    public boolean noWall;

    /**
     * Keeps one arm's rooms and cluster rooms together, so shuffling moves them as a unit and
     * never splits an arm's lists.
     */
    private static class RoomClusterPair {
        ArrayList<RoomDecoratorReference> rooms;
        ArrayList<RoomDecoratorReference> clusterRooms;
        public RoomClusterPair(ArrayList<RoomDecoratorReference> rooms, ArrayList<RoomDecoratorReference> clusterRooms) {
            this.rooms = rooms;
            this.clusterRooms = clusterRooms;
        }
    }

    /**
     * Only controls whether a missing stair room is inserted; it does not remove stairs that
     * configured rooms already have.
     */
    public boolean addStairs = true;

    public boolean noDoors;

    public RoomDecoratorReference crossCentralRoom;
    public ArrayList<RoomDecoratorReference> crossLeftRooms;
    public ArrayList<RoomDecoratorReference> crossLeftClusterRooms;
    public ArrayList<RoomDecoratorReference> crossRightRooms;
    public ArrayList<RoomDecoratorReference> crossRightClusterRooms;
    public ArrayList<RoomDecoratorReference> crossUpRooms;
    public ArrayList<RoomDecoratorReference> crossUpClusterRooms;
    public ArrayList<RoomDecoratorReference> crossDownRooms;
    public ArrayList<RoomDecoratorReference> crossDownClusterRooms;
    public boolean shuffleRooms;

    @Override
    public void generate(MapGenContext map, MapArea area) {
        // The shuffle writes back into the fields, so a second generate on the same instance
        // starts from the already shuffled order.
        if (shuffleRooms) {
            ArrayList<RoomClusterPair> roomPairs = new ArrayList<>();
            roomPairs.add(new RoomClusterPair(crossLeftRooms, crossLeftClusterRooms));
            roomPairs.add(new RoomClusterPair(crossRightRooms, crossRightClusterRooms));
            roomPairs.add(new RoomClusterPair(crossUpRooms, crossUpClusterRooms));
            roomPairs.add(new RoomClusterPair(crossDownRooms, crossDownClusterRooms));

            Utils.shuffle(roomPairs);
            crossLeftRooms = roomPairs.get(0).rooms;
            crossLeftClusterRooms = roomPairs.get(0).clusterRooms;
            crossRightRooms = roomPairs.get(1).rooms;
            crossRightClusterRooms = roomPairs.get(1).clusterRooms;
            crossUpRooms = roomPairs.get(2).rooms;
            crossUpClusterRooms = roomPairs.get(2).clusterRooms;
            crossDownRooms = roomPairs.get(3).rooms;
            crossDownClusterRooms = roomPairs.get(3).clusterRooms;
        }

        // The area starts out as wall before any room is created or placed.
        MapGenUtil.markAsWall(map, area);

        // This one buffer value goes to every room: configured ones, stairs and quest rooms.
        int spreadBuffer = 2;
        if (noWall)
            spreadBuffer = 0;
        
        CrossRoomPlacerRooms crossLayoutRooms = createRooms(spreadBuffer);

        addStairs(map, area, spreadBuffer, crossLayoutRooms);

        addQuestRooms(map, area, spreadBuffer, crossLayoutRooms);

        CrossRoomPlacer placer = new CrossRoomPlacer();
        placer.placeCrossRooms(area, crossLayoutRooms);
        // Rooms are gathered after placement, and that list feeds the final step together with the
        // noWall and noDoors flags.
        ArrayList<MapRoom> rooms = crossLayoutRooms.getAllRooms();

        MapGenUtil.buildDungeonFinalStep(map, rooms, this.noWall, false, this.noDoors);
    }

    /**
     * Each requested quest room becomes a priority-10 room sized to its decorator's preferred or
     * default size and is put in a random spot.
     */
    private void addQuestRooms(MapGenContext map, MapArea area, int spreadBuffer, CrossRoomPlacerRooms crossRoomPlacerRooms) {
        for (RoomDecorator roomDecorator : map.requestedQuestRooms) {
            MapRoom room = new MapRoom();
            room.setDecorator(roomDecorator);
            room.priority = 10;
            room.size = roomDecorator.getPreferredSizeOrDefault();
            room.spreadBuffer = spreadBuffer;
            crossRoomPlacerRooms.addRandom(room);
        }
    }

    private void addStairs(MapGenContext map, MapArea area, int spreadBuffer, CrossRoomPlacerRooms crossRoomPlacerRooms) {
        ArrayList<MapRoom> allRooms = crossRoomPlacerRooms.getAllRooms();
        if(map.requiresUpstairs) {
            // Rooms without a decorator are skipped, and any configured room offering main up
            // stairs satisfies the requirement.
            boolean hasStairs = allRooms.stream().map(x -> x.getDecorator()).filter(x -> x!=null).anyMatch(x -> x.hasMainUpStairs);
            // Example: the map requires upstairs, no decorator has them and addStairs is true, so
            // a priority-10 StairsUp_Room is added; with addStairs false nothing is added even
            // though stairs are required.
            if(!hasStairs && addStairs) {
                StairsUp_Room decorator = new StairsUp_Room();
                MapRoom room = MapUtil.createRoom(decorator, spreadBuffer, 10);
                crossRoomPlacerRooms.addRandom(room);
            }
        }
        if(map.requiresDownStairs) {
            boolean hasStairs = allRooms.stream().map(x -> x.getDecorator()).filter(x -> x!=null).anyMatch(x -> x.hasMainDownStairs);
            if(!hasStairs && addStairs) {
                StairsDown_Room decorator = new StairsDown_Room();
                MapRoom room = MapUtil.createRoom(decorator, spreadBuffer, 10);
                crossRoomPlacerRooms.addRandom(room);
            }
        }
    }

    /**
     * The central reference and all eight arm lists are turned into MapRooms with the same spread
     * buffer; rooms added later go to random spots.
     */
    private CrossRoomPlacerRooms createRooms(int spreadBuffer) {
        CrossRoomPlacerRooms crossLayoutRooms = new CrossRoomPlacerRooms();
        crossLayoutRooms.crossCentralRoom = MapUtil.createRoom(crossCentralRoom, spreadBuffer);
        crossLayoutRooms.crossLeftRooms = MapUtil.createRooms(crossLeftRooms, spreadBuffer);
        crossLayoutRooms.crossLeftClusterRooms = MapUtil.createRooms(crossLeftClusterRooms, spreadBuffer);
        crossLayoutRooms.crossRightRooms = MapUtil.createRooms(crossRightRooms, spreadBuffer);
        crossLayoutRooms.crossRightClusterRooms = MapUtil.createRooms(crossRightClusterRooms, spreadBuffer);
        crossLayoutRooms.crossUpRooms = MapUtil.createRooms(crossUpRooms, spreadBuffer);
        crossLayoutRooms.crossUpClusterRooms = MapUtil.createRooms(crossUpClusterRooms, spreadBuffer);
        crossLayoutRooms.crossDownRooms = MapUtil.createRooms(crossDownRooms, spreadBuffer);
        crossLayoutRooms.crossDownClusterRooms = MapUtil.createRooms(crossDownClusterRooms, spreadBuffer);
        return crossLayoutRooms;
    }
}
