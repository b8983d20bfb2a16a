/*
 * Builds a large caved-in temple hall that holds the main stairs down. _apply runs a fixed
 * sequence on one MapGenContext: it reserves the door tile, then places the stairs and broken
 * fixtures, then four batches of square wall pillars, then wall rows along the north and south
 * edges, then monsters and rubble. Each pillar clears the walls around it, so the pillars must run
 * before the north and south walls or they could erase parts of them.
 */
package modules.factions.durankirefugees.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class TempleDurankiConfusionRoom extends RoomDecorator {

	private static final long serialVersionUID = 6909407494022457482L;

	public TempleDurankiConfusionRoom() {
		super("temple_duranki_confusion");
		hasMainDownStairs = true;
		avoidDoors = true;
	}
	
	@Override
	public MapSize getPreferredSize() {
		return new MapSize(135, 40);
	}
	
	// wall style used for the caved-in walls and pillars
	private final byte caveInWallStyle = 3;
	
    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
    	RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		// Runs before any feature request, so the tile in front of the door is already reserved
		// when the stairs, fixtures, monsters and rubble are placed.
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());
    	
		placeBrokenStructures(map, room);
		// There are four passes, largest first: 65 pillars of size 7, 50 of size 5, 60 of size 4
		// and 30 of size 3. Each pillar clears its own square first, so later, smaller pillars can
		// cut into ones laid earlier.
		placePillars(map, room, 7, 65);
		placePillars(map, room, 5, 50);
		placePillars(map, room, 4, 60);
		placePillars(map, room, 3, 30);
		placeNorthWall(map, room);
		placeSouthWall(map, room);
		placeCreatures(map, room);
		placeRubble(map, room);
    }
    
    private void placeBrokenStructures(MapGenContext map, MapRoom room) {
    	// The stairs go first, on the west edge with 3 tiles of padding, before any of the clutter
    	// requests run.
    	PlacementRequest.placeFeature("main_stairs_down")
    		.atLocation(PlacementLocation.WestEdge)
    		.withPadding(3)
    		.applyTo(map.tileReservation, room);
    	
    	PlacementRequest.placeFeature("null_spawner_broken")
    		.placeMany(3)
    		.withPadding(1)
    		.applyTo(map.tileReservation, room);

    	PlacementRequest.placeFeature("temple_power_conduit_broken")
    		.placeMany(4)
    		.withPadding(1)
    		.applyTo(map.tileReservation, room);
    	
    	PlacementRequest.placeFeature("temple_torchstand_broken")
    		.placeMany(7)
    		.withPadding(1)
    		.applyTo(map.tileReservation, room);    	
    }
    
    private void placeTraps(MapGenContext map, MapRoom room) {
    	for (int x = 0; x < 25; x++) {
    		PlacementRequest.placeFeature("temple_blue_trap")
    			.withSouthPadding(1)
    			.applyTo(map.tileReservation, room);
    	}
    	
    	for (int x = 0; x < 25; x++) {
    		PlacementRequest.placeFeature("temple_blue_trap")
    			.withEastPadding(1)
    			.applyTo(map.tileReservation, room);
    	}
    }
    
    private void placeRubble(MapGenContext map, MapRoom room) {
    	for (int x = 0; x < 50; x++) {
    		// Builds feature ids of the form temple_rubble_0N, where N is drawn by
    		// Utils.randInt(1, 8). Each of the 50 requests targets the room center.
    		String rubbleType = "temple_rubble_0" + Utils.randInt(1, 8);
    		PlacementRequest.placeFeature(rubbleType)
    			.atLocation(PlacementLocation.Center)
    			.applyTo(map.tileReservation, room);
    	}
    }
    
    private void placeCreatures(MapGenContext map, MapRoom room) {
    	for (int x = 0; x < 2; x++) {
    		PlacementRequest.placeMonster("spire_sentinel")
    			.applyTo(map.tileReservation, room);
    	}
    	
    	for (int x = 0; x < 3; x++) {
    		PlacementRequest.placeMonster("null_defender")
    			.applyTo(map.tileReservation, room);
    	}
    }
    
    private void placeNorthWall(MapGenContext map, MapRoom room) {
    	// place walls along the top of the room (cave-in!)
		int global_x = (int) room.x1();
		int global_y = (int) room.y1();

		// For every column, rows 0 to 3 from y1 are always tried, and row 4 only when
		// Utils.roll(0.7d) succeeds, which gives a ragged band four or five rows deep.
		for (int x = 0; x < room.size.width; x++) {
			for (int y = 0; y < 4; y++) {
        		map.tryAddWall(global_x + x, global_y + y, caveInWallStyle);
			}
			// sometimes one row deeper
			if (Utils.roll(0.7d)) {
				map.tryAddWall(global_x + x, global_y + 4, caveInWallStyle);
			}
		}
    }
    
    private void placeSouthWall(MapGenContext map, MapRoom room) {
    	// place walls along the bottom of the room (cave-in!)
		int global_x = (int) room.x1();
		// Counts up from y1 + height - 1. Rows height-1, height-2, height-3 and height-4 are always
		// tried, and height-5 only sometimes.
		int global_y = (int) room.y1() + room.size.height - 1;

		for (int x = 0; x < room.size.width; x++) {
			for (int y = 0; y < 4; y++) {
				map.tryAddWall(global_x + x, global_y - y, caveInWallStyle);
			}
			// sometimes one row deeper
			if (Utils.roll(0.7d)) {
				map.tryAddWall(global_x + x, global_y - 4, caveInWallStyle);
			}
		}
    }
    
    /**
     * Stamps amount solid square pillars of side pillarSize at random offsets, each inside a
     * cleared square one tile larger on every side. Example: pillarSize 7 gives pillarAreaSize 9,
     * so in a room 135 wide the x offset comes from randInt(0, 126), and walls fill offsets 1 to 7
     * of the 9-tile square, leaving an open ring one tile wide.
     */
    private void placePillars(MapGenContext map, MapRoom room, int pillarSize, int amount) {
    	
    	int pillarAreaPadding = 1;
    	int pillarAreaSize = pillarSize + (pillarAreaPadding * 2);
    	
		int global_x = (int) room.x1();
		int global_y = (int) room.y1();
		
		int min_x = 0;
		int min_y = 0;
		
		int max_x = room.size.width - pillarAreaSize;
		int max_y = room.size.height - pillarAreaSize;
		
		for (int x = 0; x < amount; x++) {
			
			int xCo = global_x + Utils.randInt(min_x, max_x);
			int yCo = global_y + Utils.randInt(min_y, max_y);
			
			map.clearWalls(xCo, yCo, pillarAreaSize, pillarAreaSize);
			
			for (int wall_x = pillarAreaPadding; wall_x < pillarSize + pillarAreaPadding; wall_x++) {
				for (int wall_y = pillarAreaPadding; wall_y < pillarSize + pillarAreaPadding; wall_y++) {
					map.tryAddWall(xCo + wall_x, yCo + wall_y, caveInWallStyle);
		    	}
			}
		}
    }
}
