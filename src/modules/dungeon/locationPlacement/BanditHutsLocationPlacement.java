/*
 * Places a small bandit camp in a randomly sized building space found in the zone. If no space is
 * found, nothing is placed and null is returned. Outside the desert dungeon, fence walls are
 * usually added first. After that come tents with bandits, campfires, barrels and crates. All of
 * these are tagged with one fresh event reference and placed through PlacementRequest2 chains,
 * which reserve their tiles on map.tileReservation. Fences are created directly and mark their own
 * tiles reserved, so because they come first, the later requests run against a grid that already
 * holds the fence tiles. The camp sets no faction influence.
 */
package modules.dungeon.locationPlacement;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.monsters.MonsterBank;
import dot.data.overworld.LocationPlacement;
import dot.data.overworld.LocationPlacementReference;
import dot.data.overworld.LocationPlacementResult;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationFactionStructure;
import dot.mapgen3.Feature;
import dot.mapgen3.MapUtil;
import dot.mapgen3.ReserveTileType;
import dot.mapgen4.PlacementRequest2;
import dot.services.IHasRequirements;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;
import java.util.UUID;

public class BanditHutsLocationPlacement extends LocationPlacement implements IHasRequirements
{
	public BanditHutsLocationPlacement()
	{
		super("bandit_huts", "Bandit Huts");
	}

	@Override
	public LocationPlacementResult addToMap(GameContextService context, OverworldLocation location,
											LocationPlacementReference reference, MapZone mapZone)
	{
		var uuid = UUID.randomUUID();
		var eventReference = uuid.toString();

		// Width and height are random, and the building space search is asked for exactly this
		// size.
		int w = Utils.randInt(8, 16);
		int h = Utils.randInt(8, 14);

		var buildingSpace = MapLocationUtil.getValidBuildingSpace(mapZone, location, new MapSize(w, h));

		if (buildingSpace == null) return null;

		var map = mapZone.map;

		// Desert camps never get fences; elsewhere fences are added with a 0.8 roll.
		var isDesert = StringUtils.isEqual(mapZone.dungeonKey, "desert_dungeon");

		if (!isDesert && Utils.roll(0.8))
			addWalls(context, buildingSpace, mapZone, map);

		// Spawn some tents
		if (Utils.roll(0.2))
		{
			spawnSupplyTent(context, buildingSpace, mapZone, map, eventReference);

			int bandits = Utils.randInt(2, 5);
			spawnBandits(context, buildingSpace, mapZone, map, eventReference, bandits);
		}
		else
		{
			spawnTent(context, buildingSpace, mapZone, map, eventReference);

			int bandits = Utils.randInt(1, 2);
			spawnBandits(context, buildingSpace, mapZone, map, eventReference, bandits);
		}

		// This extra roll is independent of the branch above, so a camp can have up to two supply
		// tents.
		if (Utils.roll(0.2))
			spawnSupplyTent(context, buildingSpace, mapZone, map, eventReference);

		// Add some decorations
		if (Utils.roll(0.8))
			addCampfire(context, buildingSpace, mapZone, map, eventReference);

		if (Utils.roll(0.2))
			addCampfire(context, buildingSpace, mapZone, map, eventReference);

		// Add some loot
		if (Utils.roll(0.8))
		{
			var count = Utils.randInt(2, 4);
			for (var x = 0; x < count; x++)
				PlacementRequest2.placeFeature(MapUtil.getPossiblyBrokenBarrel("barrel")).withAreaRestriction(buildingSpace)
						.withPadding(1).withEventReference(eventReference)
						.applyTo(map.tileReservation).thenReserveSpaceNoBuffer(map.tileReservation)
						.thenCreateEntity(context, mapZone);
		}

		if (Utils.roll(0.8))
		{
			var count = Utils.randInt(1, 2);
			for (var x = 0; x < count; x++)
				PlacementRequest2.placeFeature(MapUtil.getPossiblyBrokenCrate("crate")).withAreaRestriction(buildingSpace)
						.withPadding(1).withEventReference(eventReference)
						.applyTo(map.tileReservation).thenReserveSpaceNoBuffer(map.tileReservation)
						.thenCreateEntity(context, mapZone);
		}

		var r = new LocationPlacementResult();

		r.area = buildingSpace;
		r.entityReference = eventReference;

		return r;
	}

