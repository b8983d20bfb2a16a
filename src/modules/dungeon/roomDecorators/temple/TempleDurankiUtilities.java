/*
 * Static helpers for temple rooms, including a byte constant for the dungeon pit floor style. The
 * check returns true as soon as any tile of a room-relative rectangle, or of its one-tile border,
 * is not a valid spawn.
 */
package modules.dungeon.roomDecorators.temple;

import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;
import dot.tilemap.FloorStyle;

public class TempleDurankiUtilities {

	static final byte pitFloorStyle = FloorStyle.DungeonPit.value;
	
	public static boolean overlapsOrAdjacentToInvalidSpawn(MapGenContext map, MapRoom room, int topLeftX, int topLeftY, int width, int height){
		// Rows and columns run from -1 through the size, so a 2-wide, 3-tall block checks a 4x5
		// window.
		for(int row = -1; row < height+1; row++){
			for(int column = -1; column < width+1; column++){
				if(map.isValidSpawn(room.mapArea().x1() + topLeftX+column, room.mapArea().y1()+topLeftY+row) == false){
					return true;
				}
			}
		}
		
		return false;
	}
	
}
