/*
 * Places altar features across the overworld and records, as localized text, where the altar
 * nearest the starter town lies. execute starts from an all-valid tile mask and clears blocked
 * tiles, out-of-range heights, tiles taken by locations, region territory matches and any floor
 * that is not forest, plains or desert. It then samples positions on a grid, keeps a random
 * fraction and adds one placed feature per position, using a desert variant on desert floor.
 * saveClosestAhnaisAltar then works on the same kept positions. It picks a direction phrase from
 * the signs of the offsets between the town and the nearest altar, and stores it under
 * "ahnais_altar_directions" in global data.
 */
package dot.loading.loaders.worldmap.steps.specialfeatures;

import dot.GameContextService;
import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedFeature;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;
import dot.mapgen3.MapUtil;
import dot.services.data.GlobalDataService;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class PlaceAltars extends CreateOverworldStep {

	private static final long serialVersionUID = 8137412853369473244L;

	@Override
	public void execute(CreateOverworldContext context) {
		TileMap map = context.map;
		
		int width = map.width;
		int height = map.height;
		
		// The mask is indexed [x][y], matching map.floorStyle, so both loops below can share
		// indices.
		boolean[][] validTiles = new boolean[width][height];
		WorldMapUtil.setValid(validTiles);
		WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);
		WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, 0.0, 1.0);
		WorldMapUtil.blockAllLocations(validTiles, context, 0);
		WorldMapUtil.blockRegion(validTiles, context.regionTerritory, (byte) 5);
		
		// contains boxes the byte floorStyle to Byte, and Byte.equals compares values, so the
		// biome check matches by value rather than by identity.
		ArrayList<Byte> validBiomes = new ArrayList<>();
		validBiomes.add(FloorStyle.OverworldForest.value);
		validBiomes.add(FloorStyle.OverworldPlains.value);
		validBiomes.add(FloorStyle.OverworldDesert.value);
		
		for (int x = 0; x < map.width; x++) {
			for (int y = 0; y < map.height; y++) {
				byte floorStyle = map.floorStyle[x][y];
				if (!validBiomes.contains(floorStyle)) {
					validTiles[x][y] = false;
				}
			}
		}
		
		// The grid sampling only returns tiles still true in the mask, so every position here
		// passed all the filters above.
		ArrayList<MapPosition> positions = MapUtil.getValidLocationsUsingGrid(validTiles, 3, 2);
		// positions is reassigned to the kept subset, so the closest-altar search below only
		// considers altars that were actually placed.
		positions = Utils.randomItems(positions, 0.97);
		
		
		for(MapPosition position : positions) {
			String featureKey = "altar_of_ahnais";
			// Every position passed the biome filter, so its floor is forest, plains or desert,
			// and only desert switches to the desert feature key.
			byte floorStyle = map.floorStyle[position.x][position.y];
			if(floorStyle == FloorStyle.OverworldDesert.value) {
				featureKey = "altar_of_ahnais_desert";
			}
			CreateOverworldPlacedFeature altar = new CreateOverworldPlacedFeature(position, featureKey);
			context.specialFeatures.add(altar);
		}
		
		saveClosestAhnaisAltar(context, positions);
	}
	
	/**
	 * Each direction phrase is a static field resolved at class load, with a translator note, and
	 * is filled in later with tile counts through %1$s and %2$s.
	 */
	private static final String formatExactly = JavaScanner.M("from the township of Nerton, exactly where you stand", GameContextService.LocalizationDescription.__description__("This is a map direction and a part of a larger phrase, like \"Said altar lies in the\n"
			+ "wilderness, from the township of Nerton, exactly where you stand\", and should be translated\n"
			+ "as such.\n"));
	private static final String formatEast = JavaScanner.M("from the township of Nerton, precisely %1$s tiles east thereof", GameContextService.LocalizationDescription.__description__("%1$s is the number of tiles, e.g. \"1\".\n"
			+ "\n"
			+ "This is a map direction and a part of a larger phrase, like \"Said altar lies in the\n"
			+ "wilderness, from the township of Nerton, precisely %1$s tiles east thereof\", and should be\n"
			+ "translated as such.\n"));
	private static final String formatWest = JavaScanner.M("from the township of Nerton, precisely %1$s tiles west thereof", GameContextService.LocalizationDescription.__description__("%1$s is the number of tiles, e.g. \"2\".\n"
			+ "\n"
			+ "This is a map direction and a part of a larger phrase, like \"Said altar lies in the\n"
			+ "wilderness, from the township of Nerton, precisely %1$s tiles west thereof\", and should be\n"
			+ "translated as such.\n"));
	private static final String formatSouth = JavaScanner.M("from the township of Nerton, precisely %1$s tiles south thereof", GameContextService.LocalizationDescription.__description__("%1$s is the number of tiles, e.g. \"1\".\n"
			+ "\n"
			+ "This is a map direction and a part of a larger phrase, like \"Said altar lies in the\n"
			+ "wilderness, from the township of Nerton, precisely %1$s tiles south thereof\", and should be\n"
			+ "translated as such.\n"));
	private static final String formatNorth = JavaScanner.M("from the township of Nerton, precisely %1$s tiles north thereof", GameContextService.LocalizationDescription.__description__("%1$s is the number of tiles, e.g. \"2\".\n"
			+ "\n"
			+ "This is a map direction and a part of a larger phrase, like \"Said altar lies in the\n"
			+ "wilderness, from the township of Nerton, precisely %1$s tiles north thereof\", and should be\n"
			+ "translated as such.\n"));
	private static final String formatEastSouth = JavaScanner.M("from the township of Nerton, precisely %1$s tiles east, and %2$s tiles to the south thereof", GameContextService.LocalizationDescription.__description__("%1$s is the number of tiles, e.g. \"2\".\n"
			+ "\n"
			+ "%2$s is the number of tiles, e.g. \"1\".\n"
			+ "\n"
			+ "This is a map direction and a part of a larger phrase, like \"Said altar lies in the\n"
			+ "wilderness, from the township of Nerton, precisely %1$s tiles east, and %2$s tiles to the\n"
			+ "south thereof\", and should be translated as such.\n"));
	private static final String formatWestSouth = JavaScanner.M("from the township of Nerton, precisely %1$s tiles west, and %2$s tiles to the south thereof", GameContextService.LocalizationDescription.__description__("%1$s is the number of tiles, e.g. \"2\".\n"
			+ "\n"
			+ "%2$s is the number of tiles, e.g. \"1\".\n"
			+ "\n"
			+ "This is a map direction and a part of a larger phrase, like \"Said altar lies in the\n"
			+ "wilderness, from the township of Nerton, precisely %1$s tiles west, and %2$s tiles to the\n"
			+ "south thereof\", and should be translated as such.\n"));
	private static final String formatEastNorth = JavaScanner.M("from the township of Nerton, precisely %1$s tiles east, and %2$s tiles to the north thereof", GameContextService.LocalizationDescription.__description__("%1$s is the number of tiles, e.g. \"2\".\n"
			+ "\n"
			+ "%2$s is the number of tiles, e.g. \"1\".\n"
			+ "\n"
			+ "This is a map direction and a part of a larger phrase, like \"Said altar lies in the\n"
			+ "wilderness, from the township of Nerton, precisely %1$s tiles east, and %2$s tiles to the\n"
			+ "north thereof\", and should be translated as such.\n"));
	private static final String formatWestNorth = JavaScanner.M("from the township of Nerton, precisely %1$s tiles west, and %2$s tiles to the north thereof", GameContextService.LocalizationDescription.__description__("%1$s is the number of tiles, e.g. \"2\".\n"
			+ "\n"
			+ "%2$s is the number of tiles, e.g. \"1\".\n"
			+ "\n"
			+ "This is a map direction and a part of a larger phrase, like \"Said altar lies in the\n"
			+ "wilderness, from the township of Nerton, precisely %1$s tiles west, and %2$s tiles to the\n"
			+ "north thereof\", and should be translated as such.\n"));
	
	/**
	 * Rows are chosen by the vertical sign (row 0 north for negative deltaY, row 1 south) and
	 * columns by the horizontal sign (column 0 west, column 1 east).
	 */
	private static final String[][] doubleFormats = new String[][] {
		{formatWestNorth, formatEastNorth},
		{formatWestSouth, formatEastSouth},
	};
	
	private void saveClosestAhnaisAltar(CreateOverworldContext context, ArrayList<MapPosition> positions) {
		GlobalDataService globalDataService = context.service.globalDataService;
		CreateOverworldPlacement starterTown = context.starterTown;

		// Without a global data service or a starter town, no direction text is stored at all.
		if (globalDataService == null || starterTown == null) {
			return;
		}
		
		MapPosition nertonLocation = starterTown.position;
		// The search starts from the starter town's position, so every phrase reads as an offset
		// from that town.
		WorldMapUtil.GetClosestResult2<MapPosition> result = WorldMapUtil.getClosest2(nertonLocation, positions);
		
		// A null best placement means no altar was reported as closest, and the key is then left
		// unset.
		if (result.bestPlacement == null) {
			return;
		}
		
		MapPosition closestAltarPosition = result.bestPlacement;
		
		// Both offsets run from the town to the altar, so positive x is east and positive y is
		// south, which matches the phrase choices below.
		int deltaX = closestAltarPosition.x - nertonLocation.x;
		int deltaY = closestAltarPosition.y - nertonLocation.y;

		LocalizableText text;
		if (deltaX == 0 && deltaY == 0) {
			text = LocalizableText.T(formatExactly);
		} else if (deltaX == 0) {
			String format;
			if (deltaY > 0) format = formatSouth;
			else format = formatNorth;
			
			text = LocalizableText.T(format, Math.abs(deltaY));
		} else if (deltaY == 0) {
			String format;
			if (deltaX > 0) format = formatEast;
			else format = formatWest;
			
			text = LocalizableText.T(format, Math.abs(deltaX));
		} else {
			// For example, town (10,9) and altar (12,7) give deltaX = 2 and deltaY = -2. That
			// makes indexX = 1 and indexY = 0, so formatEastNorth is filled with 2 and 2.
			int indexX = deltaX > 0 ? 1 : 0;
			int indexY = deltaY > 0 ? 1 : 0;
			String format = doubleFormats[indexY][indexX];
			text = LocalizableText.T(format, Math.abs(deltaX), Math.abs(deltaY));
		}
		
		globalDataService.setData("ahnais_altar_directions", text);
	}
	
	@Override
	public String getDescription() {
		return JavaScanner.M("placing altars");
	}

	@Override
	public String getKey() {
		return "add_altars";
	}

}
