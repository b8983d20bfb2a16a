/*
 * Widens hallways on a tile map into irregular grand hallways. Each hallway is painted as hallway
 * floor, and any hallway longer than 4 on a side is split lengthwise into two 2-tile halves tagged
 * with a grow direction. Each half is then cut into random-length pieces. Every piece grows
 * outward a tile at a time until it is 4 tiles thick or meets room padding. The pieces and the
 * unchanged intersections are returned, all marked as grand hallways.
 */
package dot.mapgen3.tools;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapRoomGroup;
import dot.mapgen3.RoomFlag;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.Utils;

import java.util.ArrayList;

public class HallwayExpander {

	public ArrayList<MapRoom> execute(TileMap map, ArrayList<MapRoom> rooms, ArrayList<MapRoom> hallways) {
		// Painting happens once, before any growth. The grow passes only read floorStyle, so
		// pieces never block one another and only padding already on the map stops them.
		for (MapRoom hallway : hallways)
			map.setAs(hallway.mapArea(), FloorStyle.MapGen_Hallway);
		
		// split hallways into north south and west east
		// divide hallways
		ArrayList<MapRoom> northSouthHallways = new ArrayList<>();
		ArrayList<MapRoom> westEastHallways = new ArrayList<>();
		ArrayList<MapRoomGroup<MapRoom>> westEastSlicedGroups = new ArrayList<>();
		ArrayList<MapRoomGroup<MapRoom>> northSouthSlicedGroups = new ArrayList<>();
		
		divideHallways(hallways, northSouthHallways, westEastHallways);
		sliceHallwaysEastWest(westEastHallways, westEastSlicedGroups);
		sliceHallwaysNorthSourth(northSouthHallways, northSouthSlicedGroups);
		growNorthSouth(map, northSouthSlicedGroups);
		growWestEast(map, westEastSlicedGroups);
		
		// Results come in this order: north-south pieces, west-east pieces, then intersections. A
		// non-intersection hallway no more than 4 on either side is never split and so is not
		// returned.
		ArrayList<MapRoom> returnRooms = new ArrayList<>();
		for (MapRoomGroup<MapRoom> group : northSouthSlicedGroups)
			returnRooms.addAll(group.rooms);
		for (MapRoomGroup<MapRoom> group : westEastSlicedGroups)
			returnRooms.addAll(group.rooms);
		
		// hallways flagged 20 are not divided and are returned unchanged
		for (MapRoom newHallway : hallways) {
			if (newHallway.flag == RoomFlag.FLAG_HallwayIntersection)
				returnRooms.add(newHallway);
		}

		for (MapRoom room : returnRooms)
			room.isGrandHallway = true;
		
		return returnRooms;
	}

	/**
	 * Repeats passes over each group until a pass grows nothing. A 2-wide piece grows to 3, then
	 * to 4, and the width > 3 test then finishes it, so each half adds at most 2 tiles. Finishing
	 * overwrites the grow flag, so the piece's direction is lost.
	 */
	private void growWestEast(TileMap map, ArrayList<MapRoomGroup<MapRoom>> westEastSlicedGroups) {
		for (MapRoomGroup<MapRoom> group : westEastSlicedGroups) {
			boolean allFinished = false;

			while (!allFinished) {
				allFinished = true;

				for (MapRoom room : group.rooms) {
					// flag 1 marks a slice that is done growing
					if (room.flag == 1)
						continue;
					if (room.size.width > 3) {
						room.flag = 1;
						continue;
					}
					
					// try to grow
					boolean canGrow = true;
					
					// flag 25 is the west half, which grows westwards
					int xPos = 0;
					if (room.flag == RoomFlag.FLAG_GrowWest)
						xPos = (int)room.x1() - 1;
					else
						xPos = (int)room.x2() + 1;
					
					// Scans from one row above y1() through y1() + height, so the tiles diagonally
					// past both ends of the new column are checked too.
					for (int y = -1; y <= room.size.height; y++) {
						int yPos = (int)room.y1() + y;
						if (map.floorStyle[xPos][yPos] == FloorStyle.MapGen_RoomPadding.value) {
							canGrow = false;
							break;
						}
					}
					
					if (!canGrow)
						room.flag = 1;
					else {
						// West pieces step left as they widen, which keeps their east edge fixed;
						// east pieces only widen.
						if (room.flag == RoomFlag.FLAG_GrowWest) {
							room.position.x -= 1;
							room.size.width++;
						} else {
							room.size.width++;
						}
						allFinished = false;
					}
				}
			}
		}
	}

