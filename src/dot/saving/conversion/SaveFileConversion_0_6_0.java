package dot.saving.conversion;

import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.dungeons.Dungeon;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationType;
import dot.engine.component.Entity;
import dot.factions.FactionBank;
import dot.factions.FactionInfluenceService;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.steps.CreateSanctumEntities;
import dot.saving.SaveGameService;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Adds Sanctum dungeons to the overworld when loading save files from versions prior to 0.6.0.
 *
 * <p>Skipped automatically if sanctums are already present in the overworld.
 */
public class SaveFileConversion_0_6_0 {

	private static final String[] LARGE_SANCTUM_NAMES = {"Prist", "Glostum", "Prectica", "Fractica", "Statica",
			"Metricant", "Jurisdant"};

	/** Ideal placement distance from Greenhaven for Caeluthen Sanctum (tiles). */
	private static final double GREENHAVEN_RADIUS = 21;

	/** Acceptable range for Caeluthen Sanctum distance from Greenhaven (tiles). */
	private static final double OUTER_MIN = 16;
	/**
	 * Pass 2 of selectCaeluthenPosition widens this band by 6 on each side, giving 10 to 30 tiles.
	 */
	private static final double OUTER_MAX = 24;

	/** Minimum distance any sanctum should keep from existing non-wilderness locations (tiles). */
	private static final int DUNGEON_BLOCK_RADIUS = 2;

	/** Minimum distance any sanctum must keep from the road network (tiles). */
	private static final int ROAD_BLOCK_RADIUS = 2;

	/** Minimum separation between sanctums placed in this loader pass (tiles). */
	private static final int SANCTUM_SEPARATION_RADIUS = 3;

	/**
	 * Radius (tiles) around Moreld's Tower inside which sanctums must not be placed,
	 * keeping them out of the Ashen Caldera.
	 */
	private static final double ASHEN_CALDERA_BLOCK_RADIUS = 15.0;


	private final GameContextService service;

	public SaveFileConversion_0_6_0(GameContextService service) {
		this.service = service;
	}


