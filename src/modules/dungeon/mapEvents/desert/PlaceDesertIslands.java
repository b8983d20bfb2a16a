/*
 * Grows rock islands out of the desert floor and decorates them. _execute runs fixed steps.
 * createIslands paints DesertRock wherever simplex noise is high, and removeSmallIslands turns
 * fragments back into Desert. The surviving islands are collected once, every island gets rocks,
 * and then plant styles and monster decorators are each dealt out by weight. All steps write into
 * the same MapGenContext, so plants and monsters are placed on a map that already holds the rocks.
 */
package modules.dungeon.mapEvents.desert;

import dot.GameContextService;
import dot.mapgen3.MapIsland;
import dot.mapgen3.MapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.tilemap.FloorStyle;

import dalrovel.Params;
import dalrovel.SimplexNoise;
import dalrovel.Utils;
import dalrovel.WeightedListDistributor;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import modules.dungeon.mapEvents.desert.creatures.DesertIslandDecoratorBeetles;
import modules.dungeon.mapEvents.desert.creatures.DesertIslandDecoratorGeneric;
import modules.dungeon.mapEvents.desert.plants.DesertIslandDecoratorPlantsAloeVera;
import modules.dungeon.mapEvents.desert.plants.DesertIslandDecoratorPlantsCactus;
import modules.dungeon.mapEvents.desert.plants.DesertIslandDecoratorPlantsSandroot;
import modules.dungeon.mapEvents.desert.plants.DesertIslandDecoratorPlantsShrub;
import modules.dungeon.mapEvents.desert.plants.DesertIslandDecoratorPlantsSunblossom;
import modules.dungeon.mapEvents.desert.plants.DesertIslandDecoratorPlantsTrees;

/**
 * Turn noise-selected desert areas into rock islands and decorate them.
 */
public class PlaceDesertIslands extends MapgenEvent {
	private static final long serialVersionUID = 1266050916029166886L;

	public PlaceDesertIslands() {
		super("place_desert_islands");
	}

	@Override
	public MapgenEvent create(Params params) {
		return new PlaceDesertIslands();
	}

	@Override
	public void _execute(GameContextService service, MapGenContext map) {
		byte desertIslandTile = FloorStyle.DesertRock.value;
		byte desertTile = FloorStyle.Desert.value;

		createIslands(map);
		removeSmallIslands(map);
		
		// Decorators:
		// Add rocks
		ArrayList<MapIsland> islands = MapUtil.getIslands(map.floorStyle, desertIslandTile);
		
		applyRocks(map, islands);
		applyPlants(map, islands);
		placeMonsters(map, islands);
	}

	/**
	 * Every island gets rocks from one shared decorator instance.
	 */
	private void applyRocks(MapGenContext map, ArrayList<MapIsland> islands) {
		DesertIslandDecoratorRocks1 rockPlacement = new DesertIslandDecoratorRocks1();
		for(MapIsland island : islands) {
			rockPlacement.execute(island, map);
		}
	}
	
