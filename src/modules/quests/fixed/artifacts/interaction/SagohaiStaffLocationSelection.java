/*
 * Chooses an overworld tile near Sagohai's house for the staff. selectTile finds the house by the
 * entity id in the quest context, then calls selectOverworldTile with a square search radius that
 * starts at 4 and grows by 2 until a tile is found. Each pass keeps walkable non-road tiles that
 * lie outside the innermost ring and do not hold a non-wilderness dungeon. It scores those tiles
 * by floor style and faction influence and returns a top scorer, picked at random among ties.
 */
package modules.quests.fixed.artifacts.interaction;

import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.overworld.OverworldLocation;
import dot.factions.Faction;
import dot.factions.FactionBank;
import dot.factions.FactionTile;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.HashMap;

import modules.quests.fixed.artifacts.ArtifactQuestActions;
import modules.quests.fixed.artifacts.ArtifactQuestContext;

/**
 * Picks a location for sagohai's staff.
 */
public class SagohaiStaffLocationSelection {
	public MapPosition selectTile() {
		GameContextService g = GameContextService.serviceLocator;
		OverworldData overworldData = g.overworldData;
		int overworldZoneId = overworldData.overworldZoneId;
		MapZone overworldZone = g.saveGameService.loadZone(overworldZoneId);

		ArtifactQuestContext context = ArtifactQuestActions.getQuestContext();
		int locationSagohaiEntityId = context.locationSagohaiEntityId;

		OverworldLocation sagohaiHouse = overworldData.getOverworldLocation(locationSagohaiEntityId);
		if (sagohaiHouse == null) {
			Logger.logError("Failed to select location for Sagohai's staff. Sagohai house not found.");
			return null;
		}

		MapPosition searchPosition = sagohaiHouse.getPosition();

		boolean[][] isRoad = g.overworldData.isRoad;
		TileMap overworldMap = overworldZone.map;

		FactionTile[][] factionGrid = g.factionInfluenceService.factionGrid.grid;

		int preferredFactionId = -1;
		Faction gremlinFaction = FactionBank.instance.getSafe("gremlin");
		if (gremlinFaction != null) {
			preferredFactionId = gremlinFaction.id;
		}

		int maxRange = 4;
		int minRange = 1;
		ArrayList<OverworldLocation> locations = overworldData.overworldLocations;
		MapPosition selectedLocation = null;

		// The radii tried are 4, 6, 8 and 10; after the pass at 10 fails, maxRange becomes 12, the
		// loop ends and null is returned.
		do {
			selectedLocation = selectOverworldTile(overworldMap, locations, isRoad, factionGrid, preferredFactionId, searchPosition, minRange, maxRange);

			if (selectedLocation != null) break;

			maxRange += 2;
		} while (maxRange <= 10);

		return selectedLocation;
	}

	private MapPosition selectOverworldTile(
		TileMap overworldMap, ArrayList<OverworldLocation> locations, boolean[][] isRoad, FactionTile[][] factionGrid,
		int preferredFactionId, MapPosition searchPosition,
		int minRange, int maxRange
	) {
		// with score
		ArrayList<Tuple<MapPosition, Integer>> rankedPositions = new ArrayList<>();

		byte[][] floorStyle = overworldMap.floorStyle;

		// map locations within range by position
		HashMap<String, OverworldLocation> locationMap = new HashMap<>();
		for (OverworldLocation loc : locations) {
			MapPosition pos = loc.getPosition();

			// add to location map
			int dx = Math.abs(pos.x - searchPosition.x);
			int dy = Math.abs(pos.y - searchPosition.y);
			if (dx <= maxRange && dy <= maxRange) {
				// Keyed by the position's string form so the scan can look a location up from a
				// newly built MapPosition with the same coordinates.
				locationMap.put(pos.toString(), loc);
			}
		}

		// collect eligible tiles withing range
		for (int xAdd = -maxRange; xAdd <= maxRange; xAdd++) {
			for (int yAdd = -maxRange; yAdd <= maxRange; yAdd++) {
				int x = searchPosition.x + xAdd;
				int y = searchPosition.y + yAdd;

				// skip roads and unwalkable tiles
				boolean eligible = overworldMap.isWalkable(x,y) && !isRoad[x][y];
				if (!eligible) continue;

				int lineDistance = Math.abs(xAdd) + Math.abs(yAdd);
				// Manhattan distance, so with minRange 1 the house tile and its four direct
				// neighbours are skipped, while diagonal neighbours (distance 2) remain eligible.
				if (lineDistance <= minRange) continue;

				MapPosition pos = new MapPosition(x, y);

				// reject tiles of non-wilderness dungeon locations
				OverworldLocation matching = locationMap.get(pos.toString());
				if (matching != null) {
					if (matching.dungeon != null) {
						// Tiles with no location, or with a location that has no dungeon, stay
						// eligible; only a dungeon that is not wilderness rejects the tile.
						if (!matching.dungeon.isWilderness) continue;
					}
				}

				Tuple<MapPosition, Integer> tuple = getMapPositionScoreTuple(floorStyle, preferredFactionId, factionGrid, x, y);
				rankedPositions.add(tuple);
			}
		}

		// shuffle, highest score first
		Utils.shuffle(rankedPositions);
		Tuple<MapPosition, Integer> selected = rankedPositions.stream()
			.sorted((p1, p2) -> -Integer.compare(p1.y, p2.y))
			.findFirst().orElse(null);
		// Null when no tile in this square qualified, which makes selectTile widen the range.
		if (selected == null) return null;

		return selected.x;
	}

	/**
	 * Assigns a score for the given spot. Higher score is more likely to be picked.
	 */
	private Tuple<MapPosition,Integer> getMapPositionScoreTuple(byte[][] floorStyle, int preferredFactionId, FactionTile[][] factionGrid, int x, int y) {
		int score = 0;

		// give scores based on tile type
		byte style = floorStyle[x][y];
		if (style == FloorStyle.OverworldForest.value) score+=8;
		else if (style == FloorStyle.OverworldPlains.value) score+=6;
		else if (style == FloorStyle.OverworldMountain.value) score+=1;

		// where the gremlin faction leads, prefer tiles with weaker influence
		int greenHavenFactionId = 1;
		FactionTile factionTile = factionGrid[x][y];
		int leadingFactionId = factionTile.getLeading();
		if (leadingFactionId == greenHavenFactionId) {
			score += 4; // higher score if the Green Haven faction leads
		} else if (leadingFactionId == preferredFactionId) {
			// The bonus is larger where gremlin influence is weaker: below 0.3 adds 5, below 0.5
			// adds 3, otherwise 1. A forest tile led by gremlins at 0.4 scores 8 + 3 = 11, which
			// beats a plains tile led by faction 1 at 6 + 4 = 10.
			float influenceAmount = factionTile.factionInfluence[preferredFactionId];
			if (influenceAmount < 0.3f)
				score += 5;
			else if (influenceAmount < 0.5f)
				score += 3;
			else
				score += 1;
		}

		MapPosition position = new MapPosition(x, y);
		return new Tuple<>(position, score);
	}
}
