/*
 * Carves corners out of a room's rectangular outline to make irregular shapes. execute always
 * makes one big cut at one of the two corners on the side opposite the door. When smallCuts is
 * set, it then has an 80% chance of adding a 1x1 cut at any corner. Each cut is an ICommand lambda
 * chosen with Utils.randomItem. A cut first calls addWalls to mark free tiles in a room-relative
 * corner block as Wall. It then calls removeWalls on the same block moved one tile diagonally
 * outward, which opens every Wall tile there onto the map's default floor.
 */
package dot.mapgen3;

import dot.mapgen3.events.MapGenContext;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.map.Direction;
import dalrovel.map.MapArea;

import java.util.ArrayList;

public class RoomWallShaper {

    /**
     * When false, execute makes only the big corner cut.
     */
    public boolean smallCuts = true;

    public RoomWallShaper() {

    }

    public void execute(MapGenContext map, MapRoom room) {
        bigCut(map, room);
        if (this.smallCuts) {
            smallCut(map, room);
        }
    }

    private void bigCut(MapGenContext map, MapRoom room) {
        ArrayList<ICommand> bigCornerRemovals = new ArrayList<ICommand>();
        Direction doorDirection = room.getDoorDirection();
        int width = getCornerCutWidth(room);
        int height = getCornerCutHeight(room);
        // When both sides exceed 2, a coin flip cuts one of them to Utils.randInt(1, 3), so the
        // cut becomes a strip along one wall rather than a square: width 5 and height 4 can become
        // width 5 and height 1 to 3.
        if (Utils.randBoolean()) {
            if (width > 2 && height > 2) {
                height = Utils.randInt(1, 3);
            }
        } else {
            if (height > 2 && width > 2) {
                width = Utils.randInt(1, 3);
            }
        }
        // The lambdas below need effectively final copies of the values adjusted above.
        final int finalWidth = width;
        final int finalHeight = height;
        if (doorDirection == Direction.North) {
            bigCornerRemovals.add(() -> removeSWCornerWall(map, room, finalWidth, finalHeight));
            bigCornerRemovals.add(() -> removeSECornerWall(map, room, finalWidth, finalHeight));
        }
        if (doorDirection == Direction.East) {
            bigCornerRemovals.add(() -> removeNWCornerWall(map, room, finalWidth, finalHeight));
            bigCornerRemovals.add(() -> removeSWCornerWall(map, room, finalWidth, finalHeight));
        }
        if (doorDirection == Direction.West) {
            bigCornerRemovals.add(() -> removeNECornerWall(map, room, finalWidth, finalHeight));
            bigCornerRemovals.add(() -> removeSECornerWall(map, room, finalWidth, finalHeight));
        }
        if (doorDirection == Direction.South) {
            bigCornerRemovals.add(() -> removeNWCornerWall(map, room, finalWidth, finalHeight));
            bigCornerRemovals.add(() -> removeNECornerWall(map, room, finalWidth, finalHeight));
        }
        // If the door direction matches none of the four cases the list is empty, and the null
        // check skips the cut when randomItem yields null.
        ICommand removal = Utils.randomItem(bigCornerRemovals);
        if (removal != null) {
            removal.execute();
        }
    }

    private void smallCut(MapGenContext map, MapRoom room) {
        ArrayList<ICommand> smallCornerRemovals = new ArrayList<ICommand>();
        smallCornerRemovals.add(() -> removeNECornerWall(map, room, 1, 1));
        smallCornerRemovals.add(() -> removeNWCornerWall(map, room, 1, 1));
        smallCornerRemovals.add(() -> removeSECornerWall(map, room, 1, 1));
        smallCornerRemovals.add(() -> removeSWCornerWall(map, room, 1, 1));
        // Utils.roll(0.8) gates the single small cut; otherwise no 1x1 corner is removed.
        if (Utils.roll(0.8)) {
            ICommand removalSmall = Utils.randomItem(smallCornerRemovals);
            if (removalSmall != null) {
                removalSmall.execute();
            }
        }
    }

    /**
     * With the removal block moved to (-1,-1), the block's last column and last row stay Wall and
     * form the new inner wall of the cut. Wall tiles up to one step outside the room at the
     * north-west are opened.
     */
    private void removeNWCornerWall(MapGenContext map, MapRoom room, int width, int height) {
        int x = 0;
        int y = 0;
        addWalls(map, room, new MapArea(x, y, width, height));
        removeWalls(map, room, new MapArea(x - 1, y - 1, width, height));
    }

