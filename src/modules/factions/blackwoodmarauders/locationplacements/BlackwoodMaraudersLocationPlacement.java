/*
 * Builds a marauder camp on an overworld zone map. It draws a random footprint, asks
 * MapLocationUtil for free building space of that size, then fills the space with bandits or a
 * tent, campfires, barrels and crates. Every entity is tagged with one random UUID string as its
 * event reference. That reference and the chosen area are returned in the result. Each placement
 * chain reserves its tiles in the zone map's reservation before creating the entity, so later
 * items avoid earlier ones. removeFromMap hands removal back to MapLocationUtil.
 */
package modules.factions.blackwoodmarauders.locationplacements;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.monsters.MonsterBank;
import dot.data.overworld.LocationPlacement;
import dot.data.overworld.LocationPlacementReference;
import dot.data.overworld.LocationPlacementResult;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationFactionStructure;
import dot.mapgen3.MapUtil;
import dot.mapgen4.PlacementRequest2;
import dot.services.IHasRequirements;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapSize;

import java.util.ArrayList;
import java.util.UUID;

import modules.dungeon.locationPlacement.MapLocationUtil;

public class BlackwoodMaraudersLocationPlacement extends LocationPlacement implements IHasRequirements {
	public BlackwoodMaraudersLocationPlacement() {
		super("blackwood_marauders_camp", "Marauders Camp");
	}

	@Override
	public LocationPlacementResult addToMap(GameContextService service, OverworldLocation location, LocationPlacementReference reference, MapZone zone) {
		// This single reference is shared by every entity placed below and is returned as
		// entityReference, which ties the whole camp together.
		UUID uuid = UUID.randomUUID();
		String eventReference = uuid.toString();

		// Width and height are drawn independently, for example 12 by 9. If no space of that size
		// is found, the method returns null without trying a smaller size, and nothing is placed.
		int width = Utils.randInt(8, 16);
		int height = Utils.randInt(8, 14);

		MapArea buildingSpace = MapLocationUtil.getValidBuildingSpace(zone, location, new MapSize(width, height));
		if (buildingSpace == null) {
			return null;
		}

		TileMap map = zone.map;
		// When this roll succeeds, the camp is only bandits, with a count from randInt(2, 5) and
		// no tent. Otherwise a tent is placed first and then a count from randInt(1, 2).
		if (Utils.roll(0.2)) {
			// Camp of a bunch of bandits having fun.
			int bandits = Utils.randInt(2, 5);
			spawnBandits(service, buildingSpace, zone, map, eventReference, bandits);
		} else {
			spawnTent(service, buildingSpace, zone, map, eventReference);

			int bandits = Utils.randInt(1, 2);
			spawnBandits(service, buildingSpace, zone, map, eventReference, bandits);
		}

		// The two campfire rolls are independent, so a camp can end up with zero, one or two
		// campfires.
		if (Utils.roll(0.8)) {
			addCampfire(service, buildingSpace, zone, map, eventReference);
		}

		if (Utils.roll(0.2)) {
			addCampfire(service, buildingSpace, zone, map, eventReference);
		}

		if (Utils.roll(0.8)) {
			int barrels = Utils.randInt(2, 4);
			for (int x = 0; x < barrels; ++x) {
				PlacementRequest2.placeFeature(MapUtil.getPossiblyBrokenBarrel("barrel")).withAreaRestriction(buildingSpace).withPadding(1)
						.withEventReference(eventReference).applyTo(map.tileReservation).thenReserveSpaceNoBuffer(map.tileReservation)
						.thenCreateEntity(service, zone);
			}
		}
		// This block places crates, not barrels. It uses the same padding and reservation chain as
		// the barrel loop.
		if (Utils.roll(0.8)) {
			int barrels = Utils.randInt(1, 2);
			for (int x = 0; x < barrels; ++x) {
				PlacementRequest2.placeFeature(MapUtil.getPossiblyBrokenCrate("crate")).withAreaRestriction(buildingSpace).withPadding(1)
						.withEventReference(eventReference).applyTo(map.tileReservation).thenReserveSpaceNoBuffer(map.tileReservation)
						.thenCreateEntity(service, zone);
			}
		}

		LocationPlacementResult result = new LocationPlacementResult();
		result.area = buildingSpace;
		result.entityReference = eventReference;
		return result;
	}

	private void addCampfire(GameContextService service, MapArea buildingSpace, MapZone zone, TileMap map, String eventReference) {
		PlacementRequest2.placeFeature("campfire").withAreaRestriction(buildingSpace).withPadding(1)
		.withEventReference(eventReference).applyTo(map.tileReservation).thenReserveSpaceNoBuffer(map.tileReservation)
		.thenCreateEntity(service, zone);
	}

	/**
	 * The list holds duplicates on purpose: 2 archers, 3 dogs and 3 brawlers out of 8 entries. If
	 * randomItem draws uniformly, a dog comes up with odds of 3 in 8.
	 */
	private void spawnBandits(GameContextService service, MapArea buildingSpace, MapZone zone, TileMap map, String eventReference, int amount) {
		ArrayList<String> bandits = new ArrayList<String>();
		
		bandits.add("blackwood_archer");
		bandits.add("blackwood_archer");
		bandits.add("marauder_dog");
		bandits.add("marauder_dog");
		bandits.add("marauder_dog");
		bandits.add("blackwood_brawler");
		bandits.add("blackwood_brawler");
		bandits.add("blackwood_brawler");

		// Start positions are kept inside buildingSpace, but each bandit is given
		// buildingSpace.expand(5) as its wander area, so it can roam beyond the camp footprint.
		MapArea wanderArea = buildingSpace.expand(5);
		for (int x = 0; x < amount; ++x) {
			String bandit = Utils.randomItem(bandits);
			PlacementRequest2.placeMonster(bandit, wanderArea).withAreaRestriction(buildingSpace)
					.withEventReference(eventReference).applyTo(map.tileReservation)
					.thenReserveSpaceNoBuffer(map.tileReservation).thenCreateEntity(service, zone);
		}
	}

	/**
	 * The tent is created through placeMonster, so its id must exist in MonsterBank. It is one of
	 * the ids checkRequirements lists.
	 */
	private void spawnTent(GameContextService service, MapArea buildingSpace, MapZone zone, TileMap map, String eventReference) {
		PlacementRequest2
				.placeMonster("blackwood_marauders_tent").withAreaRestriction(buildingSpace).withPadding(1)
				.withEventReference(eventReference).applyTo(map.tileReservation)
				.thenReserveSpaceNoBuffer(map.tileReservation).thenCreateEntity(service, zone);
	}

	@Override
	public void removeFromMap(GameContextService service, OverworldLocation location, LocationPlacementReference reference, MapZone zone) {
		MapLocationUtil.removeLocation(service, location, reference, zone, false);
	}

	/**
	 * The camp gives no starting faction influence and returns null.
	 */
	@Override
	public OverworldLocationFactionStructure getInitialInfluence() {
		return null;
	}

	/**
	 * These four ids must match the ones spawnBandits and spawnTent use. An id added there needs a
	 * matching ensureExists call here.
	 */
	@Override
	public void checkRequirements() {
		MonsterBank.instance.ensureExists("blackwood_archer");
		MonsterBank.instance.ensureExists("blackwood_brawler");
		MonsterBank.instance.ensureExists("marauder_dog");
		MonsterBank.instance.ensureExists("blackwood_marauders_tent");
	}
}
