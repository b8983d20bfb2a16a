package modules.dungeon.mapEvents.farm;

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

/**
 * Scatters loose hay patches over patches of the farm drawn from simplex noise. Patches that block
 * tiles need a whole 2x2 area; the others need a single tile.
 */
public class AddFarmRubbleMapEvent extends MapgenEvent {
	private static final long serialVersionUID = -3847272348840570726L;
	private int minimumAmount;
	private int maximumAmount;
	private double clumpReduction;
	private double clumpSize;

	public AddFarmRubbleMapEvent() {
		super("add_farm_rubble");
	}

	@Override
	public MapgenEvent create(Params params) {
		AddFarmRubbleMapEvent mapgenEvent = new AddFarmRubbleMapEvent();
		// "amount" holds a range, e.g. "10-20", bounding the number of patches tried in each run.
		String amountParam = params.getStr("amount");
		mapgenEvent.minimumAmount = StringUtils.getMinimum(amountParam);
		mapgenEvent.maximumAmount = StringUtils.getMaximum(amountParam);
		mapgenEvent.clumpReduction = params.getDouble("clumpReduction", 0.2);
		mapgenEvent.clumpSize = params.getDouble("clumpSize", 0.1);
		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext map) {
		int amount = Utils.randInt(minimumAmount, maximumAmount);
		TileSelectionService tileSelectionService = service.tileSelectionService;
		MapArea area = map.getArea();
		SimplexNoise noise = new SimplexNoise(Utils.randLong());
		boolean[][] hayArea = new boolean[map.width][map.height];
		for (int y = 0; y < map.height; y++) {
			for (int x = 0; x < map.width; x++) {
				double value = noise.noise(x * clumpSize, y * clumpSize);
				// A higher clumpReduction leaves fewer tiles; a smaller clumpSize gives wider patches.
				if (value > clumpReduction) {
					hayArea[x][y] = true;
				}
			}
		}

		MapPositionValidator validator = new MapPositionValidator() {
			@Override
			public boolean isValid(int x, int y) {
				return map.isValidSpawn(x, y) && hayArea[x][y];
			}
		};

		// Tile-blocking patches need a 2x2 spawnable area, x,y being its top-left corner.
		MapPositionValidator validatorPadding = new MapPositionValidator() {
			@Override
			public boolean isValid(int x, int y) {
				for (int xAdd = 0; xAdd < 2; xAdd++) {
					for (int yAdd = 0; yAdd < 2; yAdd++) {
						int xCo = x + xAdd;
						int yCo = y + yAdd;
						if (!map.isValidSpawn(xCo, yCo)) {return false;}
						if (!hayArea[xCo][yCo]) {return false;}
					}
				}
				return true;
			}
		};

		for (int x = 0; x < amount; x++) {
			// The suffix must stay a single digit to match the zero-padded feature names.
			String rubbleType = "farm_haypatch_0" + Utils.randInt(1, 6);
			Feature feature = Feature.get(rubbleType);
			MapPosition selectedSpot = null;
			if (feature.blockTiles) {
				selectedSpot = tileSelectionService.selectSpawnTile(map, area, validatorPadding);
			} else {
				selectedSpot = tileSelectionService.selectSpawnTile(map, area, validator);
			}

			// Stops at the first attempt without a valid spot, so fewer than amount may be placed.
			if (selectedSpot == null) {break;}
			map.tryAdd(feature, selectedSpot.x, selectedSpot.y);
		}
	}
}
