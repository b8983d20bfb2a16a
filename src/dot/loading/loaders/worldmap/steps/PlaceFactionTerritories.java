/*
 * Seeds faction territories and grows them into context.factionTerritory. Seeding is limited to
 * tiles with height 0.05 to 0.8. The seed list is copied in its original order, then shuffled.
 * Each seed gets a start tile, reserves a radius around it in the mask, and writes its id at the
 * start. The mask is then rebuilt for heights 0 to 0.9 and TerritoryGrower expands the shuffled
 * territories over it. The unshuffled copy is stored as context.territories.
 */
package dot.loading.loaders.worldmap.steps;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.helpers.TerritoryGrower;
import dot.loading.loaders.worldmap.helpers.TerritoryGrowth;
import dot.mapgen3.MapUtil;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class PlaceFactionTerritories extends CreateOverworldStep {
	private static final long serialVersionUID = -866722732337623194L;
	
	@Override
	public String getDescription() {
		return JavaScanner.M("placing factions");
	}

	@Override
	public String getKey() {
		return "place_territories";
	}

	@Override
	public void execute(CreateOverworldContext context) {
		TileMap map = context.map;
		int width = map.width;
		int height = map.height;
		byte[][] faction = context.factionTerritory;
		boolean[][] validTiles = new boolean[width][height];

		WorldMapUtil.setValid(validTiles);
		
		
		double minHeight = 0.0;
		double maxHeight = 0.9;
		WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, 0.05, 0.8);
		
		// The validator reads validTiles itself, so reservations written into the mask below reach
		// it whenever the finder consults it.
		MapPositionValidator validator = new MapPositionValidator() {
			@Override
			public boolean isValid(int x, int y) {
				return validTiles[x][y];
			}
		};
		
		StandardLocationFinder locationFinder = new StandardLocationFinder(width, height, validator);
		
		ArrayList<TerritoryGrowth> territories = getSeedTerritories(validTiles);
		ArrayList<TerritoryGrowth> territoryClone = new ArrayList<>(territories);
		Utils.shuffle(territories);
		
		for (TerritoryGrowth territory: territories) {
			MapPosition startPosition = territory.startPosition;
			// Seeds without a position get one from the finder. If none is left, the seed is
			// skipped but stays in both lists with no start and no tiles.
			if (startPosition == null) {
				startPosition = locationFinder.getPosition();
				
				if (startPosition == null) {
					continue;
				}
				
				territory.startPosition = startPosition;
			}
			
			// The reserve is a quarter of maxSize capped at 10: maxSize 30 gives 7 and 40 gives
			// 10, while id 1 always reserves 20. Seeds with a preset position are used without
			// checking the mask, so they can fall inside an earlier reserve.
			int reserve = (int) (territory.maxSize * 0.25);
			reserve = Math.min(reserve, 10);
			
			if (territory.territoryId == 1) {
				reserve = 20;
			}
			
			WorldMapUtil.blockNearbySpace(validTiles, startPosition, reserve);
			
			territory.tiles.add(startPosition);
			territory.checkTiles.add(startPosition);
			
			faction[startPosition.x][startPosition.y] = territory.territoryId;
		}
		
		// Growth uses a wider height band than seeding, so territories can spread onto tiles where
		// no seed could start.
		WorldMapUtil.setValid(validTiles);
		WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, minHeight, maxHeight);
		
		TerritoryGrower grower = new TerritoryGrower();
		grower.execute(territories, validTiles, faction);
		
		context.territories = territoryClone;
	}
	
	/**
	 * Builds seeds for ids 1, -1, 3 and 2. Preset seeds take grid positions sampled from the mask
	 * before any reservation; the rest have no start and are placed by the finder. Id 1 sizes use
	 * randInt(20, 30). Id -1 uses randInt(18, 30) plus 3 seeds of size 35. Ids 3 and 2 each get
	 * preset seeds of 18 plus 5 of 15, 6 of 25 and 1 of 40.
	 */
	private ArrayList<TerritoryGrowth> getSeedTerritories(boolean[][] validTiles) {
		ArrayList<TerritoryGrowth> territories = new ArrayList<>();
		byte alliedId = 1;
		byte westEnemyId = -1;
		byte northEnemyId = 2;
		byte eastEnemyId = 3;
		
		ArrayList<MapPosition> positions = MapUtil.getValidLocationsUsingGrid(validTiles, 30, 12);
		positions = Utils.randomItems(positions, 10);
		for (MapPosition position: positions) {
			TerritoryGrowth territory = new TerritoryGrowth(alliedId, Utils.randInt(20, 30));
			territory.startPosition = position;
			territories.add(territory);
		}
		
		positions = MapUtil.getValidLocationsUsingGrid(validTiles, 30, 4);
		positions = Utils.randomItems(positions, 6);
		for (MapPosition position: positions) {
			TerritoryGrowth territory = new TerritoryGrowth(westEnemyId, Utils.randInt(18, 30));
			territory.startPosition = position;
			territories.add(territory);
		}
		for (int x=0; x<3; x++) {
			territories.add(new TerritoryGrowth(westEnemyId, 35));
		}
		
		positions = MapUtil.getValidLocationsUsingGrid(validTiles, 20, 2);
		positions = Utils.randomItems(positions, 10);
		for (MapPosition position: positions) {
			TerritoryGrowth territory = new TerritoryGrowth(eastEnemyId, 18);
			territory.startPosition = position;
			territories.add(territory);
		}
		
		for (int x=0; x<5; x++) {
			territories.add(new TerritoryGrowth(eastEnemyId, 15));
		}
		for (int x=0; x<6; x++) {
			territories.add(new TerritoryGrowth(eastEnemyId, 25));
		}
		for (int x=0; x<1; x++) {
			territories.add(new TerritoryGrowth(eastEnemyId, 40));
		}
		
		
		positions = MapUtil.getValidLocationsUsingGrid(validTiles, 20, 2);
		positions = Utils.randomItems(positions, 10);
		for (MapPosition position: positions) {
			TerritoryGrowth territory = new TerritoryGrowth(northEnemyId, 18);
			territory.startPosition = position;
			territories.add(territory);
		}
		
		for (int x=0; x<5; x++) {
			territories.add(new TerritoryGrowth(northEnemyId, 15));
		}
		for (int x=0; x<6; x++) {
			territories.add(new TerritoryGrowth(northEnemyId, 25));
		}
		for (int x=0; x<1; x++) {
			territories.add(new TerritoryGrowth(northEnemyId, 40));
		}
		
		
		return territories;
	}
}
