/*
 * Marks every tile that lies on any edge path and gets a per-tile code for that pattern from
 * MapUtil.calculateBooleanJunctions. It stores those codes in context.junctions. Each marked tile
 * then gets an image value chosen from its code and from how its height compares with its four
 * neighbours. Unmarked tiles are left untouched.
 */
package dot.mapgen3.mountain.steps;

import dot.mapgen3.MapUtil;
import dot.mapgen3.mountain.CreateMountainStep;
import dot.mapgen3.mountain.MountainContext;

import dalrovel.map.MapPosition;
import dalrovel.map.TilePath;

/**
 * Figure out what edges belong to a mountain, this covers edges and not actual slope designs
 */
public class DetermineMountainEdges
    implements CreateMountainStep
{
    @Override
    public void execute(MountainContext context)
    {
        var width = context.width;
        var height = context.height;
        var heightMap = context.heightMap;
        var imageType = context.mountainImageType;
        boolean [][] goodEdges = new boolean [width][height];

        for(TilePath edgePath : context.edgePaths) {
            for(MapPosition tile : edgePath.path) {
                int x = tile.x;
                int y = tile.y;
                goodEdges[x][y] = true;
            }
        }

        short[][] junctions = MapUtil.calculateBooleanJunctions(goodEdges, width, height);
        context.junctions = junctions;
        for(int x = 0; x < width; x++) {
            for(int y = 0; y < height; y++) {
                if(goodEdges[x][y]) {
                    // A marked tile is always overwritten, with 0 when no check matches.
                    // getImageType reads all four neighbours, so a marked tile on the outer row or
                    // column throws ArrayIndexOutOfBoundsException.
                    imageType[x][y] = getImageType(imageType, junctions[x][y], x, y, heightMap);
                }
            }
        }

    }

    private byte getImageType(byte[][] imageType, short junction, int x, int y, byte[][] heightMap) {
        final byte frontWall01 = (byte) 43;
        byte heightMe = heightMap[x][y];
        byte heightAbove = heightMap[x][y-1];
        byte heightBelow = heightMap[x][y+1];
        byte heightLeft = heightMap[x-1][y];
        byte heightRight = heightMap[x+1][y];

        // cases without a match fall through to the following checks
        switch (junction) {
            // With no break, a code whose tests fail runs the next group's tests. Code 17, level
            // with the tiles above and below, fails three up/down groups and then returns 13 if it
            // is higher than the tile to its right.
            case 17:
            case 18:
            case 33:
                if(heightMe > heightAbove){
                    return 5;
                }
                if(heightMe > heightBelow){
                    return 17;
                }
            case 36:
            case 66:
            case 68:
                if(heightMe > heightAbove){
                    return 1;
                }
                if(heightMe > heightBelow){
                    return 21;
                }
            case 25:
            case 136:
            case 137:
            case 140:
            case 145:
            case 152:
            case 200:
                if(heightMe > heightAbove){
                    return 11;
                }
                if(heightMe > heightBelow){
                    return 27;
                }
            // Every group repeats one of two comparisons, up/down or left/right. A fall-through
            // can only succeed when it crosses from one kind to the other; once both have failed,
            // every later test fails too.
            case 19:
            case 34:
            case 35:
            case 38:
            case 49:
            case 50:
            case 70:
            case 98:
            case 100:
                if(heightMe > heightRight){
                    return 13;
                }
                if(heightMe > heightLeft){
                    return 9;
                }
            case 40:
                if(heightMe > heightRight){
                    return 20;
                }
                if(heightMe > heightLeft){
                    return 10;
                }
            case 160:
                if(heightMe > heightRight){
                    return 18;
                }
                if(heightMe > heightLeft){
                    return 12;
                }
            case 10:
                if(heightMe > heightRight){
                    return 5;
                }
                if(heightMe > heightLeft){
                    return 33;
                }
            case 130:
                if(heightMe > heightRight){
                    return 37;
                }
                if(heightMe > heightLeft){
                    return 1;
                }
            // Codes entering between case 19's group and case 130 whose left/right tests failed
            // can still match here. Code 40, level with both sides but higher than the tile above,
            // returns 1.
            case 72:
                if(heightMe > heightAbove){
                    return 1;
                }
                if(heightMe > heightBelow){
                    return 27;
                }
            case 144:
                if(heightMe > heightAbove){
                    return 5;
                }
                if(heightMe > heightBelow){
                    return 27;
                }
            case 132:
                if(heightMe > heightAbove){
                    return 11;
                }
                if(heightMe > heightBelow){
                    return 28;
                }
            case 9:
                if(heightMe > heightAbove){
                    return 11;
                }
                if(heightMe > heightBelow){
                    return 26;
                }
                // Unlisted codes go to default, and both paths reach the same return of 0 as a
                // code whose every test failed.
                break;
            default:
                break;
        }

        return 0;
    }
}
