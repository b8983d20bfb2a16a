/*
 * Assigns mountain image values in three passes over shared context arrays. First, each tile on an
 * edge path gets a value from its junction code and its height against its four neighbours, and
 * some branches also set context.marks to 1. Next, empty tiles inside the border take a value from
 * the images around them. Last, each non-empty tile may rewrite itself or a neighbour depending on
 * which neighbours are empty. That pass edits imageType while scanning it column by column, so a
 * write ahead of the scan can trigger further rules.
 */
package dot.mapgen3.mountain.steps;

import dot.mapgen3.MapUtil;
import dot.mapgen3.mountain.CreateMountainStep;
import dot.mapgen3.mountain.MountainContext;

import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.TilePath;

/**
 * Detects the edges of a given mountain area and decides what image they should be based on the heightmap
 */
public class DetermineMountainImages
    implements CreateMountainStep
{
    @Override
    public void execute(MountainContext context)
    {
        var width = context.width;
        var height = context.height;
        var heightMap = context.heightMap;
        var imageType = context.mountainImageType;
        var isEdge = context.edge;

        // Built fresh on each run, so only tiles on the current paths count as edges, whatever
        // imageType already holds.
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
                    imageType[x][y] = getImageType(imageType, context.marks, junctions[x][y], x, y, heightMap);
                }
            }
        }

        // Runs after every edge tile has its value, so the fill can look at neighbours on all
        // sides.
        setNearbyImages(imageType, width, height);

        for(int x = 0; x < width; x++) {
            for(int y = 0; y < height; y++) {
                // checkTile returns at once on empty tiles, but any non-empty tile in the outer
                // row or column would index outside the array.
                checkTile(isEdge, context.marks, heightMap, imageType, x, y);
            }
        }
    }

    private void checkTile(boolean[][] isEdge, byte[][] mark, byte[][] height, byte[][] imageType, int x, int y) {
        if(imageType[x][y] == 0) {
            return;
        }
        // Read once up front: later writes in this call don't change them, while writes by tiles
        // scanned earlier in this pass do.
        boolean northWest = imageType[x - 1][y - 1] == 0;
        boolean north = imageType[x][y - 1] == 0;
        boolean northEast = imageType[x + 1][y - 1] == 0;
        boolean southWest = imageType[x - 1][y + 1] == 0;
        boolean south = imageType[x][y + 1] == 0;
        boolean southEast = imageType[x + 1][y + 1] == 0;
        boolean west = imageType[x - 1][y] == 0;
        boolean east = imageType[x + 1][y] == 0;

        byte image = imageType[x][y];

        // Rules are tried in order and most return at the first match, so only image 33 can get
        // two rewrites.
        if(image == 21 && imageType[x][y - 1] == 20 && east) {
            imageType[x+1][y-1] = 23;
            imageType[x+1][y] = 31;
            return;
        }

        // Does not return: image 33 with empty tiles north and east also gets 23 and 31 written
        // east and south-east by the next rule.
        if(image == 33 && north) {
            imageType[x][y - 1] = 47;
        }

        // we know its middle east
        if(east && (image == 26 || image == 27 || image == 17 || image == 33)) {
            // Column x+1 is still ahead in the scan, so the 23 and 31 written there are later
            // checked as tiles in their own right. Writes to column x-1, or upward in column x,
            // are already past.
            imageType[x+1][y] = 23;
            imageType[x+1][y+1] = 31;
            return;
        }
        if(east && image == 28) {
            imageType[x+1][y-1] = 23;
            imageType[x+1][y] = 31;
            return;
        }

        // we know its middle west
        if(image == 17 && imageType[x][y - 1] == 18 && west) {
            imageType[x-1][y-1] = 24;
            imageType[x-1][y] = 32;
            return;
        }
        if(west && (image == 28 || image == 27 || image == 21 || image == 37)) {
            imageType[x-1][y] = 24;
            imageType[x-1][y+1] = 32;
            return;
        }
        if(west && image == 26) {
            imageType[x-1][y-1] = 24;
            imageType[x-1][y] = 32;
            return;
        }
        if(image == 20 && west && south) {
            imageType[x][y] = 24;
            imageType[x][y + 1] = 32;
            return;
        }
        // Image 2 with an empty west side becomes 39 here, so the later rule that turns image 2
        // into 15 only sees tiles whose west side is filled.
        if(image == 2 && west) {
            imageType[x][y] = 39;
            return;
        }
        // Likewise, image 4 with an empty east side becomes 40 before the later north rule, which
        // therefore needs east filled.
        if(image == 4 && east) {
            imageType[x][y] = 40;
            return;
        }

        // These are the backside of the corner images
        if(image == 20 && east && north && imageType[x - 1][y + 1] == 0) {
            imageType[x][y] = 48;
            return;
        }
        if(image == 18 && west && north && imageType[x + 1][y + 1] == 0) {
            imageType[x][y] = 47;
            return;
        }
        // Checked before the next rule, so image 11 with both west and east empty becomes 16, not
        // 15.
        if(image == 11 && west) {
            imageType[x][y] = 16;
            return;
        }
        if(image == 11 && east && southEast) {
            imageType[x][y] = 15;
            return;
        }

        if(image == 4 && north) {
            imageType[x][y] = 16;
            return;
        }

        // Writes 48 to the tile above, which the scan has already passed, so that tile's rules are
        // not run again.
        if(image == 37 && north) {
            imageType[x][y -1 ] = 48;
            return;
        }
        if(image == 2 && north) {
            imageType[x][y] = 15;
            return;
        }
        if((image == 1 || image == 10) && east) {
            imageType[x][y] = 15;
            return;
        }
    }

    private void setNearbyImages(byte[][] imageType, int width, int height) {
        // Skips the outer row and column so every neighbour read stays inside the array; border
        // tiles stay as they are.
        for(int x = 1; x < width-1;x++) {
            for(int y = 1; y< height - 1; y++) {
                if(imageType[x][y] == 0) {
                    // The tile above decides first. Left, right and below are read only when it
                    // holds none of 33, 37, 26, 17, 28, 21 or 27.
                    byte up = imageType[x][y-1];
                    if(up == 33) {
                        imageType[x][y] = (byte) 41;
                    }
                    else if(up == 37) {
                        imageType[x][y] = (byte) 45;
                    }
                    else if(up == 26 || up == 17) {
                        imageType[x][y] = 25;
                    }
                    else if(up == 28 || up == 21 ) {
                        imageType[x][y] = (byte) 29;
                    }
                    else if(up == 27) {
                        imageType[x][y] = (byte) Utils.randInt(42, 44);
                    }
                    else {
                        byte left = imageType[x-1][y];
                        byte right = imageType[x+1][y];
                        byte down = imageType[x][y+1];
                        // First match wins: with nothing above, a tile with 1 to its left and 13
                        // below becomes 2, not 20.
                        if(left == 1 || up == 1 || up == 9) {
                            imageType[x][y] = 2;
                        }
                        else if(down == 13) {
                            imageType[x][y] = 20;
                        }
                        else if(down == 9) {
                            imageType[x][y] = 18;
                        }
                        else if(right == 5 || up == 5||up == 13) {
                            imageType[x][y] = 4;
                        }
                        else if(imageType[x-1][y] == 17 && down != 0) {
                            imageType[x][y] = 18;
                        }
                        else if(imageType [x][y+1] == 17 || imageType[x][y + 1] == 26) {
                            imageType[x][y] = 18;
                        }
                        else if(imageType[x+1][y] == 21
                        ) {
                            imageType[x][y] = 20;
                        }
                        else if( imageType[x][y+1] == 21 || imageType[x][y + 1] == 28) {
                            imageType[x][y] = 20;
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same fall-through lookup as DetermineMountainEdges but with its own code lists. The
     * branches in the groups for 40, 160 and 104 also set mark[x][y] to 1 before returning.
     */
    private byte getImageType(byte[][] imageType, byte[][] mark, short junction, int x, int y, byte[][] heightMap) {
        final byte frontWall01 = (byte) 43;
        byte heightMe = heightMap[x][y];
        byte heightAbove = heightMap[x][y-1];
        byte heightBelow = heightMap[x][y+1];
        byte heightLeft = heightMap[x-1][y];
        byte heightRight = heightMap[x+1][y];

        // cases without a match fall through to the following checks
        switch (junction) {
            // A code that fails its own tests runs the next groups. Code 18, level with the tiles
            // above and below, passes through the up/down groups to case 19's group and returns 13
            // if it is higher than its right-hand tile.
            case 18:
            case 22:
            case 33:
                if(heightMe > heightAbove){
                    return 5;
                }
                if(heightMe > heightBelow){
                    return 17;
                }
            // Unlike the edge step, 40 here tests above and below, so codes falling in from 18's
            // group never pass it and set no mark.
            case 40:
                if(heightMe > heightAbove){
                    mark[x][y] = 1;
                    return 10;
                }
                if(heightMe > heightBelow){
                    mark[x][y] = 1;
                    return 21;
                }
            case 160:
                if(heightMe > heightAbove){
                    mark[x][y] = 1;
                    return 12;
                }
                if(heightMe > heightBelow){
                    mark[x][y] = 1;
                    return 17;
                }
            case 36:
            case 52:
            case 66:
            case 67:
                if(heightMe > heightAbove){
                    return 1;
                }
                if(heightMe > heightBelow){
                    return 21;
                }
            case 25:
            case 73:
            case 76:
            case 136:
            case 137:
            case 140:
            case 145:
            case 152:
            case 196:
            case 200:
                if(heightMe > heightAbove){
                    return 11;
                }
                if(heightMe > heightBelow){
                    return 27;
                }
            case 19:
            case 34:
            case 35:
            case 38:
            case 49:
            case 50:
            case 54:
            case 70:
            case 98:
            case 100:
                if(heightMe > heightRight){
                    return 13;
                }
                if(heightMe > heightLeft){
                    return 9;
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
            // Can set a mark for codes that entered elsewhere. Code 34, level with left and right
            // but higher than the tile above, fails three left/right groups and returns 1 here
            // with mark[x][y] set.
            case 104:
                if(heightMe > heightAbove){
                    mark[x][y] = 1;
                    return 1;
                }
                if(heightMe > heightBelow){
                    mark[x][y] = 1;
                    return 27;
                }
            case 72:
            case 88:
                if(heightMe > heightAbove){
                    return 1;
                }
                if(heightMe > heightBelow){
                    return 27;
                }
            case 97:
            case 144:
            case 208:
                if(heightMe > heightAbove){
                    return 5;
                }
                if(heightMe > heightBelow){
                    return 27;
                }
            case 132:
            case 133:
                if(heightMe > heightAbove){
                    return 11;
                }
                if(heightMe > heightBelow){
                    return 28;
                }
            case 68:
                if(heightMe > heightAbove){
                    return 1;
                }
                if(heightMe > heightBelow){
                    return 28;
                }
            case 17:
                if(heightMe > heightAbove){
                    return 5;
                }
                if(heightMe > heightBelow){
                    return 26;
                }
            case 9:
            case 13:
                if(heightMe > heightAbove){
                    return 11;
                }
                if(heightMe > heightBelow){
                    return 26;
                }
                // Unlisted codes, and codes whose every test failed, return 0, which leaves the
                // tile empty for setNearbyImages to fill.
                break;
            default:
                break;
        }

        return 0;
    }
}
