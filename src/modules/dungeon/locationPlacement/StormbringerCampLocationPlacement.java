/*
 * Builds a randomly sized camp on a map zone. addToMap finds a free rectangle for the location,
 * may ring it with fence segments, then places a tent, monsters, campfires, barrels and crates
 * inside it through chained placement requests. Every object placed by a request is tagged with
 * one freshly generated event key, and each request reserves its tiles in the zone's tile
 * reservation grid so later placements avoid earlier ones. The result reports the rectangle and
 * that key, and removeFromMap hands the location and reference to MapLocationUtil.removeLocation.
 * checkRequirements asks the monster and feature banks to check the unit, supply tent, campfire
 * and fence keys.
 */
package modules.dungeon.locationPlacement;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.MapZone;
import dot.data.monsters.MonsterBank;
import dot.data.overworld.LocationPlacement;
import dot.data.overworld.LocationPlacementReference;
import dot.data.overworld.LocationPlacementResult;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationFactionStructure;
import dot.engine.component.Entity;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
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

public class StormbringerCampLocationPlacement extends LocationPlacement implements IHasRequirements{

	public StormbringerCampLocationPlacement() {
		super("stormbringer_camp","Stormbringer Camp");
	}

	@Override
	public LocationPlacementResult addToMap(GameContextService context, OverworldLocation location, LocationPlacementReference reference, MapZone map) {
		// The random UUID string is the event key shared by every placement request in this call,
		// so all of them are tied to this one camp instance.
		UUID uuid = UUID.randomUUID();
		String eventKey = uuid.toString();
		
		int width = Utils.randInt(8,16);
		int height = Utils.randInt(8,14);
		
		// When no space of the drawn size is free for this location, null is returned before
		// anything is placed or reserved.
		MapArea bounds = MapLocationUtil.getValidBuildingSpace(map, location, new MapSize(width,height));
		
		if (bounds == null) {
			return null;
		}
		
		TileMap tileMap = map.map;
		
		// In the zone whose dungeon key is "desert_dungeon" fences are never built; elsewhere they
		// are built with chance 0.8.
		boolean isEntryDungeon = StringUtils.isEqual(map.dungeonKey,"desert_dungeon");
			
		if (!isEntryDungeon) {
			if (Utils.roll(0.8)) {
				addWalls(context, bounds, map, tileMap);
			}
		}
		
		// With chance 0.2 the camp gets a supply tent and between 2 and 5 units; otherwise it gets
		// a regular tent and 1 or 2 units.
		if (Utils.roll(0.2)) {
			spawnSupplyTent(context, bounds, map, tileMap, eventKey);
			int spawns = Utils.randInt(2,5);;
			spawnUnits(context, bounds, map, tileMap, eventKey, spawns);
		}
		else {
			spawnTent(context, bounds, map, tileMap, eventKey);
			int spawns = Utils.randInt(1,2);;
			spawnUnits(context, bounds, map, tileMap, eventKey, spawns);
		}
		
		// This roll is independent of the first, so a camp can end up with two supply tents, or
		// with a regular tent plus a supply tent.
		if (Utils.roll(0.2)) {
			spawnSupplyTent(context, bounds, map, tileMap, eventKey);
		}
		
		// The two campfire rolls are independent, giving zero, one or two campfires.
		if (Utils.roll(0.8)) {
			addCampfire(context, bounds, map, tileMap, eventKey);
		}
		
		if (Utils.roll(0.2)) {
			addCampfire(context, bounds, map, tileMap, eventKey);
		}
		
		if (Utils.roll(0.8)) {
			int barrels = Utils.randInt(2,4);
			for(int x = 0; x < barrels; x++) {
				// Each request keeps the barrel inside bounds with one tile of padding and
				// reserves its tiles before the entity is created, so the next pass of the loop
				// sees them as taken.
				PlacementRequest2.placeFeature(MapUtil.getPossiblyBrokenBarrel("barrel"))
				.withAreaRestriction(bounds)
				.withPadding(1)
				.withEventReference(eventKey)
				.applyTo(map.map.tileReservation)
				.thenReserveSpaceNoBuffer(map.map.tileReservation)
				.thenCreateEntity(context, map);
			}
		}
		
		if (Utils.roll(0.8)) {
			// The count is named barrels but sets how many crates are placed.
			int barrels = Utils.randInt(1,2);
			for(int x = 0; x < barrels; x++) {
				PlacementRequest2.placeFeature(MapUtil.getPossiblyBrokenCrate("crate"))
				.withAreaRestriction(bounds)
				.withPadding(1)
				.withEventReference(eventKey)
				.applyTo(map.map.tileReservation)
				.thenReserveSpaceNoBuffer(map.map.tileReservation)
				.thenCreateEntity(context, map);
			}
		}
		
		// The caller gets the camp rectangle and the shared event key.
		LocationPlacementResult result =  new LocationPlacementResult();
		result.area = bounds;
		result.entityReference = eventKey;
		return result;
	}
	
