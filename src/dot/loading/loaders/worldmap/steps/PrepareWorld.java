/*
 * Finishes the generated tile map and copies the results of generation into the game context. It
 * computes junctions, floor subtiles, random open-floor variants and water edges on the map, in
 * that order. When a starter temple exists, it moves the player onto it and records the temple and
 * the special features. It then makes the generated overworld the current zone and active map and
 * copies the road and danger grids into the overworld data. Last, it flags the game as being on
 * the overworld and prepares reputation for every faction.
 */
package dot.loading.loaders.worldmap.steps;

import dot.GameContextService;
import dot.data.OverworldData;
import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.factions.Faction;
import dot.factions.FactionBank;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedFeature;
import dot.services.reputation.ReputationService;
import dot.tilemap.TileMap;
import dot.tilemap.TileMapService;

import dalrovel.map.MapPosition;
import dalrovel.map.MapSpecialFeature;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;

/** Copies all the data to the world and game service and sets the start position */
public class PrepareWorld extends CreateOverworldStep
{
	private static final long serialVersionUID = -24391391831062067L;

	@Override
	public String getDescription() {
		return JavaScanner.M("preparing world");
	}

	@Override
	public String getKey() {
		return "prepare_overworld";
	}

	public PrepareWorld(){ }

	@Override
	public void execute(CreateOverworldContext param)
	{
		GameContextService gameService = param.service;
		OverworldData data = gameService.overworldData;
		Entity player = gameService.player;
		ReputationService reputationService = gameService.reputationService;
		TileMapService tileMapService = gameService.tileMapService;
		
		//calculate junctions of the new game map
		TileMap gameMap = param.map;
		tileMapService.calculateJunctions(gameMap);
		
		//calculate and randomize floor subtiles
		tileMapService.calculateFloorSubtile(gameMap);
		tileMapService.randomizeOpenFloorTiles(gameMap);
		
		//apply water edges
		tileMapService.applyWaterEdges(gameMap);
		

		// Without a starter temple the player position, the starter dungeon and the special
		// features are all left as they were.
		if(param.starterTempleEntity != null) {
			MapPosition starterDungeonMapPosition = param.starterTempleEntity.getMapPosition();
			
			
			data.setPlayerPosition(starterDungeonMapPosition);
			
			// set player to that position
			Vector2D playerPosition = player.mapSpatialComponent.position;
			// The position vector is changed in place, so the player entity moves without a new
			// Vector2D being assigned.
			playerPosition.x = starterDungeonMapPosition.x;
			playerPosition.y = starterDungeonMapPosition.y;
			
			
			data.starterDungeon = param.starterTempleEntity;
			
			// populate special features
			ArrayList<MapSpecialFeature> features = data.specialFeatures;
			// Each placed feature is turned into a MapSpecialFeature from its position and key and
			// appended to the list already held by the overworld data.
			for (CreateOverworldPlacedFeature f : param.specialFeatures) {
				MapSpecialFeature feature = new MapSpecialFeature(f.position, f.key);
				features.add(feature);
			}
		}

		
		gameService.currentZone = param.overworld;
		gameService.activeMap = param.overworld.map;
		data.isRoad = param.isRoad;
		data.wildernessDanger = param.wildernessDanger;
		
		gameService.isOverworld = true;
		
		// Reputation is prepared for every faction registered in FactionBank, keyed by faction id.
		for(Faction f : FactionBank.instance.items.values())
			reputationService.prepareReputation(f.id);
	}


}
