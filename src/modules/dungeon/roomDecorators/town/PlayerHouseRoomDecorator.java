/*
 * Furnishes a player-owned house room. After computing the room's walkway, it places a storage
 * chest and two storage cupboards on the north edge, one small table on the east or west edge, and
 * a bed in the centre. Every piece carries the flags player_placed and player_placed_item, and the
 * second flag names the furniture item it matches. checkRequirements lets the services layer
 * confirm that the bed, table and cupboard features and their furniture items exist.
 */
package modules.dungeon.roomDecorators.town;

import dot.data.items.ItemBank;
import dot.mapgen3.Feature;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.services.IHasRequirements;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class PlayerHouseRoomDecorator extends RoomDecorator 
implements IHasRequirements
{
	private static final long serialVersionUID = -1310070238025438180L;
	
	/**
	 * Width and height are drawn independently with Utils.randInt(7, 9), so a house can come out 7
	 * wide by 9 tall, for example.
	 */
	@Override
	public MapSize getPreferredSize() {
		return new MapSize(Utils.randInt(7, 9), Utils.randInt(7, 9));
	}
	
	public PlayerHouseRoomDecorator() {
		super("player_house");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());
		
		// The chest is interactable through PlayerAccessStorage, and its flags tie it to the
		// furniture_chest item.
		PlacementRequest.placeInteractableFeature("chest_1_north", "PlayerAccessStorage")
				.withFlag("player_placed", "true")
				.withFlag("player_placed_item", "furniture_chest")
		.atLocation(PlacementLocation.NorthEdge)
		.applyTo(map.tileReservation, room);
		
		// placeMany(2) asks for two cupboards from this one request along the north edge.
		PlacementRequest.placeInteractableFeature("cupboard_1_north", "PlayerAccessStorage")
				.withFlag("player_placed", "true")
				.withFlag("player_placed_item", "furniture_cupboard")
		.atLocation(PlacementLocation.NorthEdge)
		.placeMany(2)
		.applyTo(map.tileReservation, room);
		
		placeTable(map, room);
		placeBeds(map, room);
	}
	
	private void placeTable(MapGenContext map, MapRoom room)
	{
		
		// Each table option pads the side that faces into the room by one tile: west for the
		// east-edge table, east for the west-edge one.
		PlacementRequest eastTable = 
				PlacementRequest.placeFeature("table1x3_1")
				.withFlag("player_placed", "true")
				.withFlag("player_placed_item", "furniture_small_table")
		.atLocation(PlacementLocation.EastEdge)
		.withWestPadding(1);
		
		PlacementRequest westTable = 
				PlacementRequest.placeFeature("table1x3_1")
				.withFlag("player_placed", "true")
				.withFlag("player_placed_item", "furniture_small_table")
		.atLocation(PlacementLocation.WestEdge)
		.withEastPadding(1);
		
		// The batch chooses one of the two options at random rather than placing both.
		PlacementBatch.placeRandomFeature()
			.addOption(eastTable)
			.addOption(westTable)
		.applyTo(map.tileReservation, room);
	}
	
	private void placeBeds(MapGenContext map, MapRoom room)
	{
		// The first try is a centred bed with one tile of padding all round, which may not fit in
		// a small room.
		boolean success = PlacementRequest.placeFeature("bed_1_north")
				.withFlag("player_placed", "true")
				.withFlag("player_placed_item", "furniture_bed")
		.atLocation(PlacementLocation.Center)
		.withPadding(1)
		.applyTo(map.tileReservation, room);
		
		if(success)
			return;
		
		// The fallback places the same bed with no padding and is reached only when the padded
		// attempt reports failure.
		success = PlacementRequest.placeFeature("bed_1_north")
				.withFlag("player_placed", "true")
				.withFlag("player_placed_item", "furniture_bed")
		.atLocation(PlacementLocation.Center)
		.applyTo(map.tileReservation, room);
	}

	@Override
	public void checkRequirements() {
		Feature.checkRequirement("bed_1_north");
		Feature.checkRequirement("table1x3_1");
		Feature.checkRequirement("cupboard_1_north");
		
		ItemBank.instance.checkRequirement("furniture_cupboard");
		ItemBank.instance.checkRequirement("furniture_small_table");
		ItemBank.instance.checkRequirement("furniture_bed");
	}

}
