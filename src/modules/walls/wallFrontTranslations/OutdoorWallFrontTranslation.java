/*
 * Chooses the front-face display type of an outdoor wall tile from the tile map's junction grid in
 * two passes. getFirstPass maps the tile's junction range to a base type such as a
 * single-tile-wide wall, a door frame, an inner corner, the top-only id 1 or a center piece.
 * getWallDisplayType then adjusts that result from the neighbours. A door frame with no door
 * beside it and a different floor style on that side becomes an outer corner. A center piece next
 * to a matching inner corner becomes a corner-adjacent piece. getWallId maps lowercase names to
 * the same byte ids as the constants.
 */
package modules.walls.wallFrontTranslations;

import dot.data.walls.WallFrontTranslation;
import dot.tilemap.TileMap;

import dalrovel.Utils;

public class OutdoorWallFrontTranslation extends WallFrontTranslation {
	/**
	 * Ids 2 to 19 match the names accepted by getWallId; 0 means no wall and 1 means top only.
	 */
	static public final byte CenterA = 2;
	static public final byte CenterB = 3;
	static public final byte LeftCornerAdjacent = 4;
	static public final byte RightCornerAdjacent = 5;
	static public final byte LeftRightCornerAdjacent = 6;
	static public final byte LeftInnerCorner = 7;
	static public final byte RightInnerCorner = 8;
	static public final byte LeftRightInnerCorner = 9;
	static public final byte SingleTileWide = 10;
	static public final byte RightDoorFrame = 11;
	static public final byte RightDoorFrameCornerAdjacent = 12;
	static public final byte RightDoorFrameInnerCorner = 13;
	static public final byte LeftDoorFrame = 14;
	static public final byte LeftDoorFrameCornerAdjacent = 15;
	static public final byte LeftDoorFrameInnerCorner = 16;
	static public final byte LeftRightDoorFrame = 17;
	static public final byte LeftOuterCorner = 18;
	static public final byte RightOuterCorner = 19;
	

	public OutdoorWallFrontTranslation() {
		super("outdoor");
	}


	@Override
	public byte getWallDisplayType(TileMap tileMap, int x, int y) {
		int junction = tileMap.junction[x][y];
		byte[][] wallDisplayType = tileMap.wallDisplayType;
		
		//Verify wall exists here, don't need to compute if it doesn't.
		if (wallDisplayType[x][y] <= 0) {
			return wallDisplayType[x][y];
		}
		
		byte type = getFirstPass(tileMap,x,y);
		
		// A right door frame becomes LeftOuterCorner only when x-1 holds no door, x-1 is inside
		// the map and its floor style differs from this tile's. In every other case the first-pass
		// type is kept.
		if (type == RightDoorFrame && !tileMap.isDoor(x-1, y)) {
			if (tileMap.isInBounds(x - 1, y) && tileMap.floorStyle[x][y] != tileMap.floorStyle[x-1][y]) {
				return LeftOuterCorner;
			}
		}
		else if (type == LeftDoorFrame && !tileMap.isDoor(x+1, y)) {
			if (tileMap.isInBounds(x + 1, y) && tileMap.floorStyle[x][y] != tileMap.floorStyle[x+1][y]) {
				return RightOuterCorner;
			}
		}
		
		// Only center pieces are checked against their neighbours, and x+1 is tested before x-1. A
		// center with RightInnerCorner on its right therefore becomes RightCornerAdjacent even if
		// a LeftInnerCorner also lies on its left.
		if (type == CenterA || type == CenterB) {
			// The neighbour is run through the first pass again instead of being read from
			// wallDisplayType. Example: a junction of 170 at x+1 falls in 160 to 191, so it gives
			// RightInnerCorner and this center returns RightCornerAdjacent.
			if (tileMap.isInBounds(x + 1, y) && getFirstPass(tileMap, x+1, y) == RightInnerCorner) {
				return RightCornerAdjacent;
			}
			else if (tileMap.isInBounds(x - 1, y) && getFirstPass(tileMap, x-1, y) == LeftInnerCorner) {
				return LeftCornerAdjacent;
			}
		}
		
		return type;
	}

