/*
 * Lays out a temple lobby with walls in the corners and sometimes at mid-edge, a fountain at the
 * exact center, a buffered walkway, four pillars, paired benches on each edge, barrels and a lore
 * note. _apply runs these steps in a fixed order on one MapGenContext. Walls and the fountain come
 * before the walkway is worked out, and the walkway before the pillars and furniture. The single
 * edge barrel is placed before the random batch of barrels.
 */
package modules.factions.durankirefugees.decorators;

import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

// a lobby with a fountain, pillars, benches and barrels
public class TempleDurankiLobbyRoom extends RoomDecorator {

	private static final long serialVersionUID = 6909407494022457482L;
	
	public TempleDurankiLobbyRoom() {
		super("temple_duranki_lobby");
	}
	
	@Override
	public MapSize getPreferredSize() {
		return new MapSize(17, 15);
	}
	
    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
    	RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());
    	
		addCornerWalls(map, room);
		placeFountain(map, room);
		reserveWalkway(map, room);
    	placePillars(map, room);
		placeBenches(map, room);
		placeAntidoteBarrel(map, room); // always on the edge of the room - place before main barrels
		placeBarrels(map, room);
		addGroundNote(map, room);
    }
    
    private void addGroundNote(MapGenContext map, MapRoom room) {
		// examine effect - give note item
		ImmediateEffect effect1 = ImmediateEffectBank.instance.get("give_player_item");
		ImmediateEffectReference reference1 = new ImmediateEffectReference(effect1);
		reference1.params.add("item", "duranki_2");
		
		// examine effect - open note book
		ImmediateEffect effect2 = ImmediateEffectBank.instance.get("ReadLoreBook");
		ImmediateEffectReference reference2 = new ImmediateEffectReference(effect2);
		reference2.params.add("book", "duranki_2");
		
		// The note goes to the fixed position (5, 5) rather than to a named location. Its two
		// examine effects both use "duranki_2": one gives the item and the other opens the lore
		// book.
		PlacementRequest.placeFeature("note")
			.atLocation(5, 5)
			.withEffect(reference1)
			.withEffect(reference2)
			.applyTo(map.tileReservation, room);
    }
    
    /**
     * Offers four "temple_barrel" requests to one random batch, one request per edge. Each pads
     * its inward side by one tile, and withDuplicatesAllowed lets the batch reuse an option.
     */
    private void placeAntidoteBarrel(MapGenContext map, MapRoom room) {
    	PlacementRequest barrelSouth = PlacementRequest.placeLootableFeature("barrel", "temple_barrel")
    		.atLocation(PlacementLocation.SouthEdge)
    		.withNorthPadding(1);
    	
		PlacementRequest barrelNorth = PlacementRequest.placeLootableFeature("barrel", "temple_barrel")
			.atLocation(PlacementLocation.NorthEdge)
			.withSouthPadding(1);
		
		PlacementRequest barrelWest = PlacementRequest.placeLootableFeature("barrel", "temple_barrel")
			.atLocation(PlacementLocation.WestEdge)
			.withEastPadding(1);
		
		PlacementRequest barrelEast = PlacementRequest.placeLootableFeature("barrel", "temple_barrel")
			.atLocation(PlacementLocation.EastEdge)
			.withWestPadding(1);
    	
		PlacementBatch.placeRandomFeature()
			.withDuplicatesAllowed()
			.addOption(barrelSouth)
			.addOption(barrelNorth)
			.addOption(barrelWest)
			.addOption(barrelEast)
			.applyTo(map.tileReservation, room);
    }
    
    /**
     * Uses a fresh RoomWalkwayCalculator with all four buffer flags set, unlike the plain
     * calculator in _apply, which only reserves the door tile.
     */
    private void reserveWalkway(MapGenContext map, MapRoom room) {
    	RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.eastBuffer = true;
		roomWalkwayCalculator.westBuffer = true;
		roomWalkwayCalculator.southBuffer = true;
		roomWalkwayCalculator.northBuffer = true;
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());
    }
    
    private void placeFountain(MapGenContext map, MapRoom room) {
    	PlacementRequest.placeFeature("fountain")
    		.atLocation(PlacementLocation.ExactCenter)
    		.withPadding(1)
    		.applyTo(map.tileReservation, room);
    }
    
    /**
     * Collects wall positions as offsets from 0 to size - 1 and hands them to tryAddWalls. For a
     * 17x15 room, the corner pairs are (0,0), (1,0), (16,0), (15,0) on top and (0,14), (1,14),
     * (16,14), (15,14) on the bottom. Rooms narrower than 7 get no walls, and the height is not
     * checked.
     */
    private void addCornerWalls(MapGenContext map, MapRoom mapRoom) {
    	// if room is too small, don't add walls
    	if (mapRoom.size.width < 7) return;
    	
    	ArrayList<MapPosition> wallTiles = new ArrayList<MapPosition>();
    	
    	// corner walls
    	wallTiles.add(new MapPosition(0, 0));	
    	wallTiles.add(new MapPosition(1, 0));
    	
    	wallTiles.add(new MapPosition(mapRoom.size.width - 1, 0));	
    	wallTiles.add(new MapPosition(mapRoom.size.width - 2, 0));
    	
    	wallTiles.add(new MapPosition(0, mapRoom.size.height - 1));	
    	wallTiles.add(new MapPosition(1, mapRoom.size.height - 1));
    	
    	wallTiles.add(new MapPosition(mapRoom.size.width - 1, mapRoom.size.height - 1));	
    	wallTiles.add(new MapPosition(mapRoom.size.width - 2, mapRoom.size.height - 1));
    	
    	// center walls
    	if (Utils.roll(0.7d)) {
	    	int midX = Utils.half(mapRoom.size.width - 1);
	    	wallTiles.add(new MapPosition(midX - 1, 0));	
	    	wallTiles.add(new MapPosition(midX, 0));
	    	wallTiles.add(new MapPosition(midX + 1, 0));
	    	
	    	int midY = Utils.half(mapRoom.size.height - 1);
	    	wallTiles.add(new MapPosition(0, midY - 1));	
	    	wallTiles.add(new MapPosition(0, midY));
	    	wallTiles.add(new MapPosition(0, midY + 1));
	    	
	    	wallTiles.add(new MapPosition(mapRoom.size.width - 1, midY - 1));	
	    	wallTiles.add(new MapPosition(mapRoom.size.width - 1, midY));
	    	wallTiles.add(new MapPosition(mapRoom.size.width - 1, midY + 1));
    	}
    	
    	// place 'em
    	tryAddWalls(map, mapRoom, wallTiles);
    }
    
    /**
     * Sets four wall blocks 2 wide, inset 3 tiles from room.x1(), x2(), y1() and y2(). Example:
     * with x1() = 10 and x2() = 26, the west pillars start at x 13 and the east pillars at 26 - 3
     * - 2 = 21. Rooms narrower than 12 get no pillars, and the height is not checked.
     */
    private void placePillars(MapGenContext map, MapRoom room) {
    	// if room is too small, don't place pillars
    	if (room.size.width < 12) return;
    	
    	int pillarWidth = 2;
    	// The height is drawn once per call, so all four pillars share it.
    	int pillarHeight = Utils.randInt(2, 3);
    	int outerPadding = 3;
    	
    	ArrayList<MapPosition> pillars = new ArrayList<MapPosition>();
    	pillars.add(new MapPosition(room.x1() + outerPadding, room.y1() + outerPadding));
    	pillars.add(new MapPosition(room.x2() - outerPadding - pillarWidth, room.y1() + outerPadding));
    	pillars.add(new MapPosition(room.x1() + outerPadding, room.y2() - outerPadding - pillarHeight));
    	pillars.add(new MapPosition(room.x2() - outerPadding - pillarWidth, room.y2() - outerPadding - pillarHeight));
    	
    	for (MapPosition pillar : pillars) {
    		map.setWall(pillar.x, pillar.y, pillarWidth, pillarHeight);
    	}
    }
    
    private void placeBenches(MapGenContext map, MapRoom room) {
    	// Each edge gets two benches from placeMany(2), with one side padded. The north edge has
    	// east padding 0, and the west, east and south edges have one tile of padding to the
    	// north, south and west.
    	PlacementRequest.placeFeature("bench_north")
    		.atLocation(PlacementLocation.NorthEdge)
    		.withEastPadding(0)
    		.placeMany(2)
    		.applyTo(map.tileReservation, room);
    	
    	PlacementRequest.placeFeature("bench_west")
			.atLocation(PlacementLocation.WestEdge)
			.withNorthPadding(1)
			.placeMany(2)
			.applyTo(map.tileReservation, room);
    	
    	PlacementRequest.placeFeature("bench_east")
			.atLocation(PlacementLocation.EastEdge)
			.withSouthPadding(1)
			.placeMany(2)
			.applyTo(map.tileReservation, room);
    	
    	PlacementRequest.placeFeature("bench_south")
			.atLocation(PlacementLocation.SouthEdge)
			.withWestPadding(1)
			.placeMany(2)
			.applyTo(map.tileReservation, room);
    }
    
    private void placeBarrels(MapGenContext map, MapRoom room) {
    	PlacementRequest barrelSouth = PlacementRequest.placeLootableFeature("barrel", "temple_barrel")
        		.atLocation(PlacementLocation.SouthEdge)
        		.withNorthPadding(1);
        	
    		PlacementRequest barrelNorth = PlacementRequest.placeLootableFeature("barrel", "temple_barrel")
    			.atLocation(PlacementLocation.NorthEdge)
    			.withSouthPadding(1);
    		
    		PlacementRequest barrelWest = PlacementRequest.placeLootableFeature("barrel", "temple_barrel")
    			.atLocation(PlacementLocation.WestEdge)
    			.withEastPadding(1);
    		
    		PlacementRequest barrelEast = PlacementRequest.placeLootableFeature("barrel", "temple_barrel")
    			.atLocation(PlacementLocation.EastEdge)
    			.withWestPadding(1);
        	
    		// The barrel count is drawn by Utils.randInt(2, 4) and passed to applyTo, over the
    		// same four edge options that placeAntidoteBarrel uses.
    		int barrels = Utils.randInt(2, 4);
    		PlacementBatch.placeRandomFeature()
    			.withDuplicatesAllowed()
    			.addOption(barrelSouth)
    			.addOption(barrelNorth)
    			.addOption(barrelWest)
    			.addOption(barrelEast)
    			.applyTo(map.tileReservation, room, barrels);
    }
}
