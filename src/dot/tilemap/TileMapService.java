/*
 * Computes per-tile display indices for a TileMap and finds free places on it. For walls and
 * floors, each tile's eight neighbours are packed into an 8-bit mask: 1, 2 and 4 for the row at
 * y-1 from x-1 to x+1, 8 for x+1, then 16, 32 and 64 for the row at y+1 from x+1 to x-1, and 128
 * for x-1. Fixed switch tables turn that mask into a sub-tile or wall-top index. The steps feed
 * each other: calculateWalls reads the junctionVisible values from calculateJunctions, and
 * calculateFloorSubtile reads map.junction. applyWaterEdges and randomizeOpenFloorTiles then test
 * for sub-tile values that calculateFloorSubtile writes. Other methods search a room or a growing
 * square for a free spot, and flood-fill passable tiles into numbered islands.
 */
package dot.tilemap;

import dot.data.walls.WallFrontTranslation;
import dot.engine.component.Entity;
import dot.fieldofview.FieldOfView;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementBuffer;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.mapgen3.tools.positionvalidator.SpawnMapPositionValidator2;
import dot.mapgen3.tools.positionvalidator.SpawnMapPositionValidator3;
import dot.mapgen3.ReserveTileType;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;
import dot.render.walls.WallTexture;
import dot.render.walls.WallTextureBank;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.Collection;
import java.util.HashMap;
import java.util.Stack;

/**
 * Holds no map of its own; every public method takes the TileMap it works on, and only the two
 * caches below carry over between calls on the same instance.
 */
public class TileMapService {


    /**
     * Front translation per wall style byte, filled lazily by setWall from WallTextureBank; keys
     * are bytes, so it holds at most 256 entries, and nothing in this class ever removes one.
     */
    private HashMap<Byte, WallFrontTranslation> wallFrontTranslationCache = new HashMap();


    // last looked-up wall style and whether it hides unexplored tiles
    private byte cacheWallStyle;
    /**
     * Both fields change together in getVisibleJunction, and only when a tile's style differs from
     * cacheWallStyle, so a run of consecutive same-style tiles needs a single bank lookup.
     */
    private boolean cacheHideUnexplored;


    /**
     * Recomputes floor sub-tiles over the whole map area.
     */
    public void calculateFloorSubtile(TileMap map) {
        calculateFloorSubtile(map, map.getArea());
    }
    /**
     * Runs two passes over the area: the first sets each tile's floorJunction from its same-style
     * neighbours, the second picks its floorSubStyle. Tiles without transitions only get a value
     * when their current sub-tile is 0 or less, so values set earlier survive repeated calls, and
     * they read map.junction, which calculateJunctions must already have filled.
     */
    public void calculateFloorSubtile(TileMap map, MapArea area) {
        // Local aliases of the map's arrays; writes through them and through the map fields reach
        // the same arrays.
        short[][] subtile = map.floorSubStyle;
        byte[][] style = map.floorStyle;
        int[][] floorJunction = map.floorJunction;
        int[][] junction = map.junction;

        // Builds an array indexed by texture id and sized by the largest id, so the per-tile
        // lookup below is a plain index; with no textures, orElse(0) gives a single null slot.
        Collection<FloorTexture> floorTextures = FloorTextureBank.instance.items.values();
        int maxFloorTextureId = floorTextures.stream().mapToInt(x -> x.id).max().orElse(0);
        FloorTexture[] styleCache = new FloorTexture[maxFloorTextureId+1];
        for (FloorTexture floorTexture : floorTextures) {
            styleCache[floorTexture.id] = floorTexture;
        }

        // x2 and y2 are exclusive bounds for both loops.
        int x2 = area.x2();
        int y2 = area.y2();
        for (int x=area.x1(); x<x2; x++) {
            for (int y=area.y1(); y<y2; y++) {
                // Stores a wall-top index from 1 to 47, not a raw mask, because getFloorJunction
                // passes its same-style mask through getWallTop.
                map.floorJunction[x][y] = getFloorJunction(style, map.floorStyle[x][y], x, y);
            }
        }

        for (int x=area.x1(); x<x2; x++) {
            for (int y=area.y1(); y<y2; y++) {
                // Floor style bytes index the array directly, so every style in the area must lie
                // between 0 and the largest texture id; an id with no texture gives null and the
                // tile is skipped.
                FloorTexture floorStyle = styleCache[map.floorStyle[x][y]];
                if (floorStyle == null) {
                    // unimplemented floor style texture
                    continue;
                }

                // transitions to quadrant-based floors
                if (floorStyle.hasTransitionTiles) {
                    int tileFloorJunction = floorJunction[x][y];
                    // Values written by the first pass are at least 1, so inside the area a
                    // texture with transition tiles takes this branch.
                    if (tileFloorJunction > 0) {
                        // Shifts the wall-top index by 39 into the 40 to 86 range. A tile whose
                        // eight neighbours all share its style has mask 255, index 45 and sub-tile
                        // 84; an isolated tile has mask 0, index 1 and sub-tile 40.
                        short subTile = (short) (map.floorJunction[x][y] + 39);
                        subtile[x][y] = subTile;
                        continue;
                    }
                }

                // for terrains without transitions
                if (subtile[x][y] <= 0) {
                    // flooring calculations
                    // uses the same junction algorithm as walls, instead of random
                    subtile[x][y] = getFloorSubTileForJunction(junction[x][y]);
                }
            }
        }
    }