	/**
	 * Maps the junction value to a base type with a fixed table of ranges. Unlike the basic table,
	 * it starts at 0, so a junction of 0 gives SingleTileWide, and only a negative junction
	 * reaches the final return of the stored value.
	 */
	private byte getFirstPass(TileMap tileMap, int x, int y) {
		int junction = tileMap.junction[x][y];
		byte[][] wallDisplayType = tileMap.wallDisplayType;
		
		if (junction >= 0 && junction <= 7) return SingleTileWide;
		if (junction >= 8 && junction <= 15) return RightDoorFrame;
		if (junction >= 16 && junction <= 23) return SingleTileWide;
		
		if (junction >= 24 && junction <= 31) return RightDoorFrame;
		if (junction >= 32 && junction <= 39) return 1;
		if (junction >= 40 && junction <= 47) return LeftInnerCorner;
		
		if (junction >= 48 && junction <= 63) return 1;
		if (junction >= 64 && junction <= 71) return SingleTileWide;
		if (junction >= 72 && junction <= 79) return RightDoorFrame;
		
		if (junction >= 80 && junction <= 87) return SingleTileWide;
		if (junction >= 88 && junction <= 103) return 1;
		if (junction >= 104 && junction <= 127) return 1;
		
		
		
		if (junction >= 128 && junction <= 135) return LeftDoorFrame;
		// The center ranges keep an existing CenterA or CenterB through getRandomCenter, so tiles
		// already holding a variant get the same result when looked at again as neighbours.
		if (junction >= 136 && junction <= 143) return getRandomCenter(wallDisplayType[x][y]);
		if (junction >= 144 && junction <= 151) return LeftDoorFrame;
		
		if (junction >= 152 && junction <= 159) return getRandomCenter(wallDisplayType[x][y]);

		if (junction >= 160 && junction <= 191) return RightInnerCorner;
		if (junction >= 192 && junction <= 199) return LeftDoorFrame;

		if (junction >= 200 && junction <= 207) return getRandomCenter(wallDisplayType[x][y]);
		if (junction >= 208 && junction <= 215) return LeftDoorFrame;
		if (junction >= 216 && junction <= 223) return getRandomCenter(wallDisplayType[x][y]);

		//top only
		if (junction >= 224) return 1;
			
		//default return old value
		return wallDisplayType[x][y];
	}
	
	/**
	 * Keeps an existing center variant. Otherwise it picks CenterB when Utils.roll(4) is true and
	 * CenterA when it is false.
	 */
	private byte getRandomCenter(byte displayType) {
		if (displayType == CenterA) return CenterA;
		if (displayType == CenterB) return CenterB;
		
		if (Utils.roll(4)) {
			return CenterB;
		}
		else {
			return CenterA;
		}
	}
	
	@Override
	public byte getWallId(String name) {
		// A null or unknown name gives 0, the "none" id. Matching ignores case.
		if (name == null) return 0;
		
		switch (name.toLowerCase()) {
		case ("none"): return 0;
		case ("toponly"): return 1;
		case ("centera"): return 2;
		case ("centerb"): return 3;
		case ("leftcorneradjacent"): return 4;
		case ("rightcorneradjacent"): return 5;
		case ("leftrightcorneradjacent"): return 6;
		case ("leftinnercorner"): return 7;
		case ("rightinnercorner"): return 8;
		case ("leftrightinnercorner"): return 9;
		case ("singletilewide"): return 10;
		case ("rightdoorframe"): return 11;
		case ("rightdoorframecorneradjacent"): return 12;
		case ("rightdoorframeinnercorner"): return 13;
		case ("leftdoorframe"): return 14;
		case ("leftdoorframecorneradjacent"): return 15;
		case ("leftdoorframeinnercorner"): return 16;
		case ("leftrightdoorframe"): return 17;
		case ("leftoutercorner"): return 18;
		case ("rightoutercorner"): return 19;
		default: return 0;
		}
	}

}