	/**
	 * Beetles, a dune flyer pair and an empty entry each weigh 0.10. distributeTypes turns these
	 * weights and the island count into a count for each decorator.
	 */
	private void placeMonsters(MapGenContext map, ArrayList<MapIsland> islands) {
		
		// The no-op entry still uses up its share of islands, so those islands get no monsters.
		DesertIslandDecorator empty = (island, mapContext)->{};
		
		// Place monsters by random chance:
		HashMap<DesertIslandDecorator, Double> decoratorWeights = new HashMap<>();
		decoratorWeights.put(new DesertIslandDecoratorBeetles(), 0.10);
		// Runs two generic decorators in turn on the same island, dune_flyer first and then
		// dune_flyer_big.
		decoratorWeights.put((island, mapContext)->{
			DesertIslandDecoratorGeneric rock = new DesertIslandDecoratorGeneric(2, 4, "dune_flyer", 4);
			DesertIslandDecoratorGeneric flyers = new DesertIslandDecoratorGeneric(0, 2, "dune_flyer_big", 4);
			rock.execute(island, mapContext);
			flyers.execute(island, mapContext);
		}, 0.10);
		decoratorWeights.put(empty, 0.10);
		
		int totalIslands = islands.size();
		WeightedListDistributor distributor = new WeightedListDistributor();
		Map<DesertIslandDecorator, Integer> results = distributor.distributeTypes(decoratorWeights, totalIslands);		
		// A copy, so taking islands out leaves the caller's list intact. Each island is removed
		// when taken, so it gets at most one monster decorator.
		ArrayList<MapIsland> assignList = new ArrayList<>(islands);
		
		ArrayList<Map.Entry<DesertIslandDecorator, Integer>> islandDecorators = new ArrayList<>(results.entrySet());
		// Shuffling varies which decorator draws first, which decides who goes short when the
		// counts add up to more than the islands left.
		Utils.shuffle(islandDecorators);
		for(Map.Entry<DesertIslandDecorator, Integer> result : islandDecorators) {
			Integer amount = result.getValue();
			for(int x = 0; x < amount; x++) {
				MapIsland selected = Utils.randomItemAndRemove(assignList);
				if(selected == null) {
					break;
				}
				DesertIslandDecorator islandDecorator = result.getKey();
				islandDecorator.execute(selected, map);
			}
		}
		
		// Islands left in assignList got no monster decorator.
		System.out.println("Remaining islands " + assignList.size());
	}

	/**
	 * Uses the same weighted dealing as placeMonsters. Four styles weigh 0.10, 0.25, 0.20 and
	 * 0.45, every style places shrubs, and the rest depends on rolls.
	 */
	private void applyPlants(MapGenContext map, ArrayList<MapIsland> islands) {
		DesertIslandDecoratorPlantsCactus placeDesertCactus = new DesertIslandDecoratorPlantsCactus();
		DesertIslandDecoratorPlantsShrub plantsShrub = new DesertIslandDecoratorPlantsShrub();
		DesertIslandDecoratorPlantsSunblossom plantsSunblossom = new DesertIslandDecoratorPlantsSunblossom();
		DesertIslandDecoratorPlantsSandroot placeSandroot = new DesertIslandDecoratorPlantsSandroot();
		DesertIslandDecoratorPlantsAloeVera plantsAloeVera = new DesertIslandDecoratorPlantsAloeVera();
		// Each decorator is created once and shared by every island that uses it.
		DesertIslandDecoratorPlantsTrees placeDesertTrees = new DesertIslandDecoratorPlantsTrees();

		// Place plants by weight (type of plant) and then spawned by random chance across all of them:
		DesertIslandDecorator plantStyle1 = (island, mapContext)->{
			plantsShrub.execute(island, mapContext);
			if(Utils.roll(0.10)) {
				plantsAloeVera.execute(island, mapContext);
			}

			// Trees need both the roll and more than 30 tiles, so a 25-tile island never gets
			// trees under any style.
			if(Utils.roll(0.05) && island.tiles.size() > 30) {
				placeDesertTrees.execute(island, mapContext);
			}
		};
		DesertIslandDecorator plantStyle2 = (island, mapContext)->{
			plantsShrub.execute(island, mapContext);
			if(Utils.roll(0.45) && island.tiles.size() > 30) {
				placeDesertTrees.execute(island, mapContext);
			}
			if(Utils.roll(0.30)) {
				plantsAloeVera.execute(island, mapContext);
			}
		};
		DesertIslandDecorator plantStyle3 = (island, mapContext)->{
			plantsShrub.execute(island, mapContext);
			plantsSunblossom.execute(island, mapContext);
			// Style 3 gives trees to 90% of islands over 30 tiles, against 45% for style 2 and 5%
			// for style 1.
			if(Utils.roll(0.90) && island.tiles.size() > 30) {
				placeDesertTrees.execute(island, mapContext);
			}
			if(Utils.roll(0.70)) {
				plantsAloeVera.execute(island, mapContext);
			}
		};
		DesertIslandDecorator plantStyle4 = (island, mapContext)->{
			plantsShrub.execute(island, mapContext);
			placeSandroot.execute(island, mapContext);
			if(Utils.roll(0.50)) {
				plantsAloeVera.execute(island, mapContext);
			}
		};

		HashMap<DesertIslandDecorator, Double> decoratorWeights = new HashMap<>();
		decoratorWeights.put(plantStyle1, 0.10);
		decoratorWeights.put(plantStyle2, 0.25);
		decoratorWeights.put(plantStyle3, 0.20);
		decoratorWeights.put(plantStyle4, 0.45);
		
		int totalIslands = islands.size();
		
		WeightedListDistributor distributor = new WeightedListDistributor();
		Map<DesertIslandDecorator, Integer> results = distributor.distributeTypes(decoratorWeights, totalIslands);		
		ArrayList<MapIsland> assignList = new ArrayList<>(islands);
		
		ArrayList<Map.Entry<DesertIslandDecorator, Integer>> islandDecorators = new ArrayList<>(results.entrySet());
		Utils.shuffle(islandDecorators);
		for(Map.Entry<DesertIslandDecorator, Integer> result : islandDecorators) {
			Integer amount = result.getValue();
			for(int x = 0; x < amount; x++) {
				MapIsland selected = Utils.randomItemAndRemove(assignList);
				if(selected == null) {
					break;
				}
				DesertIslandDecorator islandDecorator = result.getKey();
				islandDecorator.execute(selected, map);
			}
		}
		
		System.out.println("Remaining islands " + assignList.size());
	}
	