	/**
	 * Places one campfire feature inside bounds with one tile of padding, reserving its tiles and
	 * tagging it with the camp's event key.
	 */
	private void addCampfire(GameContextService context, MapArea bounds, MapZone map, TileMap tileMap,
			String eventKey) {
		PlacementRequest2.placeFeature("campfire")
		.withAreaRestriction(bounds)
		.withPadding(1)
		.withEventReference(eventKey)
		.applyTo(map.map.tileReservation)
		.thenReserveSpaceNoBuffer(map.map.tileReservation)
		.thenCreateEntity(context, map);
		
	}

	/**
	 * Draws spawnAmount monsters from a fixed list in which frail_storm_disciple fills two of the
	 * six entries. Each request gets the camp bounds grown by 5 as its spawn area, while still
	 * carrying bounds as its area restriction.
	 */
	private void spawnUnits(GameContextService context, MapArea bounds, MapZone map, TileMap tileMap,
			String eventKey, int spawnAmount) {
		ArrayList<String> monsterList = new ArrayList<String>();
		monsterList.add("frail_storm_disciple");
		monsterList.add("frail_storm_disciple");
		monsterList.add("storm_disciple_blaster_fire");
		monsterList.add("storm_disciple_blaster_thunder");
		monsterList.add("storm_disciple_hunter");
		monsterList.add("scoriated_husk");
		
		MapArea spawnArea = bounds.expand(5);
		
		for(int x = 0; x < spawnAmount; x++) {
			var monster = Utils.randomItem(monsterList);
			
			PlacementRequest2.placeMonster(monster, spawnArea)
			.withAreaRestriction(bounds)
			.withEventReference(eventKey)
			.applyTo(map.map.tileReservation)
			.thenReserveSpaceNoBuffer(map.map.tileReservation)
			.thenCreateEntity(context, map);
		}
	}

	/**
	 * The tent goes through placeMonster rather than placeFeature, with the same padding,
	 * reservation and event key as the other camp pieces.
	 */
	private void spawnTent(GameContextService context, MapArea bounds, MapZone map, TileMap tileMap,
			String eventKey) {
		
		PlacementRequest2.placeMonster("stormbringer_tent")
		.withAreaRestriction(bounds)
		.withPadding(1)
		.withEventReference(eventKey)
		.applyTo(map.map.tileReservation)
		.thenReserveSpaceNoBuffer(map.map.tileReservation)
		.thenCreateEntity(context, map);
		
	}

	/**
	 * Places one supply tent feature inside bounds with one tile of padding, reserving its tiles
	 * and tagging it with the event key.
	 */
	private void spawnSupplyTent(GameContextService context, MapArea bounds, MapZone map, TileMap tileMap, String eventKey) {
		PlacementRequest2.placeFeature("supply_tent")
		.withAreaRestriction(bounds)
		.withPadding(1)
		.withEventReference(eventKey)
		.applyTo(map.map.tileReservation)
		.thenReserveSpaceNoBuffer(map.map.tileReservation)
		.thenCreateEntity(context, map);
	}
	
	
	/**
	 * Each of the four sides gets a fence with chance 0.75. The left side is forced when neither
	 * horizontal side was built, and the right side when fewer than two sides exist, so at least
	 * two sides always get fence runs, though single pieces may still be skipped on blocked or
	 * lake tiles.
	 */
	private void addWalls(GameContextService context, MapArea building, MapZone map, TileMap tileMap) {
		
		int x1 = building.position.x;
		int y1 = building.position.y;
		int x2 = building.x2() - 1;
		int y2 = building.y2() - 1;
		
		int wallCount = 0;
		
		if (Utils.roll(0.75)) {
			wallCount++;
	
			// A top run is shortened by index + 1 tiles and either starts at the left edge or is
			// shifted right by index, leaving an opening at one end. Example: width 12, index 3
			// gives length 8, covering columns x1..x1+7 or x1+3..x1+10.
			int index = Utils.randInt(1, 4);
			int width = building.size.width - 1 - index;
			
			if (Utils.randBoolean()) {
				setHorizontalFence(context, x1, y1, width, map, tileMap);
			}
			else {
				setHorizontalFence(context, x1 + index, y1, width, map, tileMap);
			}
		}
		
		if (Utils.roll(0.75)) {
			wallCount++;
			
			int index = Utils.randInt(1, 4);
			int width = building.size.width - 1 - index;
			
			if (Utils.randBoolean()) {
				setHorizontalFence(context, x1, y2, width, map, tileMap);
			}
			else {
				setHorizontalFence(context, x1 + index, y2, width, map, tileMap);
			}
		}
		
		if (Utils.roll(0.75) || wallCount < 1) {
			wallCount++;
			
			// Vertical runs start one row below y1 and are shortened by 2 + index. Example: height
			// 10, index 2 gives length 6, covering rows y1+1..y1+6 or y1+3..y1+8.
			int index = Utils.randInt(0, 3);
			int height = building.size.height - 2 - index;
			
			if (Utils.randBoolean()) {
				setVerticalFence(context, x1, y1 + 1, height, map, tileMap);
			}
			else {
				setVerticalFence(context, x1, y1 + 1 + index, height, map, tileMap);
			}
		}
		
		if (Utils.roll(0.75) || wallCount < 2) {
			
			wallCount++;
			
			int index = Utils.randInt(0, 3);
			int height = building.size.height - 2 - index;
			
			if (Utils.randBoolean()) {
				setVerticalFence(context, x2, y1 + 1, height, map, tileMap);
			}
			else {
				setVerticalFence(context, x2, y1 + 1 + index, height, map, tileMap);
			}
			
		}
	}
	
