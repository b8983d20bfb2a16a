/*
 * Static helpers that reshape a room in place by writing the MapGenContext grids floorStyle,
 * isBlocked and tileReservation, all indexed [x][y]. The bridge and island helpers turn bands or
 * rings of a room into pit tiles that are blocked and marked Reserved. The pit style comes from
 * the room's decoratorParams "pitFloor" entry when params exist, else DungeonPit. placeWall and
 * placeFloor take absolute map areas, while the pillar helpers hand their rectangles to
 * map.setWall. No method checks grid bounds, so callers must pass areas that lie inside the map.
 */
package dot.mapgen3;

import dot.mapgen3.events.MapGenContext;
import dot.tilemap.FloorStyle;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class RoomTransformations {

    public static void applyHorizontalBridge(MapGenContext map, MapRoom room, int bridgeWidth) {
        // Centers the walkable band vertically: height 10 with bridgeWidth 3 gives round(3.5) = 4,
        // so rows 4 to 6 stay walkable and rows 0 to 3 and 7 to 9 become pit.
        int startY = (int)Math.round((room.size.height - bridgeWidth) / 2.0);
        byte pitStyle = FloorStyle.DungeonPit.value;
        if (room.decoratorParams != null) {
            // getInt returns an int and the cast keeps only its low 8 bits, so a configured style
            // must fit in a byte.
            pitStyle = (byte)room.decoratorParams.getInt("pitFloor", FloorStyle.DungeonPit.value);
        }
        for (int y=0;y<startY;y++) {
            int yPos = (int)room.position.y + y;
            // Starting at column 2 and stopping at width-2 leaves the two outermost columns on
            // each side unchanged, so the room's side edges are never turned to pit.
            for (int x=2;x<room.size.width-2;x++) {
                int xPos = (int)room.position.x + x;
                map.floorStyle[xPos][yPos] = pitStyle;;
                map.isBlocked[xPos][yPos] = true;
                map.tileReservation[xPos][yPos] = ReserveTileType.Reserved;
            }
        }
        // The second pit band starts on the row right after the bridge and runs to the room's last
        // row.
        for (int y=startY+bridgeWidth;y<room.size.height;y++) {
            int yPos = (int)room.position.y + y;
            for (int x=2;x<room.size.width-2;x++) {
                int xPos = (int)room.position.x + x;
                map.floorStyle[xPos][yPos] = pitStyle;;
                map.isBlocked[xPos][yPos] = true;
                map.tileReservation[xPos][yPos] = ReserveTileType.Reserved;
            }
        }
    }
    
    public static void placePillar(MapGenContext map, MapRoom room, int pillarWidth, int pillarHeight) {
        // The upper bound subtracts the pillar width plus one, so the pillar's extent falls short
        // of x2; if the room is too narrow the bounds cross, and the result then depends on
        // Utils.randInt.
        int xPos = Utils.randInt((int)room.x1(),(int) room.x2() - pillarWidth - 1);
        int yPos = Utils.randInt((int)room.y1(),(int) room.y2() - pillarHeight - 1);
        map.setWall(xPos,yPos, pillarWidth, pillarHeight);
    }
    
    /**
     * Places a centered horizontal row of 2x2 pillars with 3-tile gaps: width 12 gives
     * allowedWidth 6, 1 + floor(6/5) = 2 pillars, area width 7 and start round(2.5) = 3, so
     * pillars sit at offsets 3 and 8; width 5 gives allowedWidth -1 and zero pillars.
     */
    public static void placePillars(MapGenContext map, MapRoom room) {
        int pillarBuffer = 3;
        int pillarSize = 2;
        int roomBuffer = 2;
        int allowedWidth = room.size.width - (roomBuffer * 2) - pillarSize;
        double pillarsToPlace = 1 + Math.floor((double) allowedWidth / (pillarBuffer + pillarSize));
        double pillarAreaWidth = pillarSize + ((pillarsToPlace - 1) * (pillarSize + pillarBuffer));
        int pillarStartX = (int)Math.round((room.size.width - pillarAreaWidth) / 2.0);
        int xPos = (int)room.position.x + pillarStartX;
        int yPos = (int)room.position.y + (int)Math.round((room.size.height - pillarSize) / 2.0);
        for (int c=0;c<pillarsToPlace;c++) {
            map.setWall(xPos,yPos, pillarSize, pillarSize);        
            xPos += pillarSize + pillarBuffer;
        }
    }
    
    /**
     * Fills the half-open range x1..x2-1 by y1..y2-1 as blocked Wall tiles and leaves floorStyle
     * as it was.
     */
    public static void placeWall(MapGenContext map,MapArea area) {
        for (int x=area.x1();x<area.x2();x++) {
            int xPos = x;
            for (int y=area.y1();y<area.y2(); y++) {
                int yPos = y;
                map.isBlocked[xPos][yPos] = true;
                map.tileReservation[xPos][yPos] = ReserveTileType.Wall;
            }
        }             
    }
    
    /**
     * The reverse of placeWall: every tile in the half-open area gets the given style, is
     * unblocked and drops any reservation.
     */
    public static void placeFloor(MapGenContext map, MapArea area, byte floorStyle) {
        for (int x=area.x1();x<area.x2();x++) {
            int xPos = x;
            for (int y=area.y1();y<area.y2(); y++) {
                int yPos = y;
                map.floorStyle[xPos][yPos] = floorStyle;
                map.isBlocked[xPos][yPos] = false;
                map.tileReservation[xPos][yPos] = ReserveTileType.None;
            }
        }
    }
    
    /**
     * Rings a centered block with a one-tile pit border and returns the untouched interior
     * relative to the room. The 5x5 default is shrunk so that it plus two tiles fits: room width 6
     * gives width 4 and an interior 2 wide.
     */
    public static MapArea placeIsland(MapGenContext map, MapRoom room) {
        int border = 1;
        int width = 5;
        int height = 5;
        
        if (width + 2 > room.size.width) {
            width = room.size.width - 2;
        }
        
        if (height + 2 > room.size.height) {
            height = room.size.height - 2;
        }
        
        MapPosition center = room.mapArea().getCenter();
        // Moving back by floor(size/2) puts the room's center in the middle column, so width 5
        // starts two tiles left of center.
        MapPosition start = center.shift(-(int)Math.floor(width/2.0),-(int)Math.floor(height/2.0));
        
        byte pitStyle = FloorStyle.DungeonPit.value;
        if (room.decoratorParams != null) {
            pitStyle = (byte)room.decoratorParams.getInt("pitFloor", FloorStyle.DungeonPit.value);
        }
        for (int x=start.x;x<start.x+width;x++) {
            // A column counts as border when it lies within `border` tiles of either end of the
            // block.
            boolean borderX = (x < start.x + border || x >= start.x + width - border);
            for (int y=start.y;y<start.y+height;y++) {
                boolean borderY = (y < start.y + border || y >= start.y + height - border);
                // Only ring tiles are written; interior tiles keep their existing floor, blocking
                // and reservation.
                if (borderX || borderY) {
                    map.floorStyle[x][y] = pitStyle;
                    map.isBlocked[x][y] = true;
                    map.tileReservation[x][y] = ReserveTileType.Reserved;
                }
            }
        }
        // Subtracting room.position makes the interior room-relative, and removing `border` from
        // each side of the 5x5 block leaves 3x3.
        return new MapArea(start.x + border - room.position.x, start.y + border - room.position.y,
                width - border - border, height - border - border);
    }
    
    public static void applyVerticalBridge(MapGenContext map, MapRoom room, int bridgeWidth) {
        // Centers the walkable column band: width 9 with bridgeWidth 2 gives round(3.5) = 4, so
        // columns 4 and 5 stay walkable. Rows 0, 1 and the last two are left unchanged.
        int startX = (int)Math.round((room.size.width - bridgeWidth) / 2.0);        
        byte pitStyle = FloorStyle.DungeonPit.value;
        if (room.decoratorParams != null) {
            pitStyle = (byte)room.decoratorParams.getInt("pitFloor", FloorStyle.DungeonPit.value);
        }        
        for (int x=0;x<startX;x++) {
            int xPos = (int)room.position.x + x;
            for (int y=2;y<room.size.height-2;y++) {
                int yPos = (int)room.position.y + y;
                map.floorStyle[xPos][yPos] = pitStyle;
                map.isBlocked[xPos][yPos] = true;
                map.tileReservation[xPos][yPos] = ReserveTileType.Reserved;
            }
        }
        for (int x=startX+bridgeWidth;x<room.size.width;x++) {
            int xPos = (int)room.position.x + x;
            for (int y=2;y<room.size.height-2;y++) {
                int yPos = (int)room.position.y + y;
                map.floorStyle[xPos][yPos] = pitStyle;
                map.isBlocked[xPos][yPos] = true;
                map.tileReservation[xPos][yPos] = ReserveTileType.Reserved;
            }
        }
    }
}