    /**
     * Gives the value the transition branch produces for the same mask: the wall-top index plus
     * 39.
     */
    private int getFloorSubTileForTransition(int junction) {
        return getWallTop(junction) + 39;
    }
    /**
     * Maps a wall-neighbour mask from map.junction to a floor sub-tile for floors without
     * transitions. For example, 0 (no walls around) gives 26 and 255 gives 25. Values outside 0 to
     * 255 fall through to -1.
     */
    private byte getFloorSubTileForJunction(int junction) {
        switch(junction){
            case 0: return 26;
            case 1: return 1;
            case 2: return 5;
            case 3: return 5;
            case 4: return 2;
            case 5: return 13;
            case 6: return 5;
            case 7: return 5;
            case 8: return 6;
            case 9: return 21;
            case 10: return 12;
            case 11: return 12;
            case 12: return 6;
            case 13: return 20;
            case 14: return 12;
            case 15: return 12;
            case 16: return 3;
            case 17: return 22;
            case 18: return 20;
            case 19: return 20;
            case 20: return 14;
            case 21: return 20;
            case 22: return 20;
            case 23: return 20;
            case 24: return 6;
            case 25: return 20;
            case 26: return 12;
            case 27: return 12;
            case 28: return 6;
            case 29: return 20;
            case 30: return 12;
            case 31: return 12;
            case 32: return 7;
            case 33: return 7;
            case 34: return 24;
            case 35: return 24;
            case 36: return 17;
            case 37: return 24;
            case 38: return 24;
            case 39: return 24;
            case 40: return 9;
            case 41: return 24;
            case 42: return 24;
            case 43: return 24;
            case 44: return 9;
            case 45: return 24;
            case 46: return 24;
            case 47: return 24;
            case 48: return 7;
            case 49: return 19;
            case 50: return 25;
            case 51: return 25;
            case 52: return 17;
            case 53: return 24;
            case 54: return 24;
            case 55: return 24;
            case 56: return 9;
            case 57: return 24;
            case 58: return 24;
            case 59: return 24;
            case 60: return 9;
            case 61: return 24;
            case 62: return 25;
            case 63: return 25;
            case 64: return 4;
            case 65: return 16;
            case 66: return 19;
            case 67: return 19;
            case 68: return 21;
            case 69: return 19;
            case 70: return 19;
            case 71: return 19;
            case 72: return 17;
            case 73: return 24;
            case 74: return 24;
            case 75: return 24;
            case 76: return 17;
            case 77: return 24;
            case 78: return 24;
            case 79: return 24;
            case 80: return 15;
            case 81: return 18;
            case 82: return 24;
            case 83: return 24;
            case 84: return 17;
            case 85: return 24;
            case 86: return 24;
            case 87: return 24;
            case 88: return 17;
            case 89: return 24;
            case 90: return 24;
            case 91: return 24;
            case 92: return 17;
            case 93: return 24;
            case 94: return 24;
            case 95: return 24;
            case 96: return 7;
            case 97: return 18;
            case 98: return 24;
            case 99: return 24;
            case 100: return 9;
            case 101: return 24;
            case 102: return 24;
            case 103: return 24;
            case 104: return 9;
            case 105: return 24;
            case 106: return 25;
            case 107: return 25;
            case 108: return 9;
            case 109: return 24;
            case 110: return 25;
            case 111: return 25;
            case 112: return 7;
            case 113: return 18;
            case 114: return 25;
            case 115: return 25;
            case 116: return 17;
            case 117: return 4;
            case 118: return 25;
            case 119: return 25;
            case 120: return 9;
            case 121: return 24;
            case 122: return 25;
            case 123: return 25;
            case 124: return 9;
            case 125: return 24;
            case 126: return 25;
            case 127: return 25;
            case 128: return 8;
            case 129: return 8;
            case 130: return 11;
            case 131: return 11;
            case 132: return 19;
            case 133: return 19;
            case 134: return 11;
            case 135: return 11;
            case 136: return 24;
            case 137: return 24;
            case 138: return 24;
            case 139: return 24;
            case 140: return 24;
            case 141: return 24;
            case 142: return 24;
            case 143: return 24;
            case 144: return 18;
            case 145: return 18;
            case 146: return 24;
            case 147: return 24;
            case 148: return 24;
            case 149: return 24;
            case 150: return 24;
            case 151: return 24;
            case 152: return 24;
            case 153: return 24;
            case 154: return 24;
            case 155: return 24;
            case 156: return 24;
            case 157: return 24;
            case 158: return 24;
            case 159: return 24;
            case 160: return 10;
            case 161: return 10;
            case 162: return 25;
            case 163: return 25;
            case 164: return 24;
            case 165: return 24;
            case 166: return 24;
            case 167: return 24;
            case 168: return 24;
            case 169: return 24;
            case 170: return 25;
            case 171: return 25;
            case 172: return 24;
            case 173: return 24;
            case 174: return 25;
            case 175: return 25;
            case 176: return 10;
            case 177: return 10;
            case 178: return 24;
            case 179: return 26;
            case 180: return 24;
            case 181: return 24;
            case 182: return 24;
            case 183: return 24;
            case 184: return 24;
            case 185: return 24;
            case 186: return 25;
            case 187: return 25;
            case 188: return 24;
            case 189: return 24;
            case 190: return 25;
            case 191: return 25;
            case 192: return 8;
            case 193: return 8;
            case 194: return 11;
            case 195: return 11;
            case 196: return 19;
            case 197: return 19;
            case 198: return 11;
            case 199: return 11;
            case 200: return 24;
            case 201: return 24;
            case 202: return 24;
            case 203: return 24;
            case 204: return 24;
            case 205: return 24;
            case 206: return 24;
            case 207: return 24;
            case 208: return 18;
            case 209: return 28;
            case 210: return 24;
            case 211: return 24;
            case 212: return 24;
            case 213: return 24;
            case 214: return 24;
            case 215: return 24;
            case 216: return 24;
            case 217: return 24;
            case 218: return 24;
            case 219: return 24;
            case 220: return 24;
            case 221: return 24;
            case 222: return 24;
            case 223: return 24;
            case 224: return 10;
            case 225: return 10;
            case 226: return 25;
            case 227: return 25;
            case 228: return 24;
            case 229: return 24;
            case 230: return 25;
            case 231: return 25;
            case 232: return 24;
            case 233: return 24;
            case 234: return 25;
            case 235: return 25;
            case 236: return 24;
            case 237: return 24;
            case 238: return 25;
            case 239: return 25;
            case 240: return 25;
            case 241: return 10;
            case 242: return 24;
            case 243: return 24;
            case 244: return 24;
            case 245: return 24;
            case 246: return 25;
            case 247: return 25;
            case 248: return 24;
            case 249: return 24;
            case 250: return 25;
            case 251: return 25;
            case 252: return 24;
            case 253: return 24;
            case 254: return 25;
            case 255: return 25;
        }

        return -1;
    }

