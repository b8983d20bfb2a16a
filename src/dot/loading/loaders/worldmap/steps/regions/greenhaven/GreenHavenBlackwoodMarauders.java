/*
 * Places the Blackwood Marauders hideouts inside the territory with id 7. selectBlackwoodPositions
 * tries progressively looser settings until four positions are found. execute turns each one into
 * a dungeon in context.dungeons with a faction influence of 25 and a name drawn from a fixed list.
 * Each attempt builds a fresh availability mask from settlements, roads, caves, temples, heights
 * and region borders. It picks one anchor position, then picks the rest within a zone built around
 * that anchor. Fewer than four results are still placed, followed by a logged warning.
 */
package dot.loading.loaders.worldmap.steps.regions.greenhaven;

import dot.Logger;
import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.helpers.TerritoryGrowth;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeon;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeonInfluence;
import dot.mapgen3.MapUtil;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.List;

public class GreenHavenBlackwoodMarauders extends CreateOverworldStep
{
	private static final long	serialVersionUID	= 5196096379111967469L;

	@Override
	public String getDescription()
	{
		return JavaScanner.M("placing regions");
	}
	
	@Override
	public String getKey()
	{
		return "GreenHavenBlackwoodMarauders";
	}
	
	private static final String[] hideoutNames = new String[] {"Raven's Nest", "Thorn Hideout", "Shadow's Den", "Grim Hollow", "Hawthorn Sanctuary", "Fang's Hold", "Viper's Haven", "Cinder's Retreat", "Wolf's Den", "Gloom's Hideaway", "Bramble's Roost", "Ironwood Outpost", "Marauder's Cove"};
	/**
	 * Returns a list built from hideoutNames; execute removes names from the list it receives, so
	 * each name is drawn at most once.
	 */
	public static ArrayList<String> getHideoutNameList()
	{
		return Utils.arrayListOf(hideoutNames);
	}

	@Override
	public void execute(CreateOverworldContext context)
	{
		// Get some area to work with
		TerritoryGrowth newHaven = context.regions.stream().filter(x -> x.territoryId == 7).findFirst().orElse(null);
		if(newHaven == null) { return; }
		ArrayList<String> fortNames = getHideoutNameList();
		
		// Get area to place Forts
		List<MapPosition> blackwoodPositions = selectBlackwoodPositions(context, newHaven);
		
		for(MapPosition position : blackwoodPositions)
		{
			CreateOverworldPlacedDungeon placedDungeon = new CreateOverworldPlacedDungeon(position, "blackwood_marauders_standard", "overworld_blackwood_marauders");
			// Each name is taken out of fortNames, so hideouts within one run get distinct names.
			// There are 13 names and at most 4 positions, so the list never runs empty.
			String baseName = Utils.randomItemAndTakeOut(fortNames);
			placedDungeon.name = LocalizableText.T(baseName);
			placedDungeon.factionInfluence = new CreateOverworldPlacedDungeonInfluence("blackwood_marauders", 25);
			context.dungeons.add(placedDungeon);
		}
		// The check uses the same target of 4 as amountToAdd in selectBlackwoodPositions, so
		// changing one means changing the other.
		if(blackwoodPositions.size() < 4)
			Logger.warning("Failed to find 4 positions for Blackwood Marauders");
	}