	private void addCampfire(GameContextService context, MapArea buildingSpace, MapZone mapZone,
							 TileMap map, String eventReference)
	{
		PlacementRequest2.placeFeature("campfire").withAreaRestriction(buildingSpace)
				.withPadding(1).withEventReference(eventReference)
				.applyTo(map.tileReservation).thenReserveSpaceNoBuffer(map.tileReservation)
				.thenCreateEntity(context, mapZone);
	}

	/**
	 * Spawns the given number of bandits, each a random pick from a list where duplicates act as
	 * weights.
	 */
	private void spawnBandits(GameContextService context, MapArea buildingSpace, MapZone mapZone,
							  TileMap map, String eventReference, int amount)
	{
		// Lowlife, thug and poacher appear twice and so are each chosen 2 times in 9; deadeye,
		// highwayman and oaf appear once, 1 in 9.
		var bandits = new ArrayList<String>();
		bandits.add("bandit_lowlife");
		bandits.add("bandit_lowlife");
		bandits.add("bandit_thug");
		bandits.add("bandit_thug");
		bandits.add("bandit_poacher");
		bandits.add("bandit_poacher");
		bandits.add("bandit_deadeye");
		bandits.add("bandit_highwayman");
		bandits.add("bandit_oaf");

		// Bandits spawn inside the building space but are given a wander area five tiles larger.
		var wanderArea = buildingSpace.expand(5);

		for (int x = 0; x < amount; x++)
		{
			var bandit = Utils.randomItem(bandits);
			PlacementRequest2.placeMonster(bandit, wanderArea).withAreaRestriction(buildingSpace)
					.withEventReference(eventReference)
					.applyTo(map.tileReservation).thenReserveSpaceNoBuffer(map.tileReservation)
					.thenCreateEntity(context, mapZone);
		}
	}

	private void spawnTent(GameContextService context, MapArea buildingSpace, MapZone mapZone,
						   TileMap map, String eventReference)
	{
		PlacementRequest2.placeMonster("bandit_tent").withAreaRestriction(buildingSpace).withPadding(1)
				.withEventReference(eventReference)
				.applyTo(map.tileReservation).thenReserveSpaceNoBuffer(map.tileReservation)
				.thenCreateEntity(context, mapZone);
	}

	private void spawnSupplyTent(GameContextService context, MapArea buildingSpace, MapZone mapZone,
								 TileMap map, String eventReference)
	{
		PlacementRequest2.placeFeature("supply_tent").withAreaRestriction(buildingSpace).withPadding(1)
				.withEventReference(eventReference)
				.applyTo(map.tileReservation).thenReserveSpaceNoBuffer(map.tileReservation)
				.thenCreateEntity(context, mapZone);
	}

	/**
	 * Adds up to four fences along the edges of the building space. x2 and y2 are the last tiles
	 * inside it, so the right and bottom fences sit on the space's own edge.
	 */
	private void addWalls(GameContextService context, MapArea buildingSpace, MapZone mapZone, TileMap map)
	{
		int x1 = buildingSpace.position.x;
		int y1 = buildingSpace.position.y;
		int x2 = buildingSpace.x2() - 1;
		int y2 = buildingSpace.y2() - 1;

		// Continue roll to ensure at least a couple walls get placed
		var wallCount = 0;

		// Top wall
		if (Utils.roll(0.75))
		{
			wallCount += 1;

			int sub = Utils.randInt(1, 4);
			// Each horizontal fence is shortened by sub and left either at x1 or shifted by sub.
			// For example, with width 12, x1 = 0 and sub 3, the length is 8: left-aligned it
			// covers tiles 0 to 7, and shifted it covers 3 to 10, leaving a gap at one or both
			// ends.
			int width = (buildingSpace.size.width - 1) - sub;

			if (Utils.randBoolean())
				setHorizontalFence(context, x1, y1, width, mapZone, map);
			else
				setHorizontalFence(context, x1 + sub, y1, width, mapZone, map);
		}

		// Bottom wall
		if (Utils.roll(0.75))
		{
			wallCount += 1;

			int sub = Utils.randInt(1, 4);
			int width = (buildingSpace.size.width - 1) - sub;

			if (Utils.randBoolean())
				setHorizontalFence(context, x1, y2, width, mapZone, map);
			else
				setHorizontalFence(context, x1 + sub, y2, width, mapZone, map);
		}

		// Left wall
		if (Utils.roll(0.75) || wallCount < 1)
		{
			wallCount += 1;

			int sub = Utils.randInt(0, 3);
			// Vertical fences start at y1 + 1 to stay off the top row, and are two tiles shorter
			// than the height before sub is taken off.
			int height = (buildingSpace.size.height - 2) - sub;

			if (Utils.randBoolean())
				setVerticalFence(context, x1, y1 + 1, height, mapZone, map);
			else
				setVerticalFence(context, x1, y1 + 1 + sub, height, mapZone, map);
		}

		// Right wall
		if (Utils.roll(0.75) || wallCount < 2)
		{
			wallCount += 1;

			int sub = Utils.randInt(0, 3);
			int height = (buildingSpace.size.height - 2) - sub;

			if (Utils.randBoolean())
				setVerticalFence(context, x2, y1 + 1, height, mapZone, map);
			else
				setVerticalFence(context, x2, y1 + 1 + sub, height, mapZone, map);
		}
	}