	/**
	 * Steps two rows at a time because each fence piece takes its tile and the one below. A piece
	 * is skipped, leaving a gap rather than shifting, whenever either tile is blocked or lake
	 * floor. An odd height makes the last piece run one row past it: height 5 places pieces at 0,
	 * 2 and 4, covering rows 0..5. Tiles are marked Reserved directly so later placements avoid
	 * them.
	 */
	private void setVerticalFence(GameContextService context, int x1, int y1, int height, MapZone map, TileMap tileMap) {
		EntityCreationService ecs = context.entityCreationService;
		Feature feature = FeatureBank.instance.get("fence_vertical");
		
		for(int y = 0; y < height; y += 2) {
        	
        	MapPosition tile = new MapPosition(x1, y1 + y);
        	
        	if (tileMap.isBlocked(tile.x, tile.y) 
        			|| tileMap.isBlocked(tile.x, tile.y + 1)
        			|| tileMap.floorStyle[tile.x][tile.y] == FloorStyle.Lake.value
        			|| tileMap.floorStyle[tile.x][tile.y + 1] == FloorStyle.Lake.value) {
        		
        		continue;
        	}
        	
        	Entity fence = ecs.feature(feature, tile);

        	map.entities.add(fence);
        	
        	tileMap.tileReservation[tile.x][tile.y] = ReserveTileType.Reserved;
        	tileMap.tileReservation[tile.x][tile.y + 1] = ReserveTileType.Reserved;
        }
	}

	/**
	 * Same stepping as the vertical fence, along a row: each piece takes its tile and the one to
	 * its right, and a blocked or lake tile in either spot skips that piece.
	 */
	private void setHorizontalFence(GameContextService context, int x1, int y1, int width, MapZone map, TileMap tileMap) {
		
		EntityCreationService ecs = context.entityCreationService;
		Feature feature = FeatureBank.instance.get("fence_horizontal");
		
		for(int x = 0; x < width; x += 2) {
        	
        	MapPosition tile = new MapPosition(x1 + x, y1);
        	
        	if (tileMap.isBlocked(tile.x, tile.y) 
        			|| tileMap.isBlocked(tile.x + 1, tile.y)
        			|| tileMap.floorStyle[tile.x][tile.y] == FloorStyle.Lake.value
        			|| tileMap.floorStyle[tile.x + 1][tile.y] == FloorStyle.Lake.value) {
        		
        		continue;
        	}
        	
        	Entity fence = ecs.feature(feature, tile);
        	map.entities.add(fence);
        	
        	tileMap.tileReservation[tile.x][tile.y] = ReserveTileType.Reserved;
        	tileMap.tileReservation[tile.x + 1][tile.y] = ReserveTileType.Reserved;
        }
	}

	@Override
	public void removeFromMap(GameContextService context, OverworldLocation location, LocationPlacementReference reference, MapZone map) {
		// Removal is left wholly to MapLocationUtil.removeLocation, with false as its last
		// argument.
		MapLocationUtil.removeLocation(context, location, reference, map, false);
	}
	
	@Override
	public OverworldLocationFactionStructure getInitialInfluence() {
		// The camp supplies no initial faction influence structure.
		return null;
	}
	
	@Override
	public void checkRequirements() {
		MonsterBank.instance.checkRequirement("frail_storm_disciple");
		MonsterBank.instance.checkRequirement("storm_disciple_blaster_thunder");
		MonsterBank.instance.checkRequirement("storm_disciple_blaster_fire");
		MonsterBank.instance.checkRequirement("storm_disciple_hunter");
		MonsterBank.instance.checkRequirement("scoriated_husk");
		FeatureBank.instance.checkRequirement("supply_tent");
		FeatureBank.instance.checkRequirement("campfire");
		
		FeatureBank.instance.checkRequirement("fence_horizontal");
		FeatureBank.instance.checkRequirement("fence_vertical");
	}
}
