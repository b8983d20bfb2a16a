/*
 * Spawns trap entities in hallways and in rooms that allow traps. Trap types come from a single
 * "type" key and a comma-separated "types" list; unknown keys are logged and skipped. The "amount"
 * parameter is parsed into a minimum and maximum. Each trap goes to a random hallway with chance
 * 0.3 when any hallway fits, otherwise to a random valid room. A spawn tile sized like the first
 * trap type is chosen there, an entity of a random type is created on it, and that tile is marked
 * occupied and reserved.
 */
package modules.dungeon.mapEvents;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.engine.component.Entity;
import dot.mapgen3.Feature;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedEntity;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.ReserveTileType;
import dot.services.IHasRequirements;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class Traps_MapEvent extends MapgenEvent implements IHasRequirements {
	private static final long serialVersionUID = -2181974255382304234L;
	private int minTraps, maxTraps;
	private String trap;
	private String traps;

	public Traps_MapEvent() {
		super("traps");
	}

	@Override
	public MapgenEvent create(Params params) {
		Traps_MapEvent copy = new Traps_MapEvent();
		copy.trap = params.getStr("type", null);
		copy.traps = params.getStr("types", null);
		String amount = params.getStr("amount");
		copy.minTraps = StringUtils.getMinimum(amount);
		copy.maxTraps = StringUtils.getMaximum(amount);
		return copy;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext map) {
		EntityCreationService entityCreationService = service.entityCreationService;
		TileSelectionService tileSelectionService = service.tileSelectionService;
		ArrayList<Feature> trapTypes = new ArrayList<>();
		
		if (this.trap != null) {
			// The single type is resolved with Feature.get and each list entry with getSafe. Both
			// results are null-checked.
			Feature trapFeature = Feature.get(this.trap);
			if (trapFeature != null) {
				trapTypes.add(trapFeature);
			} else {
				Logger.information("Trap type " + this.trap + " could not be found for mapevent traps.");
			}
		}
		
		if (traps != null) {
			ArrayList<String> trapKeys = StringUtils.commaSplit(traps);
			for (String trapKey : trapKeys) {
				Feature trapFeature = Feature.getSafe(trapKey);
				if (trapFeature != null) {
					trapTypes.add(trapFeature);
				} else {
					Logger.information("Trap type " + trapKey + " could not be found for mapevent traps.");
				}
			}
		}
		
		// With no usable trap type nothing is placed.
		if (trapTypes.isEmpty()) {
			return;
		}
		
		Feature first = trapTypes.get(0);
		// Room filtering and tile selection use only the first type's size, whichever type is
		// later picked for a given trap.
		MapSize trapSize = new MapSize(first.width, first.height);
		
		int amount = Utils.randInt(minTraps, maxTraps);
		
		// The comparisons are strict, so a room must be wider and taller than the trap. For
		// example, a 1 by 1 trap needs at least a 2 by 2 room.
		List<MapRoom> hallways = map.hallways.stream()
				.filter(candidate -> candidate.size.width > trapSize.width)
				.filter(candidate -> candidate.size.height > trapSize.height)
				.collect(Collectors.toList());

		List<MapRoom> validRooms = map.rooms.stream()
				.filter(candidate -> candidate.getDecorator() == null || candidate.getDecorator().allowTraps)
				.filter(candidate -> candidate.size.width > trapSize.width)
				.filter(candidate -> candidate.size.height > trapSize.height)
				.collect(Collectors.toList());
		
		for (int x = 0; x < amount; ++x) {
			MapRoom room = null;
			// When no hallway fits, every trap goes to a room.
			if (!hallways.isEmpty() && Utils.roll(0.3)) {
				room = Utils.randomItem(hallways);
			} else {
				room = Utils.randomItem(validRooms);
			}
			
			// A null room stops the whole loop, so no further traps are placed.
			if (room == null) {
				return;
			}

			MapPosition position = tileSelectionService.selectSpawnTile(map, room.mapArea(), trapSize);
			// A failed tile search skips this trap, but it still counts toward amount.
			if (position != null) {
				Feature selectedTrap = Utils.randomItem(trapTypes);
				Entity trap = entityCreationService.feature(selectedTrap, position);
				map.placedEntities.add(new PlacedEntity(trap, position.x, position.y));
				// Only the anchor tile is marked occupied and reserved, not the rest of a larger
				// trap's area.
				map.isOccupied[position.x][position.y] = true;
				map.tileReservation[position.x][position.y] = ReserveTileType.Reserved;
			}
		}
	}

	@Override
	public void checkRequirements() {
		if (trap != null) {
			Feature.checkRequirement(trap);
		}

		if (traps != null) {
			ArrayList<String> trapKeys = StringUtils.commaSplit(traps);
			for (String trapKey : trapKeys) {
				Feature.checkRequirement(trapKey);
			}
		}
	}
}
