/*
 * Chooses the front-face display type of one wall tile from the tile map's visible junction value,
 * returning a byte id that the name table in getWallId also uses. Tiles whose stored type is zero
 * or negative keep that value. Otherwise a fixed table of junction ranges picks a single wall, a
 * corner, the top-only id 1 or a center piece, and a center piece keeps any center variant the
 * tile already has.
 */
package modules.walls.wallFrontTranslations;

import dot.data.walls.WallFrontTranslation;
import dot.tilemap.TileMap;

import dalrovel.Utils;

public class BasicWallFrontTranslation extends WallFrontTranslation{
	
	static public final byte SingleWall = 6;
	static public final byte RightCorner = 5;
	static public final byte LeftCorner = 4;
	static public final byte CenterB = 3;
	static public final byte CenterA = 2;

	public BasicWallFrontTranslation() {
		super("basic");
	}
	
	@Override
	public byte getWallDisplayType(TileMap tileMap, int x, int y) {
		// Reads junctionVisible, not junction, so the result follows what is visible at the tile.
		int vjunction = tileMap.junctionVisible[x][y];
		byte[][] wallDisplayType = tileMap.wallDisplayType;
		
		// A stored type of zero or less is returned unchanged, so only tiles that already hold a
		// wall type are worked out again.
		if (wallDisplayType[x][y] <= 0) {
			return wallDisplayType[x][y];
		}
		
		if (vjunction >= 1 && vjunction <= 7) return SingleWall;
		if (vjunction >= 8 && vjunction <= 15) return LeftCorner;
		if (vjunction >= 16 && vjunction <= 23) return SingleWall;
		
		if (vjunction >= 24 && vjunction <= 31) return LeftCorner;
		if (vjunction >= 32 && vjunction <= 63) return 1;
		if (vjunction >= 64 && vjunction <= 71) return SingleWall; 
		
		if (vjunction >= 72 && vjunction <= 79) return LeftCorner;
		if (vjunction >= 80 && vjunction <= 87) return SingleWall;
		if (vjunction >= 88 && vjunction <= 95) return LeftCorner;
		
		//Permanently top only
		if (vjunction >= 96 && vjunction <= 127) return 1;
		
		if (vjunction >= 128 && vjunction <= 135) return RightCorner; //Right Corner
		// Example: a visible junction of 140 falls in 136 to 143, so the tile gets a center piece
		// chosen by getRandomCenter.
		if (vjunction >= 136 && vjunction <= 143) return getRandomCenter(wallDisplayType[x][y]);
		if (vjunction >= 144 && vjunction <= 151) return RightCorner;
		
		if (vjunction >= 152 && vjunction <= 159) return getRandomCenter(wallDisplayType[x][y]);

		if (vjunction >= 160 && vjunction <= 191) return 1;
		if (vjunction >= 192 && vjunction <= 199) return RightCorner;

		if (vjunction >= 200 && vjunction <= 207) return getRandomCenter(wallDisplayType[x][y]);
		if (vjunction >= 208 && vjunction <= 215) return RightCorner;
		if (vjunction >= 216 && vjunction <= 223) return getRandomCenter(wallDisplayType[x][y]);

		//top only
		if (vjunction >= 224) return 1;
			
		//default return old value
		return wallDisplayType[x][y];
	}

	/**
	 * Keeps a tile that is already CenterA or CenterB, so the chosen variant does not change when
	 * the tile is worked out again. Any other value is replaced by CenterB when Utils.roll(4) is
	 * true and by CenterA otherwise.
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
		// Null and any unknown name give 0, the same id as "none". Matching ignores case because
		// the name is lowercased first.
		if (name == null) return 0;
		
		switch (name.toLowerCase()) {
		case ("toponly"): return 1;
		case ("singlewall"): return 6;
		case ("rightcorner"): return 5;
		case ("leftcorner"): return 4;
		case ("centerb"): return 3;
		case ("centera"): return 2;
		case ("none"): return 0;
		default: return 0;
		}
	}

}