	/**
	 * Turns any connected DesertRock region under 10 tiles back into plain Desert. For example, a
	 * 7-tile blob reverts while a 10-tile one stays.
	 */
	private void removeSmallIslands(MapGenContext map) {
		int minimumSize = 10;
		
		int width = map.width;
		int height = map.height;
		boolean[][] visited = new boolean[width][height];
		byte[][] floorStyle = map.floorStyle;
		
		byte desertIslandTile = FloorStyle.DesertRock.value;
		byte desertTile = FloorStyle.Desert.value;
		
		for(int i = 0; i < width; i++) {
			for(int j = 0; j < height; j++) {
				if(floorStyle[i][j] != desertIslandTile) continue;
				if(visited[i][j]) continue;
				// Flood fill from the first unvisited rock tile. Marking all its tiles visited
				// afterwards keeps a kept island from being filled again from its other tiles.
				MapIsland islandTiles = MapUtil.getIslandTiles(floorStyle, desertIslandTile, i, j);
				List<MapPosition> tiles = islandTiles.tiles;
				if(tiles.size() < minimumSize) {
					for(MapPosition tile : tiles) {
						floorStyle[tile.x][tile.y] = desertTile;
					}
				}
				for(MapPosition tile : tiles) {
					visited[tile.x][tile.y] = true;
				}
			}
		}
	}
	/**
	 * Paints DesertRock wherever the noise exceeds 0.58, over every tile whatever its current
	 * style. Sampling at 0.025 per tile means one noise unit spans 40 tiles, so the rock forms
	 * broad blobs rather than speckle.
	 */
	private void createIslands(MapGenContext map) {
		double preferredAreaRate = 0.025;
		double threshold = 0.58;

		// A fresh random seed on each run gives a new island layout.
		SimplexNoise preferredAreaNoise = new SimplexNoise(Utils.randLong());

		int width = map.width;
		int height = map.height;
		byte[][] floorStyle = map.floorStyle;
		byte desertIslandTile = FloorStyle.DesertRock.value;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				double value = preferredAreaNoise.noise(x * preferredAreaRate, y * preferredAreaRate);
				if (value > threshold) {
					floorStyle[x][y] = desertIslandTile;
				}
			}
		}
	}

}