	/**
	 * Runs up to five attempts and returns the first that reaches amountToAdd. The first call is
	 * repeated unchanged, then the forest requirement is dropped, then nearbyLimit grows to 12,
	 * and finally to 25 with padding cut from 3 to 2. The settings carry over, so the last attempt
	 * uses no forest, limit 25 and padding 2, and its result is returned even if short.
	 */
	private List<MapPosition> selectBlackwoodPositions(CreateOverworldContext context, TerritoryGrowth region)
	{
		int amountToAdd = 4;
		int padding = 3;
		boolean startInForest = true;
		int nearbyLimit = 10;
		ArrayList<MapPosition> positions = _selectBlackwoodPositions(context, region, amountToAdd, nearbyLimit, startInForest, padding);
		if(positions.size() >= amountToAdd) { return positions; }
		
		positions = _selectBlackwoodPositions(context, region, amountToAdd, nearbyLimit, startInForest, padding);
		if(positions.size() >= amountToAdd) { return positions; }
		startInForest = false;
		positions = _selectBlackwoodPositions(context, region, amountToAdd, nearbyLimit, startInForest, padding);
		if(positions.size() >= amountToAdd) { return positions; }
		nearbyLimit = 12;
		positions = _selectBlackwoodPositions(context, region, amountToAdd, nearbyLimit, startInForest, padding);
		if(positions.size() >= amountToAdd) { return positions; }
		nearbyLimit = 25;
		padding=2;
		positions = _selectBlackwoodPositions(context, region, amountToAdd, nearbyLimit, startInForest, padding);
		if(positions.size() >= amountToAdd) { return positions; }
		return positions;
	}
	/**
	 * @param context
	 * @param region
	 * @param amountToAdd How many positions to pick in total
	 * @param nearbyLimit Pick the remaining positions within this range of the first one
	 * @param startInForest The first position must be surrounded by forest
	 * @param padding Space kept free around each picked position
	 * @return the picked positions, possibly fewer than amountToAdd
	 */
	private ArrayList<MapPosition> _selectBlackwoodPositions(CreateOverworldContext context, TerritoryGrowth region, int amountToAdd, int nearbyLimit, boolean startInForest, int padding)
	{
		TileMap map = context.map;
		int width = map.width;
		int height = map.height;
		boolean[][] validTiles = new boolean[width][height];
		
		WorldMapUtil.setValid(validTiles);
		WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);
		// The height window passed here is 0.02 to 0.95; unlike the bandit step, the lower bound
		// is above 0.0.
		WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, 0.02,   0.95);
		WorldMapUtil.blockAllLocations(validTiles, context, 0); // Allow bandits to place outside of town but stay out of it
		WorldMapUtil.blockNearbySpace(validTiles, context.cities, 4);
		WorldMapUtil.blockNearbySpace(validTiles, context.towns, 3);
		WorldMapUtil.blockNearbySpace(validTiles, context.farms, 2);
		WorldMapUtil.blockNearbySpace(validTiles, context.hamlets, 3);
		WorldMapUtil.blockNearbySpace(validTiles, context.caves, 1);
		WorldMapUtil.blockNearbySpace(validTiles, context.temples, 1);
		WorldMapUtil.blockRoads(validTiles, context.isRoad, 2);
		WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, 7);
		// The forest filter changes the shared mask itself, so when enabled it applies to the
		// anchor and to every later pick, not only the first.
		if(startInForest)
			WorldMapUtil.blockAllNotSurroundedBiome(validTiles, map, FloorStyle.OverworldForest);

		MapArea area = MapUtil.getBoundingArea(region.tiles);
		
		StandardLocationFinder locationFinder = new StandardLocationFinder(width, height, validTiles);
		locationFinder.restrictArea(area);
		
		ArrayList<MapPosition> positions = new ArrayList<>();
		
		// Pick first center
		MapPosition getFirst = locationFinder.getPosition();
		// With no anchor the attempt returns an empty list, which makes selectBlackwoodPositions
		// move on to its next settings.
		if(getFirst == null)
			return positions;
		positions.add(getFirst);
		WorldMapUtil.blockNearbySpace(validTiles, getFirst, padding); // no overlapping

		// Pick the remaining positions within nearbyLimit of the first one
		MapArea blackWoodZone = getFirst.createArea(nearbyLimit, nearbyLimit);
		locationFinder.restrictArea(blackWoodZone);
		

		// Each later pick blocks padding around itself in the finder's mask, as the anchor did. A
		// null from the finder returns whatever has been gathered so far.
		while(positions.size() < amountToAdd)
		{
			MapPosition position = locationFinder.getPosition();
			if(position == null)
				return positions;
			WorldMapUtil.blockNearbySpace(validTiles, position, padding);
			positions.add(position);
		}
		return positions;
	}
}
