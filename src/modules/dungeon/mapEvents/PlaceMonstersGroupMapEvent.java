/*
 * Map-generation event that scatters groups ("clumps") of monsters over a generated map. create
 * turns a Params block into a configured instance, and _execute places that instance's clumps: it
 * picks how many clumps to place, bounds a spawn area by the outer padding, and calls placeClump
 * once per clump. placeClump asks the tile selection service for a clump origin and then for one
 * spot per monster inside the clump, and attaches death effects to each placed monster.
 * selectMonster decides which monster type each spot gets. getValidator builds the tile checks
 * that both selection steps share.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.Logger;
import dot.data.encounters.Encounter;
import dot.data.encounters.EncounterBank;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class PlaceMonstersGroupMapEvent extends MapgenEvent {
	private static final long serialVersionUID = -412183079387619318L;
	public String monsterKey;
	public Monster monster;
	public Encounter encounter;
	
	public int clumpWidth;
	public int clumpHeight;
	public int minimumMonstersPerClump;
	public int maximumMonstersPerClump;
	public int minimumClumpsToPlace;
	public int maximumClumpsToPlace;
	private int outerPadding;
	private int monsterPadding;
	public int maxHeight;
	public int minHeight;
	public int restrictTileId;
	/**
	 * When non-empty, selectMonster draws from this list in preference to monster, monsterKey or
	 * encounter.
	 */
	private ArrayList<Monster> monsters;
	/**
	 * Comma-separated keys of immediate effects, resolved per placed monster in addDeathEvent.
	 */
	public String deathEvent;		
	private boolean assignRoomsAsWanderArea;
	private String placementType;
	
	/**
	 * The -1 values mean no height bound and no floor restriction, both in getValidator.
	 */
	public PlaceMonstersGroupMapEvent() {
		super("PlaceMonstersGroup");
		this.minHeight = -1;
		this.maxHeight = -1;
		this.restrictTileId = -1;
	}
	
	public PlaceMonstersGroupMapEvent(String monsterKey, int clumpWidth, int clumpHeight, int minimumMonstersPerClump, int maximumMonstersPerClump, int minimumClumpsToPlace, int maximumClumpsToPlace) {
		super("PlaceMonstersGroup");
		this.monsterKey = monsterKey;
		this.clumpWidth = clumpWidth;
		this.clumpHeight = clumpHeight;
		this.minimumMonstersPerClump = minimumMonstersPerClump;
		this.maximumMonstersPerClump = maximumMonstersPerClump;
		this.minimumClumpsToPlace = minimumClumpsToPlace;
		this.maximumClumpsToPlace = maximumClumpsToPlace;
		this.minHeight = -1;
		this.maxHeight = -1;		
		this.restrictTileId = -1;
	}
	
	@Override
	public MapgenEvent create(Params params) {
		PlaceMonstersGroupMapEvent mapgenEvent = new PlaceMonstersGroupMapEvent();
		
		String monsterParam = params.getStr("monster", null);
		if (monsterParam != null) {
			mapgenEvent.monsterKey = monsterParam;
			mapgenEvent.monster = MonsterBank.instance.getSafe(monsterParam);
		}
		
		String monstersParam = params.getStr("monsters", null);
		if (monstersParam != null) {
			// Each comma-separated key is resolved through MonsterBank.getSafe.
			ArrayList<Monster> monsters = StringUtils.commaSplit(monstersParam, key -> MonsterBank.instance.getSafe(key));
			mapgenEvent.monsters = monsters;
		}
		
		String monstersPerClumpParam = params.getStr("monstersPerClump", "1");
		// The minimum and maximum both come from one string, and the default "1" gives exactly one
		// monster per clump.
		mapgenEvent.minimumMonstersPerClump = StringUtils.getMinimum(monstersPerClumpParam);
		mapgenEvent.maximumMonstersPerClump = StringUtils.getMaximum(monstersPerClumpParam);
		
		String clumpsToPlaceParam = params.getStr("clumpsToPlace", "1");
		mapgenEvent.minimumClumpsToPlace = StringUtils.getMinimum(clumpsToPlaceParam);
		mapgenEvent.maximumClumpsToPlace = StringUtils.getMaximum(clumpsToPlaceParam);
		
		mapgenEvent.restrictTileId = params.getInt("restrictTileId", -1);
		String tileRestriction = params.getStr("tileRestriction", null);
		// A named floor texture that resolves replaces the numeric restrictTileId; an unknown name
		// leaves the numeric value in place.
		if (tileRestriction != null) {
			FloorTexture floorStyle = FloorTextureBank.instance.getSafe(tileRestriction);
			if (floorStyle != null) {
				mapgenEvent.restrictTileId = floorStyle.id;
			}
		}
				
		mapgenEvent.clumpWidth = params.getInt("clumpWidth", 1);
		// Only the upper bound is checked; a zero or negative clump size is not rejected here.
		if (mapgenEvent.clumpWidth > 8) {
			throw new RuntimeException("Maximum clump size is 8");
		}
		mapgenEvent.clumpHeight = params.getInt("clumpHeight", 1);
		if (mapgenEvent.clumpHeight > 8) {
			throw new RuntimeException("Maximum clump size is 8");
		}
		mapgenEvent.outerPadding = params.getInt("outerPadding", 0);
		mapgenEvent.monsterPadding = params.getInt("monsterPadding", 0);
		
		mapgenEvent.maxHeight = params.getInt("maxHeight", -1);
		mapgenEvent.minHeight = params.getInt("minHeight", -1);
		// Later keys override earlier ones, so deathEffects beats deathEffect, which beats
		// deathEvent.
		var events = params.getStr("deathEvent", null);
		events = params.getStr("deathEffect", events);
		events = params.getStr("deathEffects", events);		
		mapgenEvent.deathEvent = events;
		
		String encounterParam = params.getStr("encounter", null);
		if (encounterParam != null) {
			mapgenEvent.encounter = EncounterBank.instance.get(encounterParam);
		}		
		mapgenEvent.assignRoomsAsWanderArea = params.getBoolean("assignRoomsAsWanderArea", false);
		
		mapgenEvent.placementType = params.getStr("placementType");
				
		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		// Falls back to the first listed monster so the check below and the log line have a name;
		// selectMonster still picks randomly from the list.
		if (this.monster == null && monsters!=null && !monsters.isEmpty()) {
			this.monster = monsters.get(0);
		}
		if (this.monster == null && this.monsterKey == null) {
			Logger.information("PlaceMonstersGroup - no monster specified");
			return;
		}
		
		System.out.println("== Place Monster Group " + (this.monster != null ? this.monster.name : this.monsterKey));
		int clumpsToPlace = Utils.randInt(this.minimumClumpsToPlace, this.maximumClumpsToPlace);
		// The far bounds shrink by clump size plus one plus the padding, so for a map 50 wide,
		// clumpWidth 3 and outerPadding 2 the third value is 50 - 3 - 1 - 2 = 44.
		MapArea spawnArea = new MapArea(outerPadding, outerPadding, context.width - this.clumpWidth - 1 - outerPadding, context.height - this.clumpHeight - 1 - outerPadding);
		
		// using the selected monster find the minimum size needed to place the clump other than the area its in
		Monster selectedMonster = selectMonster();
		if (selectedMonster == null) {
			Logger.information("PlaceMonstersGroup - failed to select monster");
			return;
		}
		
		// The footprint adds the padding on both sides, so a 1x1 monster with monsterPadding 1
		// needs a 3x3 clear area.
		MapSize monsterSize = new MapSize(selectedMonster.size.width + monsterPadding * 2, selectedMonster.size.height + monsterPadding * 2); 
		
		for (int x = 0; x < clumpsToPlace; ++x) {
			// A failed clump is only logged; the remaining clumps are still attempted.
			boolean didPlace = placeClump(service, context, spawnArea, monsterSize, monsterPadding);
			if (!didPlace) {
				Logger.information("Failed to find a valid location for monster clump");
			}
		}
	}

	private MapArea getRandomPerimeterArea(MapArea roomArea, int padding) {
		return roomArea.expand(padding);
	}

	private boolean placeClump(GameContextService service, MapGenContext map, MapArea spawnArea, MapSize spawnMonsterSize, int monsterPadding) {
		TileSelectionService tileSelectionService = service.tileSelectionService;
		// One validator serves both the clump origin search and every monster spot inside the
		// clump.
		MapPositionValidator validator = getValidator(service, map, spawnMonsterSize);
		
		// place the actual clump
		MapPosition clumpPosition = tileSelectionService.selectSpawnTile(map, spawnArea, spawnMonsterSize, validator);		
		if (clumpPosition == null) {
			return false;
		}
		MapSize clumpSize = new MapSize(this.clumpWidth, this.clumpHeight);		
		MapArea clumpArea = new MapArea(clumpPosition, clumpSize);		
		
		// place however many monsters
		int monstersToSpawn = Utils.randInt(minimumMonstersPerClump, maximumMonstersPerClump);
		for (int x = 0; x < monstersToSpawn; ++x) {
			MapPosition selectedSpot = tileSelectionService.selectSpawnTile(map, clumpArea, spawnMonsterSize, validator);
			// Running out of valid spots ends this clump early, yet the method still returns true
			// even if no monster was placed.
			if (selectedSpot == null) {
				break;
			}
			// The type is chosen per spot, so a list or encounter can mix types in one clump,
			// although the footprint was sized from the monster chosen in _execute.
			Monster selectedMonster = selectMonster();
			if (selectedMonster != null) {
				// The spot marks the padded footprint's corner, so adding the padding moves the
				// monster to the footprint's inner area.
				var placedMonster = new PlacedMonster(selectedMonster, null, new MapPosition(selectedSpot.x + monsterPadding, selectedSpot.y + monsterPadding), true);
				this.addDeathEvent(placedMonster);
				map.addMonster(placedMonster);
			}
		}
		return true;
	}

	/**
	 * Priority order is the monsters list, then monster, then monsterKey, then a random member of
	 * a freshly generated encounter spawn.
	 */
	private Monster selectMonster() {
		if (this.monsters !=null && !this.monsters.isEmpty()) {
			return Utils.randomItem(this.monsters);
		}
		if (monster != null) {
			return monster;
		}
		if (monsterKey != null) {
			return MonsterBank.instance.getSafe(monsterKey);
		}
		if (encounter != null) {			
			var spawnList = this.encounter.generateSpawn();
			if (!spawnList.isEmpty()) {
				return Utils.randomItem(spawnList);
			}
		}
		return null;
	}
	
	private void addDeathEvent(PlacedMonster placedMonster) {
		if (deathEvent == null) {
			return;
		}
		// An unknown key is logged with the whole deathEvent string and skipped, and the effect
		// list is only created once a key resolves.
		var split = StringUtils.split(deathEvent, ",");
		for (String item : split) {
			ImmediateEffect deathEventEffect = ImmediateEffectBank.instance.getSafe(item);
			if (deathEventEffect == null) {
				Logger.information("Failed to find death event " + deathEvent);
				continue;
			}
			if (placedMonster.onDeathEffects == null) {
				placedMonster.onDeathEffects = new ArrayList<ImmediateEffectReference>();
			}
			placedMonster.onDeathEffects.add(new ImmediateEffectReference(deathEventEffect));
		}
	}

	private MapPositionValidator getValidator(GameContextService service, MapGenContext map, MapSize spawnMonsterSize) {
		MapPositionValidator defaultValidator = new MapPositionValidator() {
			@Override
			public boolean isValid(int x, int y) {
				// Only positive ids restrict the floor, so the -1 default and 0 both disable the
				// check.
				if (restrictTileId > 0 && map.floorStyle[x][y] != restrictTileId) {
					return false;
				}
				// Only this single-tile path rejects indoor tiles; sizeValidator does not check
				// isIndoors.
				return map.isValidSpawn(x, y) && !map.isIndoors[x][y];
			}	
		};
		
		MapPositionValidator heightValidator = new MapPositionValidator() {
			@Override
			public boolean isValid(int x, int y) {
				// With no height map every tile passes the height test.
				if (map.heightMap == null) {
					return true;
				}
				// Each bound is inclusive and is skipped when it is -1, so only one side can be
				// limited.
				if (minHeight != -1 && map.heightMap[x][y] < minHeight) {
					return false;
				}
				if (maxHeight != -1 && map.heightMap[x][y] > maxHeight) {
					return false;
				}
				return true;
			}	
		};
		
		int placementWidth = spawnMonsterSize.width;
		int placementHeight = spawnMonsterSize.height;
		MapPositionValidator sizeValidator = new MapPositionValidator() {
			@Override
			public boolean isValid(int x, int y) {
				if (restrictTileId > 0 && map.floorStyle[x][y] != restrictTileId) {
					return false;
				}
				// Checks every tile of the footprint to the right of and below (x, y); a 3x3
				// footprint tests x..x+2 and y..y+2.
				for (int xAdd = 0; xAdd < placementWidth; ++xAdd) {
					for (int yAdd = 0; yAdd < placementHeight; ++yAdd) {
						if (!map.isValidSpawn(x + xAdd, y + yAdd)) {
							return false;
						}
					}
				}
				return true;
			}
		};
		
		MapPositionValidator baseValidator = null;
		// The size check is used whenever the padded footprint is larger than one tile in either
		// direction.
		if (placementWidth <= 1 && placementHeight <= 1) {
			baseValidator = defaultValidator;
		}
		else {
			baseValidator = sizeValidator;
		}
		
		// Without height bounds the base validator is returned unwrapped, skipping the extra
		// height lookup.
		if (this.maxHeight == -1 && this.minHeight == -1) {
			return baseValidator;
		}

		// The copy is effectively final so that the anonymous validator below can capture it.
		MapPositionValidator finalBaseValidator = baseValidator;
		return new MapPositionValidator() {
			@Override
			public boolean isValid(int x, int y) {
				return finalBaseValidator.isValid(x, y) && heightValidator.isValid(x, y);
			}
		}; 
	}

	/**
	 * Setters for building the event in code rather than through create.
	 */
	public void clumpsToPlace(int min, int max) {
		minimumClumpsToPlace = min;
		maximumClumpsToPlace = max;
	}

	public void monstersPerClump(int min, int max) {
		minimumMonstersPerClump = min;
		maximumMonstersPerClump = max;
	}

	public void clumpSize(int width, int height) {
		clumpWidth = width;
		clumpHeight = height;
	}
	
}