    /**
     * Refreshes the tile and its eight neighbours, since a change at one tile alters the masks of
     * the tiles around it; positions off the map are dropped by updateVisibleJunctionTile.
     */
    public void updateVisibleJunction(TileMap map, int xPos, int yPos) {
        for (int x=-1; x<=1; x++) {
            for (int y=-1; y<=1; y++) {
                updateVisibleJunctionTile(map, xPos+x, yPos+y);
            }
        }
    }

    /**
     * Recomputes one tile's visible mask, display type and wall top. It reads the stored
     * map.junction, so that array must already be current for the tile.
     */
    public void updateVisibleJunctionTile(TileMap map, int x, int y) {
        if (!map.isInBounds(x, y)) {
            return;
        }

        // The mask is built from wallDisplayType as it stood before setWall below refreshes this
        // tile.
        map.junctionVisible[x][y] = getVisibleJunction(map.isExplored, map.wallDisplayType, map.junction, map.wallStyle, x, y);

        // update wall types too
        setWall(map, x, y);
        // No wall shown means no wall top; otherwise the top follows the visible mask, so the same
        // wall can change look as its neighbours become explored.
        if (map.wallDisplayType[x][y] == 0) {
            map.wallTop[x][y] = 0;
        }
        else {
            map.wallTop[x][y] = getWallTop(map.junctionVisible[x][y]);
        }
    }

    /**
     * Skips perimeter of map
     */
    public void calculateJunctions(TileMap map) {
        calculateJunctions(map, map.getArea().shrink(1));
    }

    /**
     * Writes the true neighbour mask first and the visible mask second for each tile. The order
     * matters because getVisibleJunction returns the stored map.junction value directly for styles
     * that do not hide unexplored tiles.
     */
    public void calculateJunctions(TileMap map, MapArea area) {
        int height = map.height;
        int width = map.width;
        byte[][] wall = map.wallDisplayType;
        boolean[][] explored = map.isExplored;
        int[][] junction = map.junction;
        byte[][] wallStyle = map.wallStyle;

        int x2 = area.x2();
        int y2 = area.y2();
        for(int x=area.x1(); x<x2; x++) {
            for(int y=area.y1(); y<y2; y++) {
                // wall that actually exists
                map.junction[x][y] = getActualJunction(wall, x, y);

                // get what to show based on what player has explored
                map.junctionVisible[x][y] = getVisibleJunction(explored, wall, junction, wallStyle, x, y);
            }
        }
    }

    /**
     * Skips perimeter of map because junctions use the adjacent tiles as-needed
     */
    public void calculateWalls(TileMap map) {
        // Neighbour reads are bounds-checked either way; with the shrink, border tiles keep
        // whatever display type and wall top they already had.
        calculateWalls(map, map.getArea().shrink(1));
    }

    /**
     * Needs junctionVisible from calculateJunctions. For each tile it refreshes wallDisplayType
     * through setWall, then derives wallTop from the visible mask; a tile with display type 0 gets
     * top 0 whatever its mask.
     */
    public void calculateWalls(TileMap map, MapArea area) {
        byte[][] wall = map.wallDisplayType;
        boolean[][] explored = map.isExplored;
        int[][] junctionVisible = map.junctionVisible;
        byte[][] wallTop = map.wallTop;

        int height = map.height;
        int width = map.width;
        int x2 = area.x2();
        int y2 = area.y2();

        for(int x=area.x1(); x<x2; x++) {
            for(int y=area.y1(); y<y2; y++) {
                // get what to show based on what player has explored
                int junction = junctionVisible[x][y];

                // base the wall display on explored state too
                setWall(map, x, y);

                if (map.wallDisplayType[x][y] == 0) {
                    wallTop[x][y] = 0;
                }
                else {
                    wallTop[x][y] = getWallTop(junction);
                }
            }
        }
    }

    /**
     * Runs over every tile except the outer border, so the four side reads in the second pass stay
     * inside the arrays.
     */
    public void applyWaterEdges(TileMap map) {
        short[][] subtile = map.floorSubStyle;
        int height = map.height;
        int width = map.width;
        byte[][] style = map.floorStyle;

        // Sub-tile 84 is what calculateFloorSubtile writes for a transition floor whose eight
        // neighbours share its style (mask 255, index 45, plus 39), so this pass turns fully
        // surrounded water into 30.
        for(int x=1; x<width-1; x++) {
            for(int y=1; y<height-1; y++) {
                // bottom edge of water tile
                if (style[x][y] == FloorStyle.OverworldWater.value && subtile[x][y] == 84) {
                    subtile[x][y] = 30;
                }
            }
        }
        // Looks only at the 30s set by the first pass, so it has to run after that pass finishes.
        for(int x=1; x<width-1; x++) {
            for(int y=1; y<height-1; y++) {
                // top edge of water tile adjacent to land
                if (style[x][y] == FloorStyle.OverworldWater.value && subtile[x][y] == 30) {
                    // A side neighbour counts as water interior when its sub-tile is 28 or 30.
                    // Since both count, turning a tile from 30 to 28 here does not change the
                    // answer for tiles scanned later, and the result does not depend on scan
                    // order.
                    boolean west = subtile[x-1][y] != 28 && subtile[x-1][y] != 30;
                    boolean east = subtile[x+1][y] != 28 && subtile[x+1][y] != 30;
                    boolean north = subtile[x][y-1] != 28 && subtile[x][y-1] != 30;
                    boolean south = subtile[x][y+1] != 28 && subtile[x][y+1] != 30;
                    // Any one of the four side neighbours holding another value makes this tile
                    // 28; diagonal neighbours are not checked.
                    if (west || east || north || south) {
                        subtile[x][y] = 28;
                    }
                }
            }
        }
    }

