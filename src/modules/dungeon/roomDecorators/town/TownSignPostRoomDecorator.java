/*
 * Places a job board in a town sign-post room. It goes on the room edge matching the direction
 * toward the town centre given at construction, or in the centre for any other or null direction.
 * If that fails, it retries once with no set location and one tile of south padding, and only logs
 * when both attempts fail.
 */
package modules.dungeon.roomDecorators.town;

import dot.Logger;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.map.Direction;

public class TownSignPostRoomDecorator extends RoomDecorator
{
	private static final long serialVersionUID = -8996457496163057883L;
	
	/**
	 * Final and fixed at construction; it chooses which edge the board goes on.
	 */
	private final Direction directionToCenter;
	public TownSignPostRoomDecorator(
			Direction directionToCenter) {
		super("town_signpost");	
		this.directionToCenter = directionToCenter;
	}
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		
		PlacementRequest placement = PlacementRequest.placeFeature("job_board");
		// These are reference comparisons, so a null direction falls through to Center without
		// throwing.
		if(directionToCenter == Direction.East) {
			placement.atLocation(PlacementLocation.EastEdge);
		}
		else if(directionToCenter == Direction.North) {
			placement.atLocation(PlacementLocation.NorthEdge);
		}
		else if(directionToCenter == Direction.West) {
			placement.atLocation(PlacementLocation.WestEdge);
		}
		else if(directionToCenter == Direction.South) {
			placement.atLocation(PlacementLocation.SouthEdge);
		}
		else {
			placement.atLocation(PlacementLocation.Center);
		}
		
		boolean success = placement.applyTo(map.tileReservation, room);
		
		if(!success) {
			success = PlacementRequest.placeFeature("job_board")
			.withSouthPadding(1)
			.applyTo(map.tileReservation, room);
		}
		
		if(!success) {
			Logger.information("Failed to place job board");
		}
		
	}
}
