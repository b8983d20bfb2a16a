/*
 * Places the hamlets of territory 3 around an already placed capital and appends them to
 * context.hamlets. execute finds the territory and the capital, then selectHamletPositions draws a
 * target count and calls _selectHamletPositions with a shrinking spacing until at least three
 * positions come back. Each attempt builds a fresh bitmap of open tiles from the map, the height
 * map, existing placements and the territory, then takes positions from a location finder,
 * blocking space around each pick. The step reads the capital, towns, farms, dungeons and caves
 * that earlier steps stored in the context.
 */
package dot.loading.loaders.worldmap.steps.regions.sunscorchedwastes;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.helpers.TerritoryGrowth;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;
import dot.mapgen3.MapUtil;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class SunScorchedWastesHamlets extends CreateOverworldStep {
	private static final long serialVersionUID = 5903668074717318248L;
	
	@Override public String getDescription() { return JavaScanner.M("placing regions"); }
	@Override public String getKey() { return "SunScorchedWastesHamlets"; }

	@Override
	public void execute(CreateOverworldContext context) {
		// Territory id 3 is also the id the bitmap is clipped to in blockOutsideRegions; without
		// that territory the step adds nothing.
		TerritoryGrowth sunScorchedWastes = context.regions.stream().filter(x -> x.territoryId == 3).findFirst().orElse(null);
		if (sunScorchedWastes == null) return;
		
		CreateOverworldPlacement capital = context.sunScorchedWastesCapital;
		if (capital == null) {
			System.out.println("Error, failed to place capital!");
			return;
		}
		
		// Each chosen position becomes a hamlet placement with the same two keys; nothing else in
		// the context is changed here.
		ArrayList<MapPosition> hamletPositions = selectHamletPositions(context, sunScorchedWastes);
		for (MapPosition position : hamletPositions) {
			CreateOverworldPlacement townPlacement = new CreateOverworldPlacement(position, "hamlet_aridax_dungeon", "overworld_aridax");
			context.hamlets.add(townPlacement);
		}
	}

	private ArrayList<MapPosition> selectHamletPositions(CreateOverworldContext context, TerritoryGrowth sunScorchedWastes) {
		// Drawn once, so every retry aims for the same count.
		int hamletsToAdd = Utils.randInt(3, 5);
		ArrayList<MapPosition> ret = _selectHamletPositions(context, sunScorchedWastes, hamletsToAdd, 6);
		// Padding 6, then 5, then 4: a smaller gap between hamlets leaves room for more of them,
		// and if even 4 yields fewer than three, that last short list is returned.
		if (ret.size() >= 3) return ret;
		
		ret = _selectHamletPositions(context, sunScorchedWastes, hamletsToAdd, 5);
		if (ret.size() >= 3) return ret;

		ret = _selectHamletPositions(context, sunScorchedWastes, hamletsToAdd, 4);
		if (ret.size() >= 3) return ret;
		
		return ret;
	}
	
	private ArrayList<MapPosition> _selectHamletPositions(CreateOverworldContext context, TerritoryGrowth sunScorchedWastes, int hamletsToAdd, int hamletPadding) {
		TileMap map = context.map;
		int width = map.width;
		int height = map.height;

		// Create a bitmap of valid position
		boolean[][] validTiles = new boolean[width][height];
		WorldMapUtil.setValid(validTiles);								// All tiles start valid.
		WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);		// Any game blocked tiles are added too.
		WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, 0.0, 0.95);	// Block everything outside the base height preferences

		WorldMapUtil.blockAllLocations(validTiles, context, 0);					
		WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, 3);	// Only in the Sun Scorched Wastes
		// The capital gap is 14 minus the padding, so it grows as the padding shrinks: 8 tiles at
		// padding 6, 9 at 5, 10 at 4.
		WorldMapUtil.blockNearbySpace(validTiles, context.sunScorchedWastesCapital, 14 - hamletPadding);			// Keep away from AridaX					
		WorldMapUtil.blockNearbySpace(validTiles, context.towns, hamletPadding);	// Towns need space 
		WorldMapUtil.blockNearbySpace(validTiles, context.farms, 3);			// Farms need space
		WorldMapUtil.blockNearbySpace(validTiles, context.dungeons, 4);			// Dungeons need space
		WorldMapUtil.blockNearbySpace(validTiles, context.caves, 2);			// Caves need space
		
		// The finder is restricted to the bounding box of the territory's tiles;
		// blockOutsideRegions above already rules out tiles of other territories inside that box.
		MapArea boundingArea = MapUtil.getBoundingArea(sunScorchedWastes.tiles);
		StandardLocationFinder locationFinder = new StandardLocationFinder(width, height, validTiles);
		locationFinder.restrictArea(boundingArea);

		ArrayList<MapPosition> hamlets = new ArrayList<MapPosition>();
		while (true) {
			if (hamlets.size() >= hamletsToAdd) break;
			MapPosition position = locationFinder.getPosition();
			if (position == null) break;
			// Blocking around each pick is what spaces the hamlets apart; the loop ends at the
			// target count or when the finder has no position left.
			WorldMapUtil.blockNearbySpace(validTiles, position, hamletPadding);
			hamlets.add(position);
		}

		return hamlets;
	}


	
}
