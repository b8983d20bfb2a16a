/*
 * Decorates a small room that holds the main up stairs, a tomb door and a lore note, with enemy
 * spawns turned off. _apply determines the walkway first and then places the stairs. After that it
 * places the door at position (0, 2) with no padding, and last the "duranki_4" note at the center.
 * All of these go through map.tileReservation.
 */
package modules.factions.durankirefugees.decorators;

import dot.Logger;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.map.MapSize;

// leads up, but blocked off
public class TempleDurankiStairsUpBlocked extends RoomDecorator {

	private static final long serialVersionUID = -7285580766324839630L;
	
	public TempleDurankiStairsUpBlocked() {
		super("temple_duranki_stairs_up_blocked");
		allowEnemySpawns = false;
		hasMainUpStairs = true;
		avoidDoors = true;
	}
	
	@Override
	public MapSize getPreferredSize() {
		return new MapSize(7, 9);
	}
	
    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
    	RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());
		placeStairs(map, room);
    	
    	// Placed after the stairs, so the stairs get their tiles first.
    	PlacementRequest.placeFeature("temple_tomb_door")
    		.atLocation(0, 2)
    		.withPadding(0)
    		.applyTo(map.tileReservation, room);
    	
    	addGroundNote(map, room);
    }
    
    private void addGroundNote(MapGenContext map, MapRoom room) {
		// examine effect - give note item
		ImmediateEffect effect1 = ImmediateEffectBank.instance.get("give_player_item");
		ImmediateEffectReference reference1 = new ImmediateEffectReference(effect1);
		reference1.params.add("item", "duranki_4");
		
		// examine effect - open note book
		ImmediateEffect effect2 = ImmediateEffectBank.instance.get("ReadLoreBook");
		ImmediateEffectReference reference2 = new ImmediateEffectReference(effect2);
		reference2.params.add("book", "duranki_4");
		
		// The note is requested last, so it takes a center tile left over after the stairs and the
		// door.
		PlacementRequest.placeFeature("note")
			.atLocation(PlacementLocation.Center)
			.withEffect(reference1)
			.withEffect(reference2)
			.applyTo(map.tileReservation, room);
    }
    
    /**
     * Tries the east edge with one tile of padding, then the east edge with none, then the center
     * with none, stopping at the first applyTo that succeeds. If all three fail, only an
     * information log entry is written and the room has no up stairs, although hasMainUpStairs is
     * set.
     */
    private void placeStairs(MapGenContext map, MapRoom mapRoom) {
    	// place stairs up, with fallbacks
		boolean success = PlacementRequest.placeFeature("main_stairs_up")
			.atLocation(PlacementLocation.EastEdge)			
			.withPadding(1)
			.applyTo(map.tileReservation, mapRoom);
		
		if (!success) {
			success = PlacementRequest.placeFeature("main_stairs_up")
				.atLocation(PlacementLocation.EastEdge)		
				.withPadding(0)
				.applyTo(map.tileReservation, mapRoom);
		}
		
		if (!success) {
			success = PlacementRequest.placeFeature("main_stairs_up")
				.atLocation(PlacementLocation.Center)		
				.withPadding(0)
				.applyTo(map.tileReservation, mapRoom);
		}
		
		if (!success) {
			Logger.information("WARNING - failed to place stairs down!");
		}
    }
}