	/**
	 * Each fence piece covers two tiles, its position and the one below, so the loop steps by 2.
	 */
	private void setVerticalFence(GameContextService context, int x, int y, int height,
								  MapZone mapZone, TileMap map)
	{
		var entityCreationService = context.entityCreationService;
		var feature = Feature.get("fence_vertical");

		for (int p = 0; p < height; p += 2)
		{
			var mp = new MapPosition(x, y + p);

			// A piece is skipped, leaving a gap, when either tile is blocked or lake; otherwise
			// both tiles are marked reserved.
			if (map.isBlocked(mp.x, mp.y)) continue;
			if (map.isBlocked(mp.x, mp.y + 1)) continue;
			if (map.floorStyle[mp.x][mp.y] == FloorStyle.Lake.value) continue;
			if (map.floorStyle[mp.x][mp.y + 1] == FloorStyle.Lake.value) continue;

			var entity = entityCreationService.feature(feature, mp);
			mapZone.entities.add(entity);

			map.tileReservation[mp.x][mp.y] = ReserveTileType.Reserved;
			map.tileReservation[mp.x][mp.y + 1] = ReserveTileType.Reserved;
		}
	}

	/**
	 * Horizontal counterpart of setVerticalFence: each piece covers its tile and the one to the
	 * right.
	 */
	private void setHorizontalFence(GameContextService context, int x, int y, int width,
									MapZone mapZone, TileMap map)
	{
		var entityCreationService = context.entityCreationService;
		var feature = Feature.get("fence_horizontal");

		for (int p = 0; p < width; p += 2)
		{
			var mp = new MapPosition(x + p, y);

			if (map.isBlocked(mp.x, mp.y)) continue;
			if (map.isBlocked(mp.x + 1, mp.y)) continue;
			if (map.floorStyle[mp.x][mp.y] == FloorStyle.Lake.value) continue;
			if (map.floorStyle[mp.x + 1][mp.y] == FloorStyle.Lake.value) continue;

			var entity = entityCreationService.feature(feature, mp);
			mapZone.entities.add(entity);

			map.tileReservation[mp.x][mp.y] = ReserveTileType.Reserved;
			map.tileReservation[mp.x + 1][mp.y] = ReserveTileType.Reserved;
		}
	}

	@Override
	public void removeFromMap(GameContextService context, OverworldLocation location,
							  LocationPlacementReference reference, MapZone mapZone)
	{
		MapLocationUtil.removeLocation(context, location, reference, mapZone, false);
	}

	@Override
	public OverworldLocationFactionStructure getInitialInfluence()
	{
		return null;
	}

	/**
	 * Verifies every monster key used here; the Feature.get results are discarded and only the
	 * lookups are made.
	 */
	@Override
	public void checkRequirements()
	{
		MonsterBank.instance.ensureExists("bandit_lowlife");
		MonsterBank.instance.ensureExists("bandit_thug");
		MonsterBank.instance.ensureExists("bandit_poacher");
		MonsterBank.instance.ensureExists("bandit_deadeye");
		MonsterBank.instance.ensureExists("bandit_highwayman");
		MonsterBank.instance.ensureExists("bandit_oaf");
		MonsterBank.instance.ensureExists("bandit_tent");

		Feature.get("supply_tent");
		Feature.get("campfire");
		Feature.get("fence_horizontal");
		Feature.get("fence_vertical");
	}
}