	/**
	 * Works like growWestEast turned on its side, growing height from 2 up to 4. Only the tiles
	 * along the new row are scanned, with no corners.
	 */
	private void growNorthSouth(TileMap map, ArrayList<MapRoomGroup<MapRoom>> northSouthSlicedGroups) {
		for (MapRoomGroup<MapRoom> group : northSouthSlicedGroups) {
			boolean allFinished = false;

			while (!allFinished) {
				allFinished = true;

				for (MapRoom room : group.rooms) {
					if (room.flag == 1)
						continue;
					if (room.size.height > 3) {
						room.flag = 1;
						continue;
					}
					
					// try to grow
					boolean canGrow = true;

					// flag 23 is the north half, which grows northwards
					int yPos = 0;
					if (room.flag == RoomFlag.FLAG_GrowNorth)
						yPos = (int)room.y1() - 1;
					else
						yPos = (int)room.y2() + 1;
					
					for (int x = 0; x < room.size.width; x++) {
						int xPos = (int)room.x1() + x;
						if (map.floorStyle[xPos][yPos] == FloorStyle.MapGen_RoomPadding.value) {
							canGrow = false;
							break;
						}
					}
		
					if (!canGrow) {
						room.flag = 1;
					} else {
						if (room.flag == RoomFlag.FLAG_GrowNorth) {
							room.position.y -= 1;
							room.size.height++;
						} else {
							room.size.height++;
						}
						allFinished = false;
					}
				}
			}
		}
	}

	/**
	 * Each step adds Utils.randInt(6, 12), and an end past width - 4 snaps to the full width, so
	 * the last piece absorbs the rest. Example, width 20: steps of 8 and 10 give ends 8 and 18; 18
	 * > 16 snaps to 20, giving pieces of 8 and 12. Each half gets its own group.
	 */
	private void sliceHallwaysNorthSourth(ArrayList<MapRoom> northSouthHallways, ArrayList<MapRoomGroup<MapRoom>> northSouthSlicedGroups) {
		for (MapRoom hallway : northSouthHallways) {
			MapRoomGroup group = new MapRoomGroup<MapRoom>();
			northSouthSlicedGroups.add(group);
			
			int xStart = 0;
			int xEnd = 0;
			
			while(xEnd < hallway.size.width) { 
				xStart = xEnd;
				xEnd += Utils.randInt(6, 12);
				if (xEnd > (hallway.size.width - 4))
					xEnd = hallway.size.width;
				
				MapRoom subHallway = new MapRoom();
				subHallway.position.x = hallway.x1() + xStart;
				subHallway.position.y = hallway.y1();
				subHallway.size.width = xEnd - xStart;
				subHallway.size.height = hallway.size.height;
				subHallway.flag = hallway.flag;
				
				group.rooms.add(subHallway);
			}
		}			
	}

	/**
	 * Makes the same cut along y for tall halves, and the pieces keep the full width.
	 */
	private void sliceHallwaysEastWest(ArrayList<MapRoom> westEastHallways, ArrayList<MapRoomGroup<MapRoom>> westEastSlicedGroups) {
		for (MapRoom hallway : westEastHallways) {
			MapRoomGroup group = new MapRoomGroup<MapRoom>();
			westEastSlicedGroups.add(group);
			
			int yStart = 0;
			int yEnd = 0;
			while(yEnd < hallway.size.height) {
				yStart = yEnd;
				yEnd += Utils.randInt(6, 12);
				if (yEnd > (hallway.size.height - 4))
					yEnd = hallway.size.height;
				
				MapRoom subHallway = new MapRoom();
				subHallway.position.x = hallway.x1();
				subHallway.position.y = hallway.y1() + yStart;
				subHallway.size.width = hallway.size.width;
				subHallway.size.height = yEnd - yStart;
				subHallway.flag = hallway.flag;
				
				group.rooms.add(subHallway);
			}
		}
	}

	/**
	 * Width is tested first, so a hallway over 4 in both directions is split into top and bottom
	 * halves. Each half is always 2 tiles thick, measured from the top or left edge, whatever the
	 * original thickness.
	 */
	private void divideHallways(ArrayList<MapRoom> hallways, ArrayList<MapRoom> northSouthHallways, ArrayList<MapRoom> westEastHallways) {
		for (MapRoom newHallway : hallways) {
			if (newHallway.flag == RoomFlag.FLAG_HallwayIntersection)
				continue;
			
			// halves are flagged 23 (north), 24 (south), 25 (west) and 26 (east)
			if (newHallway.size.width > 4) {
				MapRoom room1 = new MapRoom(newHallway.x1(), newHallway.y1(), newHallway.size.width, 2);
				room1.flag = RoomFlag.FLAG_GrowNorth;
				MapRoom room2 = new MapRoom(newHallway.x1(), newHallway.y1() + 2, newHallway.size.width, 2);
				room2.flag = RoomFlag.FLAG_GrowSouth;
				northSouthHallways.add(room1);
				northSouthHallways.add(room2);
			} else if (newHallway.size.height > 4){
				MapRoom room1 = new MapRoom(newHallway.x1(), newHallway.y1(), 2, newHallway.size.height);
				room1.flag = RoomFlag.FLAG_GrowWest;
				MapRoom room2 = new MapRoom(newHallway.x1() + 2, newHallway.y1(), 2, newHallway.size.height);
				room2.flag = RoomFlag.FLAG_GrowEast;
				westEastHallways.add(room1);
				westEastHallways.add(room2);

			}
		}
	}
}
