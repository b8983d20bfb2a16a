/*
 * Places a single named temple dungeon inside the region with territory id 2. The validity mask
 * removes blocked tiles and tiles outside height bounds 0.05 to 0.85. It also removes tiles near
 * existing cities, towns, farms, hamlets, dungeons, temples and caves, and tiles outside territory
 * 2. The finder is then confined to the bounding box of the region's tiles. The position it
 * returns becomes a dungeon placement.
 */
package dot.loading.loaders.worldmap.steps.regions.highcrownpeaks;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.helpers.TerritoryGrowth;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeon;
import dot.mapgen3.MapUtil;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.tilemap.TileMap;

import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class TrahasisTemple extends CreateOverworldStep {
	private static final long serialVersionUID = -1523866480735887874L;

	@Override
	public String getDescription() {
		return JavaScanner.M("placing regions");
	}
	@Override
	public String getKey() {
		return "TrahasisTemple";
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
		
		TileMap map = context.map;
		
		int width = map.width;
		int height = map.height;
		
		boolean[][] validTiles = new boolean[width][height];
		WorldMapUtil.setValid(validTiles);
		
		WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);
		WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, 0.05, 0.85);
		// Cities get the widest clearance (6) and towns the next widest (4). Only placements
		// already in the context are avoided, so anything placed by later steps is not spaced from
		// the temple here.
		WorldMapUtil.blockNearbySpace(validTiles, context.cities, 6);
		WorldMapUtil.blockNearbySpace(validTiles, context.towns, 4);
		WorldMapUtil.blockNearbySpace(validTiles, context.farms, 3);
		WorldMapUtil.blockNearbySpace(validTiles, context.hamlets, 3);
		WorldMapUtil.blockNearbySpace(validTiles, context.dungeons, 3);
		WorldMapUtil.blockNearbySpace(validTiles, context.temples, 3);
		WorldMapUtil.blockNearbySpace(validTiles, context.caves, 1);
		WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, 2);
		
		StandardLocationFinder locationFinder = new StandardLocationFinder(width, height, validTiles);
		MapArea restrictSize = MapUtil.getBoundingArea(highCrownPeaks.tiles);

		locationFinder.restrictArea(restrictSize);
		
		MapPosition position = locationFinder.getPosition();
		// When no tile qualifies, the step places no temple and leaves the context unchanged.
		if (position == null) {
			return;
		}
		
		CreateOverworldPlacedDungeon temple = new CreateOverworldPlacedDungeon(position, "temple_dungeon_trahasis", "overworld_temple_big_01");
		temple.name = LocalizableText.T("Trahasis Temple");
		// Adding it to both lists lets later steps that space themselves from either temples or
		// dungeons account for it.
		context.temples.add(temple);
		context.dungeons.add(temple);
	}
}