    /**
     * Reduces the width and height of the area returned by getArea by one each before randomizing.
     */
    public void randomizeOpenFloorTiles(TileMap map) {
        MapArea area = map.getArea();
        area.size.width--;
        area.size.height--;
        randomizeOpenFloorTiles(map, area);
    }

    /**
     * Changes only sub-tiles already in certain ranges: desert tiles at 84, and other styles below
     * 40. The 40 to 86 transition values from calculateFloorSubtile are therefore left alone.
     * Every call draws fresh random numbers.
     */
    public void randomizeOpenFloorTiles(TileMap map, MapArea area) {
        short[][] subtile = map.floorSubStyle;
        int height = map.height;
        int width = map.width;
        byte[][] style = map.floorStyle;

        int x2 = area.x2();
        int y2 = area.y2();
        for(int x=area.x1(); x<x2; x++) {
            for(int y=area.y1(); y<y2; y++) {
                // desert plains
                if (style[x][y] == FloorStyle.OverworldDesert.value) {
                    // overworld desert plains
                    if (subtile[x][y] == 84 && Utils.roll(5)) {
                        // Only fully surrounded desert (84) can change here, and only when
                        // Utils.roll(5) succeeds.
                        subtile[x][y] = 87;
                    }
                }
                // random other normal layer tiles
                else if (subtile[x][y] < 40) {

                    // mountains
                    if (style[x][y] == FloorStyle.Mountain.value) {
                        // Mountain and green cave tiles below 40 are always redrawn from
                        // Utils.randInt(27, 28), whatever their earlier value.
                        subtile[x][y] = (short) Utils.randInt(27, 28);
                    }
                    else if (style[x][y] == FloorStyle.CaveGreen.value) {
                        subtile[x][y] = (short) Utils.randInt(27, 28);
                    }
                    // random dream patches
                    else if (style[x][y] == FloorStyle.CaveDream.value) {
                        // A single draw is compared against running thresholds of 0.04, 0.14 and
                        // 0.29. oddsAt grows by 0.1 and then by 0.15 inside the conditions, so
                        // each later branch covers the next slice of the same roll.
                        double roll = Utils.randDouble();
                        double oddsAt = .04;
                        if (roll <= oddsAt) {
                            subtile[x][y] = 31;
                        }
                        else if (roll <= (oddsAt += .1)) {
                            subtile[x][y] = 30;
                        }
                        else if (roll <= (oddsAt += .15)) {
                            subtile[x][y] = 29;
                        }
                        else {
                            // Draws above 0.29 fall back to the same 27 or 28 range as mountains.
                            subtile[x][y] = (short) Utils.randInt(27, 28);
                        }
                    }
                    // grass and dungeon pits stay unchanged
                    else if (style[x][y] == FloorStyle.Grass.value || style[x][y] == FloorStyle.DungeonPit.value) {
                    }
                    // dungeon
                    else if (style[x][y] == FloorStyle.Dungeon.value) {
                        // Together with the outer test, only sub-tiles from 26 to 39 are
                        // candidates for the dungeon, plains, forest and cave branches.
                        if (subtile[x][y] >= 26 && Utils.roll(9)) {
                            subtile[x][y] = (short) Utils.randInt(27, 32);
                        }
                    }
                    // overworld plains
                    else if (style[x][y] == FloorStyle.OverworldPlains.value) {
                        // Plains, forest and cave differ only in the argument passed to
                        // Utils.roll; a hit sets 28.
                        if (subtile[x][y] >= 26 && Utils.roll(3)) {
                            subtile[x][y] = 28;
                        }
                    }
                    // overworld forest
                    else if (style[x][y] == FloorStyle.OverworldForest.value) {
                        if (subtile[x][y] >= 26 && Utils.roll(5)) {
                            subtile[x][y] = 28;
                        }
                    }
                    // cave
                    else if (style[x][y] == FloorStyle.Cave.value) {
                        if (subtile[x][y] >= 26 && Utils.roll(9)) {
                            subtile[x][y] = 28;
                        }
                    }
                    // cultist dirt
                    else if (style[x][y] == FloorStyle.CultistDirt.value) {
                        // Every candidate first becomes 27, and a Utils.roll(5) hit then replaces
                        // that with 1 or 28, chosen by Utils.randBoolean.
                        if (subtile[x][y] >= 26) {
                            subtile[x][y] = 27;
                            if (Utils.roll(5)) {
                                subtile[x][y] = Utils.randBoolean() ? (short) 1 : (short) 28;
                            }
                        }
                    }
                    else if (style[x][y] == 3) {
                        // Compares against the style byte 3 directly and has no lower bound of 26,
                        // so on a Utils.roll(2) hit any sub-tile below 40 is redrawn from
                        // Utils.randInt(27, 30).
                        if (Utils.roll(2)) {
                            subtile[x][y] = (short) Utils.randInt(27, 30);
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns an 8-neighbour mask into a wall-top index from 1 to 47. A diagonal bit changes the
     * result only when both side bits next to it are set: 2 and 3 both give 2, but 130 gives 11
     * and 131, which adds the corner between them, gives 12. Walls use this table directly, and
     * floors use it through getFloorJunction; masks outside 0 to 255 give -1.
     */
    private byte getWallTop(int junction) {
        switch(junction){
            case 0: return 1;
            case 1: return 1;
            case 2: return 2;
            case 3: return 2;
            case 4: return 1;
            case 5: return 1;
            case 6: return 2;
            case 7: return 2;
            case 8: return 3;
            case 9: return 3;
            case 10: return 9;
            case 11: return 9;
            case 12: return 3;
            case 13: return 3;
            case 14: return 10;
            case 15: return 10;
            case 16: return 1;
            case 17: return 1;
            case 18: return 2;
            case 19: return 2;
            case 20: return 1;
            case 21: return 1;
            case 22: return 2;
            case 23: return 2;
            case 24: return 3;
            case 25: return 3;
            case 26: return 9;
            case 27: return 9;
            case 28: return 3;
            case 29: return 3;
            case 30: return 10;
            case 31: return 10;
            case 32: return 4;
            case 33: return 4;
            case 34: return 7;
            case 35: return 7;
            case 36: return 4;
            case 37: return 4;
            case 38: return 7;
            case 39: return 7;
            case 40: return 15;
            case 41: return 15;
            case 42: return 29;
            case 43: return 29;
            case 44: return 15;
            case 45: return 15;
            case 46: return 30;
            case 47: return 30;
            case 48: return 4;
            case 49: return 4;
            case 50: return 7;
            case 51: return 7;
            case 52: return 4;
            case 53: return 4;
            case 54: return 7;
            case 55: return 7;
            case 56: return 16;
            case 57: return 16;
            case 58: return 31;
            case 59: return 31;
            case 60: return 16;
            case 61: return 16;
            case 62: return 32;
            case 63: return 32;
            case 64: return 1;
            case 65: return 1;
            case 66: return 2;
            case 67: return 2;
            case 68: return 1;
            case 69: return 1;
            case 70: return 2;
            case 71: return 2;
            case 72: return 3;
            case 73: return 3;
            case 74: return 9;
            case 75: return 9;
            case 76: return 3;
            case 77: return 3;
            case 78: return 10;
            case 79: return 10;
            case 80: return 1;
            case 81: return 1;
            case 82: return 2;
            case 83: return 2;
            case 84: return 1;
            case 85: return 1;
            case 86: return 2;
            case 87: return 2;
            case 88: return 3;
            case 89: return 3;
            case 90: return 9;
            case 91: return 9;
            case 92: return 3;
            case 93: return 3;
            case 94: return 10;
            case 95: return 10;
            case 96: return 4;
            case 97: return 4;
            case 98: return 7;
            case 99: return 7;
            case 100: return 4;
            case 101: return 4;
            case 102: return 7;
            case 103: return 7;
            case 104: return 15;
            case 105: return 15;
            case 106: return 29;
            case 107: return 29;
            case 108: return 15;
            case 109: return 15;
            case 110: return 30;
            case 111: return 30;
            case 112: return 4;
            case 113: return 4;
            case 114: return 7;
            case 115: return 7;
            case 116: return 4;
            case 117: return 4;
            case 118: return 7;
            case 119: return 7;
            case 120: return 16;
            case 121: return 16;
            case 122: return 31;
            case 123: return 31;
            case 124: return 16;
            case 125: return 16;
            case 126: return 32;
            case 127: return 32;
            case 128: return 5;
            case 129: return 5;
            case 130: return 11;
            case 131: return 12;
            case 132: return 5;
            case 133: return 5;
            case 134: return 11;
            case 135: return 12;
            case 136: return 6;
            case 137: return 6;
            case 138: return 17;
            case 139: return 18;
            case 140: return 6;
            case 141: return 6;
            case 142: return 19;
            case 143: return 20;
            case 144: return 5;
            case 145: return 5;
            case 146: return 11;
            case 147: return 12;
            case 148: return 5;
            case 149: return 5;
            case 150: return 11;
            case 151: return 12;
            case 152: return 6;
            case 153: return 6;
            case 154: return 17;
            case 155: return 18;
            case 156: return 6;
            case 157: return 6;
            case 158: return 19;
            case 159: return 20;
            case 160: return 13;
            case 161: return 13;
            case 162: return 25;
            case 163: return 26;
            case 164: return 13;
            case 165: return 13;
            case 166: return 25;
            case 167: return 26;
            case 168: return 21;
            case 169: return 21;
            case 170: return 8;
            case 171: return 36;
            case 172: return 21;
            case 173: return 21;
            case 174: return 33;
            case 175: return 37;
            case 176: return 13;
            case 177: return 13;
            case 178: return 25;
            case 179: return 26;
            case 180: return 13;
            case 181: return 13;
            case 182: return 25;
            case 183: return 26;
            case 184: return 23;
            case 185: return 23;
            case 186: return 34;
            case 187: return 47;
            case 188: return 23;
            case 189: return 23;
            case 190: return 38;
            case 191: return 44;
            case 192: return 5;
            case 193: return 5;
            case 194: return 11;
            case 195: return 12;
            case 196: return 5;
            case 197: return 5;
            case 198: return 11;
            case 199: return 12;
            case 200: return 6;
            case 201: return 6;
            case 202: return 17;
            case 203: return 18;
            case 204: return 6;
            case 205: return 6;
            case 206: return 19;
            case 207: return 20;
            case 208: return 5;
            case 209: return 5;
            case 210: return 11;
            case 211: return 12;
            case 212: return 5;
            case 213: return 5;
            case 214: return 11;
            case 215: return 12;
            case 216: return 6;
            case 217: return 6;
            case 218: return 17;
            case 219: return 18;
            case 220: return 6;
            case 221: return 6;
            case 222: return 19;
            case 223: return 20;
            case 224: return 14;
            case 225: return 14;
            case 226: return 27;
            case 227: return 28;
            case 228: return 14;
            case 229: return 14;
            case 230: return 27;
            case 231: return 28;
            case 232: return 22;
            case 233: return 22;
            case 234: return 35;
            case 235: return 40;
            case 236: return 22;
            case 237: return 22;
            case 238: return 46;
            case 239: return 43;
            case 240: return 14;
            case 241: return 14;
            case 242: return 27;
            case 243: return 28;
            case 244: return 14;
            case 245: return 14;
            case 246: return 27;
            case 247: return 28;
            case 248: return 24;
            case 249: return 24;
            case 250: return 39;
            case 251: return 42;
            case 252: return 24;
            case 253: return 24;
            case 254: return 41;
            case 255: return 45;
        }

        return -1;
    }

    /**
     * Gets the style's front translation through the cache, loading it from WallTextureBank on
     * first use of a style; the bank must return a texture for each wall style on the map. The
     * translation then picks the display type from the whole map at (x, y).
     */
    private void setWall(TileMap map, int x, int y){
        byte wallStyleIdentifier = map.wallStyle[x][y];
        WallFrontTranslation wallFrontTranslation = wallFrontTranslationCache.get(wallStyleIdentifier);
        if (wallFrontTranslation == null) {
            WallTexture wallTexture = WallTextureBank.instance.get(wallStyleIdentifier);
            wallFrontTranslation = wallTexture.wallFrontTranslation;
            wallFrontTranslationCache.put(wallStyleIdentifier, wallFrontTranslation);
        }
        map.wallDisplayType[x][y] = wallFrontTranslation.getWallDisplayType(map, x, y);
    }

    /**
     * Return '0' if there is no wall on the tile
     */
    private int getVisibleJunction(boolean[][] explored, byte[][] wall, int[][] junctionGrid, byte[][] wallStyle, int x, int y) {
        // skip if there's no reason to deal with this
        if (wall[x][y] == 0) {
            // Tiles showing no wall always report mask 0, whatever surrounds them.
            return 0;
        }

        // cache whether to use unexplored tiles
        byte tileWallStyle = wallStyle[x][y];
        // Single-entry cache: the bank is asked again only when this tile's style differs from the
        // style of the previous call.
        if (tileWallStyle != cacheWallStyle) {
            WallTexture wallTexture = WallTextureBank.instance.get(wallStyle[x][y]);
            cacheWallStyle = tileWallStyle;
            cacheHideUnexplored = wallTexture.hideUnexplored;
        }

        // For styles that show unexplored tiles, this reuses the stored true mask, so map.junction
        // must be current.
        if (!cacheHideUnexplored) {
            // use all the tiles, whether unexplored or not
            return junctionGrid[x][y];
        }

        // Uses the same bit layout as getActualJunction, but an unexplored neighbour counts as
        // wall and one off the map does not. A tile surrounded only by unexplored in-map tiles
        // gets 255 even if none of them holds a wall.
        int junction = 0;

        if (isJunctionWall(x - 1, y - 1, wall, explored)) {
            junction |= 1;
        }
        if (isJunctionWall(x, y - 1, wall, explored)) {
            junction |= 2;
        }
        if (isJunctionWall(x + 1, y - 1, wall, explored)) {
            junction |= 4;
        }

        if (isJunctionWall(x + 1, y, wall, explored)) {
            junction |= 8;
        }
        if (isJunctionWall(x + 1, y + 1, wall, explored)) {
            junction |= 16;
        }
        if (isJunctionWall(x, y + 1, wall, explored)) {
            junction |= 32;
        }
        if (isJunctionWall(x - 1, y + 1, wall, explored)) {
            junction |= 64;
        }

        if (isJunctionWall(x - 1, y, wall, explored)) {
            junction |= 128;
        }

        return junction;
    }
    /**
     * Returns false outside the arrays, true for any unexplored tile whether or not it holds a
     * wall, and otherwise whether its display type is above 0; explored must have the same
     * dimensions as wall.
     */
    private boolean isJunctionWall(int xCheck, int yCheck, byte[][] wall, boolean[][] explored) {
        // out of bounds
        if (xCheck < 0 || yCheck < 0 || xCheck >= wall.length | yCheck >= wall[0].length) {
            return false;
        }
        else if (!explored[xCheck][yCheck]) {
            return true;
        }
        else {
            return wall[xCheck][yCheck] > 0;
        }
    }

    /**
     * Builds the neighbour mask with "has the same floor style" as the test and returns getWallTop
     * of it, so callers get an index from 1 to 47 rather than the mask. Tiles past the map edge
     * count as a different style.
     */
    private int getFloorJunction(byte[][] style, byte thisStyle, int x, int y) {
        int junction = 0;

        if (isStyle(style, thisStyle, x - 1, y - 1)) {
            junction++;
        }
        if (isStyle(style, thisStyle, x, y - 1)) {
            junction += 2;
        }
        if (isStyle(style, thisStyle, x + 1, y - 1)) {
            junction += 4;
        }

        if (isStyle(style, thisStyle, x + 1, y)) {
            junction += 8;
        }
        if (isStyle(style, thisStyle, x + 1, y + 1)) {
            junction += 16;
        }
        if (isStyle(style, thisStyle, x, y + 1)) {
            junction += 32;
        }
        if (isStyle(style, thisStyle, x - 1, y + 1)) {
            junction += 64;
        }

        if (isStyle(style, thisStyle, x - 1, y)) {
            junction += 128;
        }

        return getWallTop(junction);
    }

    private boolean isStyle(byte[][] style, byte thisStyle, int x, int y) {
        if (x < 0) {
            return false;
        }
        else if (x >= style.length) {
            return false;
        }
        else if (y < 0) {
            return false;
        }
        else if (y >= style[0].length) {
            return false;
        }
        return style[x][y] == thisStyle;
    }

    /**
     * Builds the true wall mask stored in map.junction: each bit is set when that neighbour's
     * display type is above 0, regardless of exploration, and neighbours off the array count as
     * empty. Walls only at (x+1, y) and (x, y+1) give 8 + 32 = 40.
     */
    private int getActualJunction(byte[][] wall, int x, int y) {
        int junction = 0;
        if (isWall(wall, x-1, y-1)) {
            junction++;
        }
        if (isWall(wall, x, y-1)) {
            junction += 2;
        }
        if (isWall(wall, x+1, y-1)) {
            junction += 4;
        }

        if (isWall(wall, x+1, y)) {
            junction += 8;
        }
        if (isWall(wall, x+1, y+1)) {
            junction += 16;
        }
        if (isWall(wall, x, y+1)) {
            junction += 32;
        }
        if (isWall(wall, x-1, y+1)) {
            junction += 64;
        }

        if (isWall(wall, x-1, y)) {
            junction += 128;
        }

        return junction;
    }

    private boolean isWall(byte[][] wall, int x, int y) {
        if (x < 0) {
            return false;
        }
        else if (x >= wall.length) {
            return false;
        }
        else if (y < 0) {
            return false;
        }
        else if (y >= wall[0].length) {
            return false;
        }
        return wall[x][y] > 0;
    }

    /**
     * Searches with buffer reservations respected.
     */
    public MapPosition getValidSpot(TileMap map, MapRoom room, MapSize mapSize) {
        return getValidSpot(map, room, mapSize, true);
    }

    /**
     * Returns the absolute map position of the top-left corner of a mapSize block inside the room,
     * or null. maxX and maxY count the possible offsets: a room 10 wide and a block 3 wide give
     * maxX 8, so offsets run from 0 to 7, and the last one covers room columns 7 to 9.
     */
    public MapPosition getValidSpot(TileMap map, MapRoom room, MapSize mapSize, boolean checkBuffer) {
        int maxY = room.size.height - mapSize.height + 1;
        int minY = 0;
        // A block two or more larger than the room gives a negative bound and returns here; a
        // block one larger gives 0, the loops run zero times and null is returned at the end.
        if (maxY < minY) {
            return null;
        }
        int maxX = room.size.width - mapSize.width + 1;
        int minX = 0;
        if (maxX < minX) {
            return null;
        }
        // Starting at a random cell means repeated calls need not pick the same free corner.
        int startY = Utils.randInt(minY, maxY);
        int startX = Utils.randInt(minX, maxX);

        // The first pass runs from the random cell to the last row; each row after startY begins
        // at column 0.
        for(int y=startY; y<maxY; y++) {
            int realStartX = 0;
            if (y == startY) {
                realStartX = startX;
            }

            for(int x=realStartX; x<maxX; x++) {
                // tryPlace works in map coordinates, so the room offset is added for the test, and
                // shift adds it to the returned room-relative offset.
                if (tryPlace(map, mapSize, x+(int)room.position.x, y+(int)room.position.y, PlacementBuffer.None, checkBuffer)) {
                    return new MapPosition(x, y).shift(room.position);
                }
            }
        }

        // The wrap pass covers rows 0 to startY, including all of startY, so columns left of
        // startX on that row get tried here; cells at or right of startX on that row are tested a
        // second time.
        for(int y=0; y<=startY && y<maxY; y++) {
            for(int x=0; x<maxX; x++) {
                if (tryPlace(map, mapSize, x+(int)room.position.x, y+(int)room.position.y, PlacementBuffer.None, checkBuffer)) {
                    return new MapPosition(x, y).shift(room.position);
                }
            }
        }

        return null;
    }

    /**
     *
     * @param buffer - how much space around the custom region blocks other placables
     * @param mapSize - the custom region
     * @param posX - where custom region starts on X
     * @param posY - [region start] - where custom region starts on Y
     * @param checkBuffer - whether to heed the buffer space around the area when determining viability
     */
    private boolean tryPlace(TileMap map, MapSize mapSize, int posX, int posY, PlacementBuffer buffer, boolean checkBuffer) {
        byte[][] reservedTiles = map.tileReservation;
        Entity[][] isOccupied = map.occupied;

        // With checkBuffer, a footprint tile with any reservation above 0 is rejected; without it,
        // a reservation of 1 is allowed inside the footprint. In the buffer ring, only
        // reservations above 1 reject, whatever checkBuffer is.
        byte minCheck = 0;
        if (!checkBuffer) {
            minCheck = 1;
        }

        // Walks the footprint widened by buffer.west, buffer.east, buffer.north and buffer.south
        // without bounds checks, so callers must keep that whole rectangle inside the map arrays.
        for(int x=-buffer.west; x<mapSize.width+buffer.east; x++) {
            int xPos = posX + x;
            for(int y=-buffer.north; y<mapSize.height+buffer.south; y++) {
                int yPos = posY + y;

                // occupying space
                if (x >= 0 && x < mapSize.width && y >= 0 && y < mapSize.height) {
                    // An occupying entity also blocks a footprint tile; entities in the buffer
                    // ring do not.
                    if (reservedTiles[xPos][yPos] > minCheck || isOccupied[xPos][yPos] != null) {
                        return false;
                    }
                }
                // buffer space
                else if (reservedTiles[xPos][yPos] > 1) {
                    return false;
                }

            }
        }

        // Reached only when no tile in the rectangle rejected the placement.
        return true;
    }


    /**
     * Numbers connected passable regions: the region holding start gets 1, and the others get 2, 3
     * and so on in scan order. Blocked tiles and tiles reserved as ReserveTileType.Wall keep 0. A
     * null start leaves islandId untouched.
     */
    public void setIslands(TileMap map, MapPosition start) {
        if (start == null) {
            return;
        }

        // reset ids
        for(int x=0; x<map.width; x++) {
            for(int y=0; y<map.height; y++) {
                map.islandId[x][y] = 0;
            }
        }

        // islandId is a byte, so a map with more than 127 islands would wrap the counter to
        // negative values.
        byte islandId = 1;
        boolean[][] visited = new boolean[map.width][map.height];
        // The start tile takes id 1 without the blocked or wall test that other tiles get, and it
        // must lie inside the map.
        setIsland(map, start.x, start.y, visited, islandId);

        // rest are other islands
        for(int x=0; x<map.width; x++) {
            for(int y=0; y<map.height; y++) {
                // visited also holds blocked tiles reached by an earlier flood, so these are
                // skipped along with tiles that already have an id.
                if (!visited[x][y] && !map.isBlocked[x][y] && map.tileReservation[x][y] != ReserveTileType.Wall && map.islandId[x][y] <= 0) {
                    islandId++;
                    setIsland(map, x, y, visited, islandId);
                }
            }
        }
    }
    /**
     * Iterative depth-first flood with an explicit stack, spreading to all eight neighbours, so
     * tiles touching only at a corner share an island. Every reached tile is marked visited before
     * the passability test, so each is handled at most once, and blocked ones stop the spread
     * without taking an id.
     */
    private void setIsland(TileMap map, int x, int y, boolean[][] visited, byte islandId) {
        map.islandId[x][y] = islandId;
        visited[x][y] = true;

        // The seed's neighbours are pushed here because the seed is already marked visited and
        // would be dropped if it were pushed itself.
        Stack<MapPosition> stack = new Stack<>();
        stack.add(new MapPosition(x - 1, y));
        stack.add(new MapPosition(x + 1, y));
        stack.add(new MapPosition(x, y - 1));
        stack.add(new MapPosition(x, y + 1));
        stack.add(new MapPosition(x + 1, y + 1));
        stack.add(new MapPosition(x - 1, y + 1));
        stack.add(new MapPosition(x + 1, y - 1));
        stack.add(new MapPosition(x - 1, y - 1));

        MapPosition item;
        while (!stack.isEmpty()) {
            item = stack.pop();

            x = item.x;
            y = item.y;

            // Off-map positions are pushed without checks and dropped here.
            if (x < 0
                || y < 0
                || x >= map.width
                || y >= map.height
                || visited[x][y]) {
                continue;
            }

            visited[x][y] = true;

            // occupied
            if (map.isBlocked[x][y] || map.tileReservation[x][y] == ReserveTileType.Wall) {
                continue;
            }


            map.islandId[x][y] = islandId;

            stack.add(new MapPosition(x - 1, y));
            stack.add(new MapPosition(x + 1, y));
            stack.add(new MapPosition(x, y - 1));
            stack.add(new MapPosition(x, y + 1));
            stack.add(new MapPosition(x + 1, y + 1));
            stack.add(new MapPosition(x - 1, y + 1));
            stack.add(new MapPosition(x + 1, y - 1));
            stack.add(new MapPosition(x - 1, y - 1));
        }
    }



    /**
     * Searches squares of growing size centred on center until SpawnMapPositionValidator2 accepts
     * a position. Distance d gives a square of side 2d + 1; center (10, 10) with d = 2 gives the 5
     * by 5 area starting at (8, 8). The whole square, inner cells included, is searched each
     * round. The do-while tries the starting distance even when it is already at or above
     * maxDistance; otherwise distances up to maxDistance - 1 are tried before null is returned.
     */
    public MapPosition getValidSpot2(TileMap map, MapPosition center, int distance, int maxDistance) {
        SpawnMapPositionValidator2 validator = new SpawnMapPositionValidator2(map);
        StandardLocationFinder locationFinder = new StandardLocationFinder(map.width, map.height, validator);
        MapPosition position = null;
        do {
            MapArea spawnArea = new MapArea(center.x - distance, center.y - distance, 1 + distance * 2, 1 + distance * 2);
            // The same finder is reused; restrictArea is called on it again each round with the
            // new square.
            locationFinder.restrictArea(spawnArea);
            position = locationFinder.getPosition();
            if (position != null) {
                return position;
            }
        } while (++distance < maxDistance);

        return null;
    }

    /**
     * Same widening-square search and distance rule as getValidSpot2, with
     * SpawnMapPositionValidator3, built from the map and the given field of view, deciding which
     * positions are accepted.
     */
    public MapPosition getValidNearbySpotNotVisibleToPlayer(TileMap map, FieldOfView view, MapPosition center, int distance, int maxDistance) {
        SpawnMapPositionValidator3 validator = new SpawnMapPositionValidator3(map, view);
        StandardLocationFinder locationFinder = new StandardLocationFinder(map.width, map.height, validator);
        MapPosition position = null;
        do {
            MapArea spawnArea = new MapArea(center.x - distance, center.y - distance, 1 + distance * 2, 1 + distance * 2);
            locationFinder.restrictArea(spawnArea);
            position = locationFinder.getPosition();
            if (position != null) {
                return position;
            }
        } while (++distance < maxDistance);

        return null;
    }

}
