/*
 * Scatters a random number of rock features over a mountain map, keeping them inside patches
 * picked by simplex noise. create reads the amount range and the noise tuning from params into a
 * new instance. _execute rolls the count and builds a boolean rocky mask from the noise. It then
 * asks the tile selection service for one spot per rock, using a stricter 2x2 check for rocks that
 * block tiles.
 */
package modules.dungeon.mapEvents.mountain;

import dot.GameContextService;
import dot.mapgen3.Feature;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.SimplexNoise;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class AddMountainRubbleMapEvent extends MapgenEvent{
	private static final long serialVersionUID = 4943828388558451594L;
	private boolean addParts;
	private int minimumAmount;
	private int maximumAmount;
	private double clumpReduction;
	private double clumpSize;
	
	public AddMountainRubbleMapEvent() {
		super("add_mountain_rubble");
	}
	@Override
	public MapgenEvent create(Params params){
		AddMountainRubbleMapEvent mapgenEvent = new AddMountainRubbleMapEvent();
		String featuresPerClumpParam = params.getStr("amount");
		// "amount" is one range string; its minimum and maximum are split out here, and _execute
		// picks a count between them.
		mapgenEvent.minimumAmount = StringUtils.getMinimum(featuresPerClumpParam);
		mapgenEvent.maximumAmount = StringUtils.getMaximum(featuresPerClumpParam);
		// Noise threshold with default 0.2: a cell is rocky only when its noise value exceeds it,
		// so raising it shrinks the patches.
		mapgenEvent.clumpReduction = params.getDouble("clumpReduction", 0.2);
		// Scales the coordinates before sampling, default 0.1; with 0.1, neighbouring cells sample
		// points 0.1 apart, so smaller values give broader, smoother patches.
		mapgenEvent.clumpSize = params.getDouble("clumpSize", 0.1);
		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext map){
		int amount = Utils.randInt(minimumAmount, maximumAmount);
		TileSelectionService tileSelectionService = service.tileSelectionService;
		MapArea area = map.getArea();
		// A fresh random seed on each run, so the patch layout differs from map to map.
		SimplexNoise noise = new SimplexNoise(Utils.randLong());
		boolean[][] rockyArea = new boolean[map.width][map.height];
		for(int y = 0; y < map.height; y++) {
			for(int x = 0; x < map.width; x++) {
				double value = noise.noise(x * clumpSize, y * clumpSize);
				if(value > clumpReduction) {
					rockyArea[x][y] = true;
				}
			}
		}
		
		MapPositionValidator validator = new MapPositionValidator() {
			@Override
			public boolean isValid(int x, int y){
				// Used for rocks that do not block tiles: the single cell must be spawnable and
				// inside a patch.
				return map.isValidSpawn(x, y) && rockyArea[x][y];
			}
		};

		// Tile-blocking rubble needs a 2x2 rocky, spawnable area
		MapPositionValidator validatorPadding = new MapPositionValidator() {
			@Override
			public boolean isValid(int x, int y){
				// Checks (x,y), (x+1,y), (x,y+1) and (x+1,y+1), testing spawn validity before
				// reading the mask for each cell.
				for(int xAdd = 0; xAdd < 2; xAdd++) {
					for(int yAdd = 0; yAdd < 2; yAdd++) {
						int xCo = x + xAdd;
						int yCo = y + yAdd;
						if(!map.isValidSpawn(xCo, yCo)) {return false;}
						if(!rockyArea[xCo][yCo]) {return false;}
					}					
				}
				return true;
			}
		};
		
		for(int x = 0; x < amount; x++) {
			// The feature id is built from a random suffix, so Feature.get must know every id this
			// can produce.
			String rubbleType = "mountain_rock_0" + Utils.randInt(1, 6);
			Feature feature = Feature.get(rubbleType);
			MapPosition selectedSpot = null;
			if(feature.blockTiles){
				selectedSpot = tileSelectionService.selectSpawnTile(map, area, validatorPadding);
			}else{
				selectedSpot = tileSelectionService.selectSpawnTile(map, area, validator);
			}

			// When no spot is found, the remaining rocks are dropped rather than retried, so the
			// map can get fewer than amount.
			if(selectedSpot == null){break;}
			map.tryAdd(feature, selectedSpot.x, selectedSpot.y);
		}
	}
}