    /**
     * Returns a height in [1, min(6, height-4)]: height 8 allows 1 to 4, and height 5 or less
     * always gives 1.
     */
    private int getCornerCutHeight(MapRoom room) {
        int min = 1;
        int max = room.size.height - 4;
        max = Math.min(6, max);
        if (min >= max) {
            return min;
        }
        return Utils.randInt(min, max);
    }

    /**
     * Same rule as getCornerCutHeight, applied to the room's width.
     */
    private int getCornerCutWidth(MapRoom room) {
        int min = 1;
        int max = room.size.width - 4;
        max = Math.min(6, max);
        if (min >= max) {
            return min;
        }
        return Utils.randInt(min, max);
    }

    /**
     * The block sits on the bottom rows and removal moves it by (-1,+1), so the block's last
     * column and its top row stay Wall.
     */
    private void removeSWCornerWall(MapGenContext map, MapRoom room, int width, int height) {
        int x = 0;
        int y = room.size.height - height;
        addWalls(map, room, new MapArea(x, y, width, height));
        removeWalls(map, room, new MapArea(x - 1, y + 1, width, height));
    }

    /**
     * The block sits on the rightmost columns and removal moves it by (+1,-1), so the block's
     * first column and last row stay Wall.
     */
    private void removeNECornerWall(MapGenContext map, MapRoom room, int width, int height) {
        int x = room.size.width - width;
        int y = 0;
        addWalls(map, room, new MapArea(x, y, width, height));
        removeWalls(map, room, new MapArea(x + 1, y - 1, width, height));
    }

    /**
     * Removal moves the block by (+1,+1), so the block's first column and first row stay Wall.
     */
    private void removeSECornerWall(MapGenContext map, MapRoom room, int width, int height) {
        int x = room.size.width - width;
        int y = room.size.height - height;
        addWalls(map, room, new MapArea(x, y, width, height));
        removeWalls(map, room, new MapArea(x + 1, y + 1, width, height));
    }

    /**
     * Converts the room-relative area to map coordinates with room.x1() and room.y1(). Only tiles
     * reserved as None become Wall, so tiles already reserved or walled keep their state.
     */
    protected void addWalls(MapGenContext map, MapRoom room, MapArea area) {
        byte[][] tileReservation = map.tileReservation;
        boolean[][] isBlocked = map.isBlocked;
        byte[][] floorStyle = map.floorStyle;
        boolean[][] isIndoors = map.isIndoors;
        int xRoom = (int)room.x1();
        int yRoom = (int)room.y1();
        for (int x = area.x1(); x < area.x2(); x++) {
            int xCo = xRoom + x;
            for (int y = area.y1(); y < area.y2(); y++) {
                int yCo = yRoom + y;
                if (tileReservation[xCo][yCo] == ReserveTileType.None) {
                    tileReservation[xCo][yCo] = ReserveTileType.Wall;
                }
            }
        }
    }

    /**
     * Only tiles reserved as Wall are changed. They become Reserved, so later placement skips
     * them, and are also unblocked, outdoors, see-through and set to the map's default floor id.
     */
    protected void removeWalls(MapGenContext map, MapRoom room, MapArea area) {
        byte[][] tileReservation = map.tileReservation;
        boolean[][] isBlocked = map.isBlocked;
        byte[][] floorStyle = map.floorStyle;
        boolean[][] isIndoors = map.isIndoors;
        boolean[][] blocksVision = map.blocksVision;
        int xRoom = (int)room.x1();
        int yRoom = (int)room.y1();
        for (int x = area.x1(); x < area.x2(); x++) {
            int xCo = xRoom + x;
            for (int y = area.y1(); y < area.y2(); y++) {
                int yCo = yRoom + y;
                if (tileReservation[xCo][yCo] == ReserveTileType.Wall) {
                    tileReservation[xCo][yCo] = ReserveTileType.Reserved;
                    isBlocked[xCo][yCo] = false;
                    isIndoors[xCo][yCo] = false;
                    blocksVision[xCo][yCo] = false;
                    floorStyle[xCo][yCo] = map.defaultFloor.id;
                }
            }
        }
    }
}
