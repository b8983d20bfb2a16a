/*
 * Places the towns of territory 3 in an area around the already placed capital and appends them to
 * context.towns, making the first one the starter town if none is set yet. selectTownPositions
 * draws a target count and retries _selectTownPositions with looser spacing and finally a larger
 * area until the full target is met. Each attempt rebuilds the open-tile bitmap from the map, the
 * height band, existing placements, caves, the territory and the capital, then picks positions one
 * at a time.
 */
package dot.loading.loaders.worldmap.steps.regions.sunscorchedwastes;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.helpers.TerritoryGrowth;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class SunScorchedWastesTowns extends CreateOverworldStep {
	private static final long serialVersionUID = -1472285765046543970L;
	
	@Override public String getDescription() { return JavaScanner.M("placing regions"); }
	@Override public String getKey() { return "SunScorchedWastesTowns"; }

	@Override
	public void execute(CreateOverworldContext context) {
		TerritoryGrowth sunScorchedWastes = context.regions.stream().filter(x -> x.territoryId == 3).findFirst().orElse(null);
		if (sunScorchedWastes == null) return;
		
		CreateOverworldPlacement capital = context.sunScorchedWastesCapital;
		if (capital == null) {
			System.out.println("Error, failed to place capital!");
			return;
		}

		// Only the capital's position is used from here on; it anchors the search area and is kept
		// clear.
		MapPosition capitalPosition = capital.position;
		ArrayList<MapPosition> townPositions = selectTownPositions(context, sunScorchedWastes, capitalPosition);
		for (MapPosition position : townPositions) {
			CreateOverworldPlacement townPlacement = new CreateOverworldPlacement(position, "town_aridax_dungeon", "overworld_aridax");
			// starterTown is set once, to the first town placed while it is still null, in list
			// order.
			if (context.starterTown == null) {
				context.starterTown = townPlacement;
			}
			context.towns.add(townPlacement);
		}
	}

	private ArrayList<MapPosition> selectTownPositions(CreateOverworldContext context, TerritoryGrowth sunScorchedWastes, MapPosition capitalPosition) {
		// Unlike the hamlet step, every retry must reach the full drawn count to return early.
		int townsToAdd = Utils.randInt(5, 6);
		int townPadding = 9;
		int restrictSize = 35;
		// Tries padding 9, 8 and 7 inside a 35-tile area, then padding 6 inside a 40-tile area;
		// the fourth result is returned even if it is short.
		ArrayList<MapPosition> ret = _selectTownPositions(context, sunScorchedWastes, capitalPosition, townsToAdd, townPadding, restrictSize);
		if (ret.size() >= townsToAdd) return ret;

		townPadding = 8;
		ret = _selectTownPositions(context, sunScorchedWastes, capitalPosition, townsToAdd, townPadding, restrictSize);
		if (ret.size() >= townsToAdd) return ret;
		
		townPadding = 7;
		ret = _selectTownPositions(context, sunScorchedWastes, capitalPosition, townsToAdd, townPadding, restrictSize);
		if (ret.size() >= townsToAdd) return ret;

		townPadding = 6;
		restrictSize = 40;
		ret = _selectTownPositions(context, sunScorchedWastes, capitalPosition, townsToAdd, townPadding, restrictSize);
		if (ret.size() >= townsToAdd) return ret;

		return ret;
	}
	
	private ArrayList<MapPosition> _selectTownPositions(CreateOverworldContext context, TerritoryGrowth sunScorchedWastes, MapPosition capitalPosition, int townsToAdd, int townPadding, int restrictSize) {
		TileMap map = context.map;
		int width = map.width;
		int height = map.height;

		// Create a bitmap of valid position
		boolean[][] validTiles = new boolean[width][height];
		WorldMapUtil.setValid(validTiles);								// All tiles start valid.
		WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);		// Any game blocked tiles are added too.
		// Towns use a narrower height band, 0.05 to 0.85, than the hamlets' 0.0 to 0.95.
		WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, 0.05, 0.85);	// Block everything outside the base height preferences
		WorldMapUtil.blockAllLocations(validTiles, context, 0);					
		WorldMapUtil.blockNearbySpace(validTiles, context.caves, 1);			// Keep away from caves
		WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, 3);	// Only in the Sun Scorched Wastes
		// A fixed gap of 5 around the capital, independent of the town padding.
		WorldMapUtil.blockNearbySpace(validTiles, capitalPosition, 5);			// Keep away from AridaX
		
		MapArea centerRegion = capitalPosition.createArea(restrictSize, restrictSize);
		// The validator reads validTiles on each call, so the blocks added after each pick below
		// are seen by later getPosition calls.
		MapPositionValidator validator = new MapPositionValidator() {
			@Override
			public boolean isValid(int x, int y) {
				return validTiles[x][y];
			}
		};
		StandardLocationFinder locationFinder = new StandardLocationFinder(width, height, validator);
		locationFinder.restrictArea(centerRegion);

		ArrayList<MapPosition> towns = new ArrayList<MapPosition>();
		int attempts = 0;
		while (true) {
			if (towns.size() >= townsToAdd) break;
			MapPosition position = locationFinder.getPosition();
			if (position == null) break;
			// Blocking around each pick spaces the towns apart; the loop stops at the target count
			// or when no open tile remains in the area.
			WorldMapUtil.blockNearbySpace(validTiles, position, townPadding);
			towns.add(position);
		}

		return towns;
	}


	
}
