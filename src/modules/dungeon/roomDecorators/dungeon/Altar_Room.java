/*
 * Determines the room's walkway, then places an interactable altar statue bound to the
 * "GivePlayerBlessing" interaction at the exact center, with one tile of padding. The placement
 * result is not checked, so the room can end up with no altar.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;

public class Altar_Room extends RoomDecorator
{
	private static final long serialVersionUID = -5409667391841449246L;

	public Altar_Room()
	{
		super("AltarRoom");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());
		
		placeChest(map, room);
	}
	
	private void placeChest(MapGenContext map, MapRoom mapRoom)
	{
		PlacementRequest
			.placeInteractableFeature("altarstatue_1", "GivePlayerBlessing")
			.atLocation(PlacementLocation.ExactCenter)
			.withPadding(1)
			.applyTo(map.tileReservation, mapRoom);
	}
	
	
	


}
