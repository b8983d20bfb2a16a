/*
 * Adds wall torch features beside the doors of a random subset of rooms and hallways. _execute
 * picks the subsets and calls placeDoorTorches for each one. placeDoorTorches asks
 * RoomWalkwayCalculator for candidate spots with a facing direction, keeps a random share capped
 * by maxPerRoom, and places the torch feature that matches the direction. Each placed spot is
 * marked Reserved in the shared tileReservation grid, so later spots and later events see it as
 * taken.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen3.ReserveTileType;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.Direction;
import dalrovel.map.MapPositionDirection;

import java.util.ArrayList;

/*
	Place Torches on Doors
	
*/
public class PlaceTorches2MapEvent extends MapgenEvent {
	private static final long serialVersionUID = 1777101398779338518L;

	private String northFeatureKey;
	private String eastFeatureKey;
	private String westFeatureKey;
	
	/**
	 * Cap on torches per room or hallway; 0 or less turns the cap off.
	 */
	private int maxPerRoom;
	
	public PlaceTorches2MapEvent() {
		super("PlaceTorches2");
	}
	
	@Override
	public MapgenEvent create(Params params) {
		PlaceTorches2MapEvent copy = new PlaceTorches2MapEvent();
		copy.northFeatureKey = params.getStr("north", "cultist_walltorch_north");
		copy.eastFeatureKey = params.getStr("east", "cultist_walltorch_east");
		copy.westFeatureKey = params.getStr("west", "cultist_walltorch_west");
		copy.maxPerRoom = params.getInt("maxPerRoom", 5);
		return copy;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext map) {
		// Rooms and hallways are picked separately, with fractions 0.4 and 0.3.
		ArrayList<MapRoom> selectedRooms = Utils.randomItems(map.rooms, 0.4);
		for (MapRoom room : selectedRooms) {
			placeDoorTorches(room, map);
		}
		
		ArrayList<MapRoom> selectedHallways = Utils.randomItems(map.hallways, 0.3);
		for (MapRoom room : selectedHallways) {
			placeDoorTorches(room, map);
		}
	}
	
	private void placeDoorTorches(MapRoom room, MapGenContext map) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		
		ArrayList<MapPositionDirection> torchSpots = roomWalkwayCalculator.getTorchSpots(map, room.mapArea());
		double amount = 0;
		// Half the time exactly half the spots are used; otherwise the share is drawn between 0.3
		// and 1.0.
		if (Utils.roll(0.5)) {
			amount = 0.5;
		}
		else {
			amount = Utils.randDouble(0.3, 1.0);
		}
		ArrayList<MapPositionDirection> selectedTorchSpots = Utils.randomItems(torchSpots, amount);
		if (this.maxPerRoom > 0 && selectedTorchSpots.size() > this.maxPerRoom) {
			// This int overload picks a fixed count, so a room with 8 selected spots and the
			// default cap of 5 keeps 5.
			selectedTorchSpots = Utils.randomItems(selectedTorchSpots, this.maxPerRoom);
		}
		
		Feature northFeature = FeatureBank.instance.getSafeWithWarning(this.northFeatureKey);
		Feature eastFeature = FeatureBank.instance.getSafeWithWarning(this.eastFeatureKey);
		Feature westFeature = FeatureBank.instance.getSafeWithWarning(this.westFeatureKey);
		
		byte[][] tileReservation = map.tileReservation;
		boolean[][] isBlocked = map.isBlocked;
		
		for (MapPositionDirection torchSpot : selectedTorchSpots) {
			// Only the Reserved value stops a torch here; a spot holding some other non-None
			// reservation can still get one.
			if (tileReservation[torchSpot.x][torchSpot.y] == ReserveTileType.Reserved) continue;
			if (isBlocked[torchSpot.x][torchSpot.y]) continue;
			
			Feature selectedFeature = null;
			if (torchSpot.direction == Direction.North) {
				selectedFeature = northFeature;
			}
			else if (torchSpot.direction == Direction.East) {
				selectedFeature = eastFeature;
			}
			else if (torchSpot.direction == Direction.West) {
				selectedFeature = westFeature;
			}
			
			// South-facing spots get no torch, and neither does any direction whose feature key
			// did not resolve.
			if (selectedFeature == null) {
				continue;
			}
			
			// Place
			PlacedItem placedItem = new PlacedItem(new PlaceableFeature(selectedFeature), torchSpot.x, torchSpot.y);
			map.placedFeatures.add(placedItem);
			// Marking the spot Reserved right away stops a later spot at the same tile, from this
			// room or another, from getting a second torch.
			map.tileReservation[torchSpot.x][torchSpot.y] = ReserveTileType.Reserved;
		}
	}

}