	public void execute() {
		FactionInfluenceService factionInfluenceService = service.factionInfluenceService;
		OverworldData overworldData      = service.overworldData;
		SaveGameService saveGameService  = service.saveGameService;

		// --- 1. Skip if sanctums are already present ----------------------
		ArrayList<OverworldLocation> overworldLocations = overworldData.overworldLocations;
		// This pass adds every sanctum, Caeluthen included, with the key sanctum_dungeon_large.
		// That makes a second run return here.
		boolean alreadyHasSanctum = overworldLocations.stream()
				.filter(x -> x.dungeon != null)
				.anyMatch(x -> StringUtils.isEqual(x.dungeon.key, "sanctum_dungeon_caeluthen")
						    || StringUtils.isEqual(x.dungeon.key, "sanctum_dungeon_large"));
		if (alreadyHasSanctum) {
			Logger.information("Sanctums already present; skipping SaveFileConversion_0_6_0.");
			return;
		}

		// --- 2. Load overworld map ----------------------------------------
		MapZone overworldZone  = saveGameService.loadZone(overworldData.overworldZoneId);
		TileMap overworldMap   = overworldZone.map;
		byte[][] floorStyle    = overworldMap.floorStyle;
		boolean[][] isBlocked  = overworldMap.isBlocked;
		int width  = floorStyle.length;
		// This assumes at least one column and equal column heights.
		int height = floorStyle[0].length;
		byte waterValue = FloorStyle.OverworldWater.value;

		// --- 3. Build occupancy sets from existing locations --------------
		// occupied = exact tiles where a location sits (used to exclude candidate tiles).
		// dungeonBuffer = tiles within DUNGEON_BLOCK_RADIUS of any non-wilderness location.
		HashSet<MapPosition> occupied       = new HashSet<>();
		HashSet<MapPosition> dungeonBuffer  = new HashSet<>();
		MapPosition capital        = null; // Greenhaven Dungeon
		MapPosition moreldTower    = null; // ASHEN_CALDERA_BLOCK_RADIUS exclusion centre

		for (OverworldLocation location : overworldLocations) {
			MapPosition position = location.getPosition();
			// A location without a position is ignored entirely: it is not occupied, not buffered
			// and cannot be the capital or the tower.
			if (position == null) continue;
			occupied.add(position);

			if (!location.isWilderness) {
				// The buffer is a square that includes the location's own tile. With a radius of 2
				// it covers 5x5 = 25 tiles. Wilderness locations occupy only their own tile.
				for (int dx = -DUNGEON_BLOCK_RADIUS; dx <= DUNGEON_BLOCK_RADIUS; dx++) {
					for (int dy = -DUNGEON_BLOCK_RADIUS; dy <= DUNGEON_BLOCK_RADIUS; dy++) {
						dungeonBuffer.add(position.shift(dx, dy));
					}
				}
			}

			Dungeon dungeon = location.dungeon;
			if (dungeon == null) continue;
			String dungeonKey = dungeon.key;

			// The first matching location wins for both the capital and the tower.
			if (capital == null
					&& location.type == OverworldLocationType.CitySettlement
					&& StringUtils.isEqual(dungeonKey, "city_greenhaven_dungeon")) {
				capital = position;
			}
			if (moreldTower == null && StringUtils.isEqual(dungeonKey, "moreld_dungeon")) {
				moreldTower = position;
			}
		}

		// Placement still goes ahead, just without the caldera exclusion.
		if (moreldTower == null) {
			Logger.warning("SaveFileConversion_0_6_0: Moreld's Tower not found; cannot exclude the Ashen Caldera from sanctum placement.");
		}

		// Alias locals used in tile-selection loops.
		MapPosition caldera = moreldTower;

		// --- 4. Build base valid-tile list --------------------------------
		// All land tiles: not impassable, not water, more than ROAD_BLOCK_RADIUS from any road,
		// and more than ASHEN_CALDERA_BLOCK_RADIUS from Moreld's Tower.
		ArrayList<MapPosition> baseValid = new ArrayList<>();
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				if (isBlocked[x][y]) continue;
				if (floorStyle[x][y] == waterValue) continue;

				boolean isNearRoad = false;
				// Near map edges, isRoad receives coordinates up to ROAD_BLOCK_RADIUS outside the
				// map.
				for (int dx = -ROAD_BLOCK_RADIUS; dx <= ROAD_BLOCK_RADIUS; dx++) {
					for (int dy = -ROAD_BLOCK_RADIUS; dy <= ROAD_BLOCK_RADIUS; dy++) {
						if (overworldData.isRoad(x + dx, y + dy)) {
							isNearRoad = true;
						}
					}
				}
				if (isNearRoad) continue;

				MapPosition position = new MapPosition(x, y);
				if (occupied.contains(position)) continue;
				// The bound is inclusive, so a tile exactly 15 tiles from the tower is excluded.
				if (caldera != null && position.distanceTo(caldera) <= ASHEN_CALDERA_BLOCK_RADIUS) continue;
				baseValid.add(position);
			}
		}

		// With no valid tile, neither Caeluthen nor any large sanctum is placed.
		if (baseValid.isEmpty()) {
			Logger.warning("SaveFileConversion_0_6_0: no valid tiles for sanctum placement.");
			return;
		}

		// --- 5. Track which tiles are chosen this pass --------------------
		// chosenBuffer uses SANCTUM_SEPARATION_RADIUS to keep sanctums spread apart.
		HashSet<MapPosition> chosenBuffer = new HashSet<>();

		// --- 6. Place Caeluthen Sanctum at ~GREENHAVEN_RADIUS -------------
		MapPosition caeluthenPos = selectCaeluthenPosition(baseValid, dungeonBuffer, capital);
		// Failing to place Caeluthen does not stop the large sanctums from being placed.
		if (caeluthenPos != null) {
			Entity caeluthen = WorldMapUtil.addDungeon(service,
					caeluthenPos, overworldZone,
					"sanctum_dungeon_large",
					LocalizableText.T("Caeluthen Sanctum"),
					false, "overworld_sanctum_capital");
			applyCaeluthenFaction(caeluthen);
			// baseValid is never rebuilt. Later picks skip this tile only because chosenBuffer
			// covers it.
			occupy(occupied, chosenBuffer, caeluthenPos);
		} else {
			Logger.warning("SaveFileConversion_0_6_0: failed to place Caeluthen Sanctum.");
		}

		// --- 7. Place large sanctums --------------------------------------
		int placed = 0;
		// A name with no free tile is skipped, and the remaining names are still tried.
		for (String name : CreateSanctumEntities.getSanctumLargeNameList()) {
			MapPosition position = selectSanctumPosition(baseValid, dungeonBuffer, chosenBuffer);
			if (position == null) {
				Logger.information("SaveFileConversion_0_6_0: no tile for large sanctum '" + name + "'.");
				continue;
			}

			LocalizableText nameText = LocalizableText.T("%1$s Sanctum", GameContextService.LocalizationDescription.__description__(
					"%1$s is a name of a Tempest Order sanctum, e.g. \"Fractica\"."), LocalizableText.T(name));
			Entity dungeon = WorldMapUtil.addDungeon(service,
					position, overworldZone,
					"sanctum_dungeon_large",
					nameText,
					false, "overworld_sanctum_large");
			factionInfluenceService.addInfluenceStructure(dungeon, "stormbringers", 7.0f, 5.0f);
			occupy(occupied, chosenBuffer, position);
			placed++;
		}

		// --- Done ----------------------------------------------------------------
		int N = 8; // Caeluthen + 7 large
		int placedSmall = 0;
		Logger.information("SaveFileConversion_0_6_0: placed Caeluthen + " + placed
				+ " large sanctums and " + placedSmall + " small sanctums.");
	}


	//region Faction setup

	/**
	 * Applies the stormbringers faction to Caeluthen Sanctum and adds it as an
	 * influence structure.
	 */
	private void applyCaeluthenFaction(Entity caeluthen) {
		FactionInfluenceService factionInfluenceService = service.factionInfluenceService;
		Integer factionId = FactionBank.instance.items.values().stream()
				.filter(x -> x.key.equals("stormbringers"))
				.map(x -> x.id).findFirst().orElse(null);
		// If the faction or the alignment component is missing, the faction stays unchanged. The
		// influence structure is added either way.
		if (factionId != null && caeluthen.alignmentComponent != null) {
			caeluthen.alignmentComponent.factionId = factionId;
		}
		factionInfluenceService.addInfluenceStructure(caeluthen, "stormbringers", 10.0f);
	}

	//endregion


	//region Placement helpers

	/**
	 * Marks a tile as occupied in both sets.
	 *
	 * @param occupied      exact tiles considered occupied for base-tile filtering
	 * @param chosenBuffer  separation-zone tiles for new sanctum-to-sanctum spacing
	 */
	private void occupy(HashSet<MapPosition> occupied,
			HashSet<MapPosition> chosenBuffer,
			MapPosition pos) {
		// The separation zone is a 7x7 square (49 tiles). Any later pick therefore lies at least 4
		// tiles away on x or y.
		occupied.add(pos);
		for (int dx = -SANCTUM_SEPARATION_RADIUS; dx <= SANCTUM_SEPARATION_RADIUS; dx++) {
			for (int dy = -SANCTUM_SEPARATION_RADIUS; dy <= SANCTUM_SEPARATION_RADIUS; dy++) {
				chosenBuffer.add(pos.shift(dx, dy));
			}
		}
	}

	/**
	 * Selects a tile for Caeluthen Sanctum at ~{@link #GREENHAVEN_RADIUS} tiles from
	 * {@code capital}, preferring tiles away from existing locations.
	 */
	private MapPosition selectCaeluthenPosition(ArrayList<MapPosition> baseValid,
			HashSet<MapPosition> dungeonBuffer,
			MapPosition capital) {
		// Without Greenhaven, Caeluthen is placed like any other sanctum, with nothing chosen yet
		// to keep clear of.
		if (capital == null) {
			// Fallback: no Greenhaven found
			return selectSanctumPosition(baseValid, dungeonBuffer, new HashSet<>());
		}

		// Tiles not adjacent to any dungeon location, still valid and unoccupied
		List<MapPosition> strict = baseValid.stream()
				.filter(p -> !dungeonBuffer.contains(p))
				.toList();

		// Pass 1: OUTER band, strict.
		MapPosition pick = strict.stream()
				.filter(p -> { double d = p.distanceTo(capital); return d >= OUTER_MIN && d <= OUTER_MAX; })
				.collect(Utils.toRandomItem());
		if (pick != null) return pick;

		// Pass 2: wider band ±6, strict.
		pick = strict.stream()
				.filter(p -> { double d = p.distanceTo(capital); return d >= OUTER_MIN - 6 && d <= OUTER_MAX + 6; })
				.collect(Utils.toRandomItem());
		if (pick != null) return pick;

		// Pass 3: OUTER band, allow near locations.
		pick = baseValid.stream()
				.filter(p -> { double d = p.distanceTo(capital); return d >= OUTER_MIN && d <= OUTER_MAX; })
				.collect(Utils.toRandomItem());
		if (pick != null) return pick;

		// Pass 4: nearest to GREENHAVEN_RADIUS.
		ArrayList<MapPosition> candidates = new ArrayList<>(baseValid);
		// Shuffling first makes ties random, since min keeps the first of equal candidates. This
		// pass returns null only when baseValid is empty.
		Utils.shuffle(candidates);
		MapPosition result = candidates.stream()
				.min(Comparator.comparingDouble(p -> Math.abs(p.distanceTo(capital) - GREENHAVEN_RADIUS)))
				.orElse(null);
		return result;
	}

	/**
	 * Selects a tile for an additional sanctum, preferring tiles that are not adjacent
	 * to any dungeon and not in the separation buffer of already-chosen sanctums. Falls
	 * back to any valid tile outside that separation buffer.
	 */
	private MapPosition selectSanctumPosition(ArrayList<MapPosition> baseValid,
			HashSet<MapPosition> dungeonBuffer,
			HashSet<MapPosition> chosenBuffer) {
		// Preferred: not near any dungeon, not within separation zone of chosen sanctums
		MapPosition pick = baseValid.stream()
				.filter(p -> !dungeonBuffer.contains(p))
				.filter(p -> !chosenBuffer.contains(p))
				.collect(Utils.toRandomItem());
		// toRandomItem yields null when no tile passes the filters, which triggers the fallback.
		if (pick != null) return pick;

		// Fallback: just not inside the separation zone of chosen sanctums
		MapPosition result = baseValid.stream()
				.filter(p -> !chosenBuffer.contains(p))
				.collect(Utils.toRandomItem());
		return result;
	}

	//endregion
}
