/*
 * Places a random number of towns around the capital that an earlier step stored in the context
 * for the region with territory id 2. selectTownPositions retries _selectTownPositions with
 * tighter spacing and, at the end, a larger search box. Each attempt builds a fresh validity mask
 * and picks positions one by one, blocking space around each pick. Each chosen spot becomes a town
 * placement in context.towns, and the first one becomes the starter town if none exists yet.
 */
package dot.loading.loaders.worldmap.steps.regions.highcrownpeaks;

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

public class HighCrownPeaksTowns extends CreateOverworldStep {
	private static final long serialVersionUID = 4871496284198327583L;

	@Override
	public String getDescription() {
		return JavaScanner.M("placing regions");
	}
	@Override
	public String getKey() {
		return "HighCrownPeaksTowns";
	}
	
	@Override
	public void execute(CreateOverworldContext context) {
		TerritoryGrowth highCrownPeaks = context.regions.stream()
			.filter((TerritoryGrowth x)->x.territoryId == 2)
			.findFirst()
			.orElse(null);
		
		if (highCrownPeaks == null) {
			return;
		}
		
		CreateOverworldPlacement capital = context.highCrownPeaksCapital;
		// The capital must be set before this step runs, since the search is centred on it;
		// without it the step logs and places no towns.
		if (capital == null) {
			System.out.println("Error, failed to place capital!");
			return;
		}
		MapPosition capitalPosition = capital.position;
		
		ArrayList<MapPosition> townPositions = selectTownPositions(context, highCrownPeaks, capitalPosition);
		
		for(MapPosition position : townPositions) {
			CreateOverworldPlacement placedTown = new CreateOverworldPlacement(position, "town_stonewardens_dungeon", "overworld_stonewardens");
			// starterTown is only filled when no earlier step set it, so at most the first town
			// placed here becomes the starter.
			if (context.starterTown == null) {
				context.starterTown = placedTown;
			}
			context.towns.add(placedTown);
		}
	}
	
	/**
	 * Padding goes 9, 8, 7 and then 6, with the box growing from 35 to 40 on the last try, and the
	 * first pass that reaches townsToAdd wins. For example, with townsToAdd 4 and a padding-9 pass
	 * finding only 3 spots, that list is dropped and a fresh pass runs with padding 8. If every
	 * pass falls short, the last list is returned as is, possibly short or empty.
	 */
	private ArrayList<MapPosition> selectTownPositions(CreateOverworldContext context, TerritoryGrowth region, MapPosition capitalPosition) {
		int townsToAdd = Utils.randInt(3, 5);
		int townPadding = 9;
		int restrictSize = 35;
		
		ArrayList<MapPosition> positions = _selectTownPositions(context, region, capitalPosition, townsToAdd, townPadding, restrictSize);
		if (positions.size() >= townsToAdd) {
			return positions;
		}
		
		townPadding = 8;
		positions = _selectTownPositions(context, region, capitalPosition, townsToAdd, townPadding, restrictSize);
		if (positions.size() >= townsToAdd) {
			return positions;
		}
		
		townPadding = 7;
		positions = _selectTownPositions(context, region, capitalPosition, townsToAdd, townPadding, restrictSize);
		if (positions.size() >= townsToAdd) {
			return positions;
		}
		
		townPadding = 6;
		restrictSize = 40;
		positions = _selectTownPositions(context, region, capitalPosition, townsToAdd, townPadding, restrictSize);
		if (positions.size() >= townsToAdd) {
			return positions;
		}
		
		return positions;
	}
	
	/**
	 * Each call builds its own mask, so a failed pass leaves no blocked tiles behind. Tiles are
	 * ruled out by blocked terrain, height bounds 0.05 to 0.85, blockAllLocations, nearness to
	 * caves, lying outside territory 2, or lying within 5 of the capital.
	 */
	private ArrayList<MapPosition> _selectTownPositions(CreateOverworldContext context, TerritoryGrowth region, MapPosition capitalPosition, int townsToAdd, int townPadding, int restrictSize) {
		TileMap map = context.map;
		
		int width = map.width;
		int height = map.height;
		
		boolean[][] validTiles = new boolean[width][height];
		WorldMapUtil.setValid(validTiles);
		
		WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);
		WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, 0.05, 0.85);
		WorldMapUtil.blockAllLocations(validTiles, context, 0);
		WorldMapUtil.blockNearbySpace(validTiles, context.caves, 1);
		WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, 2);
		WorldMapUtil.blockNearbySpace(validTiles, capitalPosition, 5);
	
		MapArea centerRegion = capitalPosition.createArea(restrictSize, restrictSize);
		// The validator reads validTiles live, so tiles blocked later in this method are visible
		// through it.
		MapPositionValidator validator = new MapPositionValidator() {
			@Override
			public boolean isValid(int x, int y) {
				return validTiles[x][y];
			}
		};
		
		StandardLocationFinder locationFinder = new StandardLocationFinder(width, height, validator);
		locationFinder.restrictArea(centerRegion);
		
		ArrayList<MapPosition> positions = new ArrayList<MapPosition>();
	
		while(positions.size() < townsToAdd) {
			MapPosition position = locationFinder.getPosition();
			// A null position ends the pass early, and the partial list goes back to the caller to
			// judge.
			if (position == null) {
				return positions;
			}
			WorldMapUtil.blockNearbySpace(validTiles, position, townPadding);
			positions.add(position);
		}
		
		return positions;
	}
}
