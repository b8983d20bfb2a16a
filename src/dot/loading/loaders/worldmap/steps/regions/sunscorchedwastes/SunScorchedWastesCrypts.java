/*
 * Scatters up to nine undead crypt dungeons across the region with territory id 3.
 * selectCryptPositions runs up to three passes of _selectCryptPositions. Each pass rebuilds the
 * validity mask and loosens spacing until nine positions are found. execute turns each position
 * into a dungeon placement with undead influence of 100 and a generated crypt name, then appends
 * it to context.dungeons.
 */
package dot.loading.loaders.worldmap.steps.regions.sunscorchedwastes;

import dot.data.dungeons.NameGenerator;
import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.helpers.TerritoryGrowth;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeon;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeonInfluence;
import dot.mapgen3.MapUtil;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.tilemap.TileMap;

import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.rand.RejectionSampler;

import java.util.ArrayList;

public class SunScorchedWastesCrypts extends CreateOverworldStep {
	private static final long serialVersionUID = -5126179884732415742L;

	@Override
	public String getDescription() {
		return JavaScanner.M("placing regions");
	}
	@Override
	public String getKey() {
		return "SunScorchedCrypts";
	}
	
	@Override
	public void execute(CreateOverworldContext context) {
		TerritoryGrowth selectedRegion = context.regions.stream()
			.filter((TerritoryGrowth x) -> x.territoryId == 3)
			.findFirst()
			.orElse(null);
		
		if (selectedRegion == null) {
			return;
		}
		
		// The shared name sampler is drawn from once per crypt, and NameGenerator.cryptNameText
		// builds the crypt's name from each sampled text.
		RejectionSampler<LocalizableText> nameSampler = context.nameSampler;
		ArrayList<MapPosition> mapPositions = selectCryptPositions(context, selectedRegion);
		
		for(MapPosition position : mapPositions) {

			CreateOverworldPlacedDungeon placedBandit = new CreateOverworldPlacedDungeon(position, "desert_crypt", "overworld_desertcrypt");
			placedBandit.factionInfluence = new CreateOverworldPlacedDungeonInfluence("undead", 100);

			LocalizableText nameText = nameSampler.sample();
			LocalizableText cryptNameText = NameGenerator.cryptNameText(nameText);
			placedBandit.name = cryptNameText;
			context.dungeons.add(placedBandit);
		}
	}
	
	/**
	 * The passes use (cryptPadding, forceRemove) values of (2, 0), then (1, 0), then (0, -1). The
	 * first pass to reach nine wins; otherwise the last pass's shorter list is used.
	 */
	private ArrayList<MapPosition> selectCryptPositions(CreateOverworldContext context, TerritoryGrowth region) {
		int amountToAdd = 9;
		
		ArrayList<MapPosition> positions;
		
		positions = _selectCryptPositions(context, region, amountToAdd, 2, 0);
		if (positions.size() >= amountToAdd) return positions;
		positions = _selectCryptPositions(context, region, amountToAdd, 1, 0);
		if (positions.size() >= amountToAdd) return positions;
		positions = _selectCryptPositions(context, region, amountToAdd, 0, -1);
		if (positions.size() >= amountToAdd) return positions;

		return positions;
	}
	
	/**
	 * cryptPadding adds to a base of 2 around towns, hamlets, farms and dungeons, and it also
	 * spaces crypts from each other. forceRemove trims the capital clearance from 6 and the road
	 * clearance from 2. For example, the last pass uses 2 around settlements, 5 around the
	 * capital, 1 around roads and 0 between crypts.
	 */
	private ArrayList<MapPosition> _selectCryptPositions(CreateOverworldContext context, TerritoryGrowth region, int cryptsToAdd, int cryptPadding, int forceRemove) {
		TileMap map = context.map;
		
		int width = map.width;
		int height = map.height;
		
		boolean[][] validTiles = new boolean[width][height];
		WorldMapUtil.setValid(validTiles);
		
		WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);
		WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, 0, 0.98);
		WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, 3);
		
		WorldMapUtil.blockAllLocations(validTiles, context, 0);
		WorldMapUtil.blockNearbySpace(validTiles, context.sunScorchedWastesCapital, 6+forceRemove);
		WorldMapUtil.blockNearbySpace(validTiles, context.towns, 2+cryptPadding);
		WorldMapUtil.blockNearbySpace(validTiles, context.hamlets, 2+cryptPadding);
		WorldMapUtil.blockNearbySpace(validTiles, context.farms, 2+cryptPadding);
		// Crypts chosen in this call are not yet in context.dungeons, so only the per-pick block
		// with cryptPadding keeps them apart.
		WorldMapUtil.blockNearbySpace(validTiles, context.dungeons, 2+cryptPadding);
		WorldMapUtil.blockNearbySpace(validTiles, context.caves, 1);
		
		WorldMapUtil.blockRoads(validTiles, context.isRoad, 2+forceRemove);
		
		MapArea boundingArea = MapUtil.getBoundingArea(region.tiles);
		StandardLocationFinder locationFinder = new StandardLocationFinder(width, height, validTiles);
		locationFinder.restrictArea(boundingArea);
		
		ArrayList<MapPosition> positions = new ArrayList<>();
		
		while(positions.size() < cryptsToAdd) {
			MapPosition position = locationFinder.getPosition();
			// Running out of tiles returns what was found, so the caller can try a looser pass.
			if (position == null) {
				return positions;
			}
			
			WorldMapUtil.blockNearbySpace(validTiles, position, cryptPadding);
			positions.add(position);
		}
		
		return positions;
	}
}
