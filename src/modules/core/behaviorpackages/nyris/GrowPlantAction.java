package modules.core.behaviorpackages.nyris;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.behavior.BehaviorData;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.mapgen3.Feature;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.mapregion.MapRegionService;
import dot.services.placement.EntityPlacerService;
import dot.services.tileSelection.TileSelectionService;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import modules.core.behaviors.spawner.CreatureSpawnerInstructions;
import modules.core.behaviors.spawner.SpawnAction;

/**
 * Nyris seed behavior: grows the seed itself, spreads vines around it, places
 * new seeds on grown vines, spawns virelings and places vyrwort nearby.
 */
public class GrowPlantAction implements SimpleAction {

  private static final long serialVersionUID = 1L;
  private static final int BLOCKED_VINE = -3;
  private static final int BLOCKED_WALL = -2;
  private static final int NOT_SET = -1;
  private static final int VALID_TILE = 0;
  public static final int VINE_GROWTH_RANGE = 8;
  public static final int MAX_SEEDS = 15;
  public static final String PLACE_SEED_COOLDOWN = "place_seed_cooldown";
  public static final String PLACE_VINE_COOLDOWN = "place_vine_cooldown";
  public static final String PLACE_VYRWORT_COOLDOWN = "place_vyrwort_cooldown";
  public static final String SEED_GROWTH_COOLDOWN = "seed_growth_cooldown";
  public static final String SEED_GROWTH_STATE = "seed_growth_state";
  public static final String QUEEN_SEED_ID = "nyris_queen_seed_id";
  
  private SpawnAction spawnAction;
  
  @Override
  public ActionResult execute(Entity entity, GameContextService service) {
    // This runs before growth so that a seed can claim the shared queen slot on its first turn.
    // Any seed that finds the registered queen gone takes the slot, so the first seed to run after
    // the queen dies becomes the new queen.
    checkForQueenSeed(entity, service);
    // This counts every nyris_seed behavior entity in the entity manager, not just nearby ones. It
    // is taken once, before placeSeed can add a seed, so every step this turn sees the same count.
    int currentSeedCount = (int) EntityManager.instance.getBehaviorEntities().stream()
        .filter(e -> e.monsterComponent != null && e.monsterComponent.monster.is("nyris_seed")).count();
    growSelf(entity, service);
    growVines(entity, service, currentSeedCount);
    placeSeed(entity, service, currentSeedCount);
    spawnVirelings(entity, service);
    growVyrwort(entity, service, currentSeedCount);
    return ActionResult.Performed;
  }

  
  private void growVyrwort(Entity entity, GameContextService service, int currentSeedCount) {
    EntityCreationService entityCreationService = service.entityCreationService;
    EntityPlacerService entityPlacerService = service.entityPlacerService;
    MapRegionService mapRegionService = service.mapRegionService;
    MapPosition position = entity.getMapPosition();
    BehaviorData behaviorData = entity.mapBehaviorComponent.behaviorData;
    
    //Spawn the vyrwort
    int placeVyrwortCooldownTurns = 30 + (currentSeedCount * 2);
    // This uses the same countdown rule as the seed cooldown. With 5 seeds the period is 30 + 5 *
    // 2 = 40 turns.
    int cooldown = behaviorData.getInt(PLACE_VYRWORT_COOLDOWN, -1);
    if(cooldown > 1) {
      cooldown -= 1;
      behaviorData.setInt(PLACE_VYRWORT_COOLDOWN, cooldown);
      return;
    }
    //This decides the new cooldown
    behaviorData.setInt(PLACE_VYRWORT_COOLDOWN, placeVyrwortCooldownTurns);
    //Make sure we have space
    int searchRange = 4;
    // The new cooldown is already stored, so stopping here for lack of space still waits a full
    // period.
    int maxVyrwortPerArea = 3;
    //First lets get all nearly entities
    List<Entity> nearbyEntities = mapRegionService.getNearbyEntities(position, searchRange).stream()
        //Filter to things with features or monster components
        .filter(x -> x.featureComponent != null || x.monsterComponent != null)
        //Make sure they're close enough
        .filter(x -> x.lineDistanceTo(position) <= searchRange)
        //Collect to list
        .collect(Collectors.toList());
    //Now lets filter to just vyrwort
    List<Entity> existingVyrworts = nearbyEntities.stream()
        //Just Vyrwort
        .filter(x -> x.featureComponent != null && x.featureComponent.feature.is("vyrwort"))
        //Now collect to list
        .collect(Collectors.toList());
    //Stop if we have enough
    if(existingVyrworts.size() >= maxVyrwortPerArea) {
      return;
    }
    //Let's find a tile to place this on
    TileMap map = service.activeMap;
    MapPosition selectedTile = selectVyrwortTile(service, map, entity);
    if(selectedTile == null) {
      return;
    }
    //We have a tile, lets get the vyrwort feature
    Feature vyrwortFeature = Feature.getSafe("vyrwort");
    if(vyrwortFeature == null) {
      Logger.information("Feature 'vyrwort' is required but could not be found");
      return;
    }
    //Finally lets create the vyrwort
    Entity vyrwortEntity = entityCreationService.feature(vyrwortFeature, selectedTile, null);
    //Place the entity
    entityPlacerService.placeSimpleEntity(vyrwortEntity);
  }

  private MapPosition selectVyrwortTile(GameContextService service, TileMap map, Entity entity) {
    MapRegionService mapRegionService = service.mapRegionService;
    TileSelectionService tileSelectionService = service.tileSelectionService;
    TileMap activeMap = service.activeMap;
    int searchRange = 4;
    int minimumDistance = 2;
    MapPosition position = entity.getMapPosition();
    MapArea area = position.createArea(searchRange);
    //Since this is expensive, lets get nearby entities, and make them ineligible for spawning
    int gridSize = searchRange * 2 + 1; //4 * 2 + 1 = 9
    boolean[][] grid = new boolean[gridSize][gridSize];
    for(int x = 0; x < gridSize; x++) {
      for(int y = 0; y < gridSize; y++) {
        grid[x][y] = true;
      }
    }
    //Get nearby entities and make blocked anything too close to another vyrwort
    List<Entity> nearbyEntities = mapRegionService.getNearbyEntities(position, searchRange).stream()
        //Just things with features
        .filter(candidate -> candidate.featureComponent != null)
        //Make sure we're close enough
        .filter(candidate -> candidate.lineDistanceTo(position) <= searchRange)
        //Collect to list
        .collect(Collectors.toList());
    //Now lets loop through the things we need to make unacceptable, since we already know the range, we can build everything within
    for(Entity nearbyEntity : nearbyEntities) {
      MapPosition nearbyPosition = nearbyEntity.getMapPosition();
      FeatureComponent featureComponent = nearbyEntity.featureComponent;
      Feature feature = featureComponent.feature;
      //Lets do vyrwort by themselves
      if(feature.is("vyrwort")) {
        //Block off everything nearby too close
        for(int dx = -minimumDistance; dx <= minimumDistance; dx++) {
          // Each existing vyrwort closes the 5x5 square around it, so new ones stay at least 3
          // tiles apart on some axis.
          for(int dy = -minimumDistance; dy <= minimumDistance; dy++) {
            //Lets show the grid
            int gridX = nearbyPosition.x - position.x + dx + searchRange;
            int gridY = nearbyPosition.y - position.y + dy + searchRange;
            if(gridX < 0 || gridX >= gridSize
            || gridY < 0 || gridY >= gridSize) {
              continue;
            }
            grid[gridX][gridY] = false;
          }
        }
      }
      //For plants, just block the local tile
      if(feature.tags.contains("plant")) {
        //Lets show the grid
        int gridX = nearbyPosition.x - position.x + searchRange;
        // A vyrwort that is also tagged plant is handled by both blocks. The continue here only
        // skips the rest of this entity.
        int gridY = nearbyPosition.y - position.y + searchRange;
        if(gridX < 0 || gridX >= gridSize
        || gridY < 0 || gridY >= gridSize) {
          continue;
        }
        grid[gridX][gridY] = false;
       
      }
    }
    //Now lets put the grid into a validator
    MapPositionValidator validator = new MapPositionValidator() {
      @Override
      public boolean isValid(int x, int y) {
        if(!map.isWalkable(x, y)) {
          return false;
        }
        // Tiles outside the 9x9 grid are refused.
        int gridX = x - position.x + searchRange;
        int gridY = y - position.y + searchRange;
        if(gridX < 0 || gridX >= gridSize
            || gridY < 0 || gridY >= gridSize) {
            return false;
            //Shouldn't happen
        }
        return grid[gridX][gridY];
      }
    };
    
    return tileSelectionService.selectWalkableTileCustom(activeMap, area, validator);
  }

  private void checkForQueenSeed(Entity entity, GameContextService service) {
    TileMap map = service.activeMap;
    BehaviorData sharedBehaviorData = map.sharedBehaviorData;
    // -1 means no queen has ever been registered.
    int seedId = sharedBehaviorData.getInt(QUEEN_SEED_ID, -1);
    if(seedId == -1) {
      //Register ourselves
      sharedBehaviorData.setInt(QUEEN_SEED_ID, entity.Id);
      return;
    }
    // A stored -2 leaves the slot as it is; no seed will claim it again.
    if(seedId == -2) {
      return;
    }
    //If nothing is there with that ID, assume it died
    Entity queenSeedEntity = EntityManager.instance.getEntity(seedId);
    if(queenSeedEntity != null) {
      //queen seed is still alive
      return;
    }
    //Override who is the queen seed
    sharedBehaviorData.setInt(QUEEN_SEED_ID, entity.Id);
  }

  private void spawnVirelings(Entity entity, GameContextService service) {
    BehaviorData behaviorData = entity.mapBehaviorComponent.behaviorData;
    // State defaults to 1, so a seed that has never grown does not spawn. growSelf runs first in
    // execute, so spawning starts on the same turn state 2 is reached.
    int state = behaviorData.getInt(SEED_GROWTH_STATE, 1);
    if (state < 2) {
      return;
    }
    //The seed has grown enough to spawn
    if(spawnAction != null) {
      spawnAction.execute(entity, service);
      return;
    }
    //We don't have a spawn action yet, so we need to build one
    Monster monster = MonsterBank.instance.getSafe("vireling");
    if(monster == null) {
      Logger.information("Unable to find monster vireling.");
      return;
    }
    //We have the monster, lets build a spawn instruction for it
    CreatureSpawnerInstructions instructions = new CreatureSpawnerInstructions();
    // At most 2 virelings, 15 to 45 turns apart, none at start, wandering up to 15 tiles.
    instructions.spawnCreatures.add(monster);
    instructions.maximumCreatures = 2;
    instructions.maxWaitBetweenSpawns = 45;
    instructions.minWaitBetweenSpawns = 15;
    instructions.minStartingSpawn = 0;
    instructions.maxStartingSpawn = 0;
    instructions.wanderRange = 15;
    spawnAction = new SpawnAction(instructions);
    spawnAction.execute(entity, service);
  }

  private void growSelf(Entity entity, GameContextService service) {
    EntityCreationService entityCreationService = service.entityCreationService;
    int seedGrowthCooldownTurns = 60;
    BehaviorData behaviorData = entity.mapBehaviorComponent.behaviorData;
    int state = behaviorData.getInt(SEED_GROWTH_STATE, 1);
    if (state >= 3) {
      return;
    }

    // Unlike the other cooldowns, an unset value here only starts the timer. State 2 is reached on
    // the 61st call and state 3 on the 121st.
    int cooldown = behaviorData.getInt(SEED_GROWTH_COOLDOWN, -1);
    if (cooldown == -1) {
      // Initialize cooldown
      behaviorData.setInt(SEED_GROWTH_COOLDOWN, seedGrowthCooldownTurns);
      return;
    }
    if (cooldown > 1) {
      cooldown -= 1;
      behaviorData.setInt(SEED_GROWTH_COOLDOWN, cooldown);
      return;
    }
    behaviorData.setInt(SEED_GROWTH_COOLDOWN, seedGrowthCooldownTurns);
    state += 1;
    behaviorData.setInt(SEED_GROWTH_STATE, state);
    // State 3 is final. It switches to the animated sprite, and the state check above stops
    // further growth.
    if (state == 3) {
      String animationKey = "nyris_seed_animated";
      entityCreationService.setSpriteDirect(entity, animationKey);
      return;
    }
    String spriteKey = "nyris_seed_0" + state;
    entityCreationService.setSpriteDirect(entity, spriteKey);
  }

  private void placeSeed(Entity entity, GameContextService service, int currentSeedCount) {
    EntityCreationService entityCreationService = service.entityCreationService;
    EntityPlacerService entityPlacerService = service.entityPlacerService;
    MapRegionService mapRegionService = service.mapRegionService;
    TileMap activeMap = service.activeMap;

    BehaviorData behaviorData = entity.mapBehaviorComponent.behaviorData;
    int state = behaviorData.getInt(SEED_GROWTH_STATE, 1);
    if (state < 3) {
      return;
    }
    if (currentSeedCount >= MAX_SEEDS) {
      return;
    }
    // The count includes this seed, so one seed gives 20 turns and 14 seeds give 46. At MAX_SEEDS
    // the method has already returned.
    int placeSeedCooldownTurns = 20 + ((currentSeedCount - 1) * 2);
    // Values above 1 count down. A value of 1, or an unset value of -1, acts this turn and resets.
    // The reset happens before the vine and spacing checks, so a failed attempt still waits a full
    // period.
    int cooldown = behaviorData.getInt(PLACE_SEED_COOLDOWN, -1);
    if (cooldown > 1) {
      cooldown -= 1;
      behaviorData.setInt(PLACE_SEED_COOLDOWN, cooldown);
      return;
    }
    // When initializing cooldown, set it
    behaviorData.setInt(PLACE_SEED_COOLDOWN, placeSeedCooldownTurns);
    
    int minimumSeedPadding = 5;
    int localSearchSize = 7;
    // The radius is 12 so that seeds up to 5 tiles beyond a vine at distance 7 are found for the
    // padding check.
    int wideSearchSize = localSearchSize + minimumSeedPadding;
    // Attempt to place a seed
    MapPosition position = entity.getMapPosition();

    // Get all of the nearby entities once and filter them locally
    List<Entity> nearbyEntities = mapRegionService.getNearbyEntities(position, wideSearchSize).stream()
        // Get anything with a feature or monster component (Though we might strip out
        // monsters farther down).
        .filter(x -> x.featureComponent != null || x.monsterComponent != null)
        // Collect to a list
        .collect(Collectors.toList());
    // Filter this to opportunities to grow, which means nyris_vine feature
    List<Entity> growablePlantTiles = nearbyEntities.stream()
        // Lets grab the vine feature
        .filter(x -> x.featureComponent != null)
        .filter(x -> x.featureComponent.feature.is("nyris_vine"))
        // Get anything within range
        .filter(x -> x.lineDistanceTo(position) <= localSearchSize)
        // Collect to list
        .collect(Collectors.toList());

    // Get a list of seeds we might run into
    List<Entity> nearbySeeds = nearbyEntities.stream()
        // Lets grab seeds
        .filter(x -> x.monsterComponent != null)
        .filter(x -> x.monsterComponent.monster.is("nyris_seed"))
        // Within the local range, then collect to list
        .filter(x -> x.lineDistanceTo(position) <= localSearchSize)
        .collect(Collectors.toList());

    // Each seed within 7 tiles raises the bar by 5 vines. For example, one seed in range needs 15
    // vines.
    int requiredVinesToGrow = 10 + (nearbySeeds.size() * 5);
    if (growablePlantTiles.size() < requiredVinesToGrow) {
      // Need enough vines first
      return;
    }

    // Candidates are vines more than 5 but at most 7 tiles away, so new seeds land in a ring
    // around this one.
    Entity selectedVine = null;
    // Now we can start to filter!
    List<Entity> possibleGrowths = growablePlantTiles.stream()
        // Get a list of everything to evaluate
        // Stay at least this distance from the center, so we can get a good ring
        .filter(x -> x.lineDistanceTo(position) > minimumSeedPadding).collect(Collectors.toList());
    // Get what would ruin the quality spawn
    List<Entity> checkSeeds = nearbyEntities.stream()
        // Lets grab nearby seeds
        .filter(x -> x.monsterComponent != null)
        .filter(x -> x.monsterComponent.monster.is("nyris_seed"))
        //Make sure it's not myself
        .filter(x -> x != entity)
        // Collect to list
        .collect(Collectors.toList());
    // The list is shuffled so that the first vine passing the checks is a random one.
    Utils.shuffle(possibleGrowths);
    // Now we can loop through
    for (Entity vineEntity : possibleGrowths) {
      // Lets make sure it's good
      MapPosition vinePosition = vineEntity.getMapPosition();
      // Since this is a plant, lets make sure it's walkable
      boolean isTileWalkable = activeMap.isWalkable(vinePosition.x, vinePosition.y);
      if (!isTileWalkable) {
        // Nope
        continue;
      }
      //Lets make sure doesn't completely block off the square
      boolean northTileBlocked = !activeMap.isWalkable(vinePosition.x, vinePosition.y - 1);
      if(northTileBlocked) {
        continue;
      }
      boolean eastTileBlocked = !activeMap.isWalkable(vinePosition.x + 1, vinePosition.y);
      if(eastTileBlocked) {
        continue;
      }
      // Make sure no seeds are within the seed padding
      boolean hasNearbySeed = checkSeeds.stream().anyMatch(x -> {
        return x.lineDistanceTo(vinePosition) <= minimumSeedPadding;
      });
      if (!hasNearbySeed) {
        // We can grow here
        selectedVine = vineEntity;
        break;
      }
    }
    if (selectedVine == null) {
      return;
    }
    // Lets grab the monster
    Monster vineMonster = MonsterBank.instance.getSafe("nyris_seed");
    if (vineMonster == null) {
      Logger.information("Monster 'nyris_seed' is required but could not be found");
      return;
    }
    // Lets place a seed!
    //Lets get rid of the vine
    entityPlacerService.removeEntity(selectedVine);
    // Get the selected tile
    MapPosition selectedTile = selectedVine.getMapPosition();
    // Now lets get the seed
    Entity seedEntity = entityCreationService.monster(vineMonster, selectedTile, null);
    // Place it on the map
    entityPlacerService.placeSimpleEntity(seedEntity);
    // Mark cooldowns so we don't drop something for another two seed periods
    BehaviorData newSeedBehavior = seedEntity.mapBehaviorComponent.behaviorData;
    // The new seed starts at growth state 1, and placeSeed returns before touching this cooldown
    // until state 3, so its doubled cooldown only starts counting once it has matured (about 121
    // turns). With one seed on the map this is 20 * 2 = 40 turns.
    newSeedBehavior.setInt(PLACE_SEED_COOLDOWN, placeSeedCooldownTurns * 2);
    // This pauses this seed's own vine growth. growVines already ran earlier this turn, so the
    // pause starts next turn.
    behaviorData.setInt(PLACE_VINE_COOLDOWN, placeSeedCooldownTurns * 2);
    // Update surrounding sprites
    refreshAdjacentVineSprites(service, selectedTile);
  }

  private void growVines(Entity entity, GameContextService service, int currentSeedCount) {
    int scanSize = VINE_GROWTH_RANGE;
    EntityCreationService entityCreationService = service.entityCreationService;
    EntityPlacerService entityPlacerService = service.entityPlacerService;
    MapRegionService mapRegionService = service.mapRegionService;
    TileMap activeMap = service.activeMap;
    BehaviorData behaviorData = entity.mapBehaviorComponent.behaviorData;
    // An unset cooldown of -1 falls through, so a new seed tries to grow a vine on its first turn.
    int cooldown = behaviorData.getInt(PLACE_VINE_COOLDOWN, -1);
    if (cooldown > 1) {
      cooldown -= 1;
      behaviorData.setInt(PLACE_VINE_COOLDOWN, cooldown);
      return;
    }
    //This varies based on the seed count
    int placeVineCooldownTurnsMin = 2 + (currentSeedCount - 1);
    int placeVineCooldownTurnsMax = 5 + ((currentSeedCount - 1) * 2);
    int cooldownTurns = Utils.randInt(placeVineCooldownTurnsMin, placeVineCooldownTurnsMax);

    // When initializing cooldown, set it
    behaviorData.setInt(PLACE_VINE_COOLDOWN, cooldownTurns);
    

    // The search takes vines and seeds within scanSize tiles. If there are none, nothing can spread from
    // here.
    MapPosition position = entity.getMapPosition();
    // Get all of the nearby vines and seeds once
    List<Entity> growablePlantTiles = mapRegionService.getNearbyEntities(position, scanSize).stream()
        // Get vine features or seed monsters
        .filter(candidate -> candidate.featureComponent != null && candidate.featureComponent.feature.is("nyris_vine")
            || candidate.monsterComponent != null && candidate.monsterComponent.monster.is("nyris_seed"))
        // Get things within grow range
        .filter(candidate -> candidate.lineDistanceTo(position) <= scanSize)
        // Collect to a list
        .collect(Collectors.toList());

    // Check for early exit if no vines
    if (growablePlantTiles.isEmpty()) {
      return;
    }

    
    //Lets build the grid size
    int gridSize = scanSize * 2 + 1; // 8 * 2 + 1 = 17
    //The array we'll reuse for calculating growth
    int[][] growthCost = new int[gridSize][gridSize];
    
    for(int x = 0; x < gridSize; x++) {
      for(int y = 0; y < gridSize; y++) {
        growthCost[x][y] = NOT_SET;
      }
    }
    
    // Mark blocked tiles in the growth matrix
    for (int x = -scanSize; x <= scanSize; x++) {
      for (int y = -scanSize; y <= scanSize; y++) {
        int xRelative = x + position.x;
        int yRelative = y + position.y;
        int xGrid = x + scanSize;
        int yGrid = y + scanSize;
        // Check if outside circular scan area
        if (Math.sqrt(x * x + y * y) > scanSize) {
          growthCost[xGrid][yGrid] = BLOCKED_WALL;
          continue;
        }
        // Check bounds
        if(xRelative < 0 || xRelative >= activeMap.width
        || yRelative < 0 || yRelative >= activeMap.height) {
          growthCost[xGrid][yGrid] = BLOCKED_WALL;
          continue;
        }
        // Check if blocked by wall
        if (activeMap.isBlocked(xRelative, yRelative)) {
          growthCost[xGrid][yGrid] = BLOCKED_WALL;
          continue;
        }
          
        // Check if occupied by some other non passable entity
        if (activeMap.isOccupied(xRelative, yRelative)) {
          growthCost[xGrid][yGrid] = BLOCKED_WALL;
        }
        // Otherwise allowed to be populated
      }
    }
    //lets map all filled in vine tiles
    List<MapPosition> plantOccupiedTiles = growablePlantTiles.stream()
      .map(candidate -> candidate.getMapPosition())
      .collect(Collectors.toList());
    //Mark all filled in vine tiles
    //Plus offsets for a cardinal search
    int[][] offsets4 = {
        { 0, -1 }, // up
        { 0, 1 }, // down
        { -1, 0 }, // left
        { 1, 0 } // right
    };
    boolean didSetValid = false;
    for(MapPosition plantTile : plantOccupiedTiles) {
      int xRelative = plantTile.x - position.x + scanSize;
      int yRelative = plantTile.y - position.y + scanSize;
      //Set the blocked by vine status
      if(xRelative < 0 || xRelative >= gridSize
      || yRelative < 0 || yRelative >= gridSize) {
        continue;
      }
      // This pass must run after the wall pass. Seeds sit on occupied tiles that were marked
      // BLOCKED_WALL, and they have to end up as BLOCKED_VINE so that doesFormGrid treats them as
      // part of the patch.
      growthCost[xRelative][yRelative] = BLOCKED_VINE;
      //If we have any open space to grow, lets mark it as valid
      for(int[] offset : offsets4) {
        //Get the grid positions
        int xAdjacent = xRelative + offset[0];
        int yAdjacent = yRelative + offset[1];
        //Bounds check
        if(xAdjacent < 0 || xAdjacent >= gridSize
        || yAdjacent < 0 || yAdjacent >= gridSize) {
          continue;
        }
        //Ineligible already
        if(growthCost[xAdjacent][yAdjacent] == BLOCKED_WALL
        || growthCost[xAdjacent][yAdjacent] == BLOCKED_VINE) {
          continue;
        }
        // Only tiles cardinally next to a vine or seed become candidates. Diagonal-only tiles stay
        // NOT_SET and are dropped in the next pass.
        if(growthCost[xAdjacent][yAdjacent] == NOT_SET) {
          //Mark as valid it's got an open space
          growthCost[xAdjacent][yAdjacent] = VALID_TILE;
          //Lets keep going, but note we've found one
          didSetValid = true;
        }
      }
    }
    if(!didSetValid) {
      //Found nowhere to grow
      return;
    }
    //Now lets fill up the tiles in a 3x3 grid by their values
    /*
     * This should give us a natural preference towards the edges of larger piles
     */
    int[][] offsets8 = {
        { 0, -1 }, // up
        { 0, 1 }, // down
        { -1, 0 }, // left
        { 1, 0 }, // right
        { -1, -1 }, // up-left
        { -1, 1 }, // down-left
        { 1, -1 }, // right-up
        { 1, 1 } // right-down
    };
    // Each candidate gains 1 for every vine or seed among its 8 neighbours. A tile with vines to
    // its west and north-west ends up with cost 2.
    for(MapPosition plantTile : plantOccupiedTiles) {
      //Reload the grid position
      int xRelative = plantTile.x - position.x + scanSize;
      int yRelative = plantTile.y - position.y + scanSize;
      for(int[] offset : offsets8) {
        //Get the grid positions
        int xAdjacent = xRelative + offset[0];
        int yAdjacent = yRelative + offset[1];
        //Bounds check
        if(xAdjacent < 0 || xAdjacent >= gridSize
        || yAdjacent < 0 || yAdjacent >= gridSize) {
          continue;
        }
        int tileCost = growthCost[xAdjacent][yAdjacent];
        //Will already fail, so don't need to consider
        if(tileCost == BLOCKED_WALL
        || tileCost == BLOCKED_VINE) {
          continue;
        }
        if(tileCost == NOT_SET) {
          //Not a growth candidate
          continue;
        }
        //Add one to it
        growthCost[xAdjacent][yAdjacent] += 1;
      }
    }
    //Now lets build an arraylist of valid growth tiles
    //Preference falloff constant
    double spreadBias = 14;
    //8 possible new tiles
    int adjacentTiles = 8;
    ArrayList<AbstractMap.SimpleEntry<MapPosition, Double>> weightedList = new ArrayList<>();
    for(int x = 0; x < gridSize; x++) {
      for(int y = 0; y < gridSize; y++) {
        int tileCost = growthCost[x][y];
        // Negative values are blocked or never became candidates.
        if(tileCost < 0) {
          continue;
        }
        //This shows how many tiles might be added
        int emptyCount = adjacentTiles - tileCost;
        if(emptyCount < 2) {
          //We have to leave room for another vine
          continue;
        }
        double tileWeighting = 0;
        // A tile that would complete a 2x2 block of vines or seeds gets weight 1. It is still
        // possible, just rarely picked.
        boolean doesFormGrid = doesFormGrid(growthCost, x, y, gridSize);
        if(doesFormGrid) {
          //Try to avoid the grid, but not too strongly
          tileWeighting = 1;
        } else {
          // Sparser tiles weigh far more. One neighbour gives 7 empty, so the weight is 1 + 7 * 14
          // = 99. Six neighbours give 2 empty, so the weight is 29.
          tileWeighting = (1 + (emptyCount * spreadBias));
        }
        //Lets grab the actual tile this is representing
        int xMap = position.x + (x - scanSize);
        int yMap = position.y + (y - scanSize);
        //Map position for the lookup
        MapPosition mapPosition = new MapPosition(xMap, yMap);
        //Add it with the weighting
        weightedList.add(new AbstractMap.SimpleEntry<MapPosition, Double>(mapPosition, tileWeighting));
      }
    }
    // This is empty when every candidate already had 7 or more plant neighbours.
    if(weightedList.isEmpty()) {
      //No growth possible
      return;
    }
    //Lets do a roulette wheel
    int selectedIndex = Utils.weightedRandom(weightedList);
    //Now get the tile
    MapPosition selectedTile = weightedList.get(selectedIndex).getKey();
    //Create the entity
    Feature vineFeature = Feature.getSafe("nyris_vine");
    if (vineFeature == null) {
      Logger.information("Feature 'nyris_vine' is required but could not be found");
      return;
    }
    //Lets create the entity for the map
    Entity vineEntity = entityCreationService.feature(vineFeature, selectedTile, null);
    //Place the entity using the entity placer
    entityPlacerService.placeSimpleEntity(vineEntity);
    //Update the sprites around here
    refreshAdjacentVineSprites(service, selectedTile);
  }

  /**
   * This tests the four 2x2 squares that contain (x, y), each needing its three other cells to be
   * BLOCKED_VINE. The bounds checks keep the indices inside the grid. If no square is complete, it
   * returns false.
   */
  private boolean doesFormGrid(int[][] growthCost, int x, int y, int gridSize) {
    /*
     * Checks whether growing on this tile would complete a 2x2 block of vines
     */
    boolean forms2x2 = false;
    //Lets check upper left
    if(x > 0 && y > 0) {
      //Lets check previous
      if(growthCost[x-1][y] == BLOCKED_VINE
      && growthCost[x][y - 1] == BLOCKED_VINE) {
        //The diagonal must be a vine too
        if(growthCost[x - 1][ y - 1] == BLOCKED_VINE) {
          //forms a grid
          return true;
        }
      }
    }
    //Lets check upper right
    if(x < gridSize - 1 && y > 0) {
      if(growthCost[x + 1][y] == BLOCKED_VINE
      && growthCost[x][y - 1] == BLOCKED_VINE) {
        //The diagonal must now be true to finish the grid
        if(growthCost[x + 1][y - 1] == BLOCKED_VINE) {
          //We have our grid
          return true;
        }
      }
    }
    //Lets check lower left
    if(x > 0 && y < gridSize - 1) {
      if(growthCost[x - 1][y] == BLOCKED_VINE
      && growthCost[x][y + 1] == BLOCKED_VINE) {
        //The diagonal needs to be true
        if(growthCost[x - 1][y + 1] == BLOCKED_VINE) {
          //Found a lower left grid
          return true;
        }
      }
    }
    //Lets check lower right
    if(x < gridSize - 1 && y < gridSize - 1) {
      if(growthCost[x + 1][y] == BLOCKED_VINE
      && growthCost[x][y + 1] == BLOCKED_VINE) {
        //The diagonal needs to be true
        if(growthCost[x + 1][y + 1] == BLOCKED_VINE) {
          //Lower right grid
          return true;
        }
      }
    }
    return forms2x2;
  }
  
  /**
   * Goes through all vines within range and fixes the sprites 
   */
  private void refreshAdjacentVineSprites(GameContextService service, MapPosition position) {
    MapRegionService mapRegionService = service.mapRegionService;
    EntityCreationService entityCreationService = service.entityCreationService;
    // Seeds count as neighbours for the mask, but their own sprites are left alone.
    int distanceToCheck = 2;
    //Get all of the vine tiles nearby
    List<Entity> adjacentVines = mapRegionService.getNearbyEntities(position, distanceToCheck).stream()
        .filter(x -> x.featureComponent != null && x.featureComponent.feature.is("nyris_vine")
            || x.monsterComponent != null && x.monsterComponent.monster.is("nyris_seed"))
        .filter(x -> x.lineDistanceTo(position) <= distanceToCheck)
        .collect(Collectors.toList());
    //Now lets build a grid of what tiles are filled
    int gridSize = distanceToCheck * 2 + 1;
    boolean[][] hasVine = new boolean[gridSize][gridSize];
    //Now lets mark all of the filled tiles
    for(Entity vine : adjacentVines) {
      MapPosition mapPosition = vine.getMapPosition();
      int relativeX = mapPosition.x - position.x + distanceToCheck;
      if(relativeX < 0 || relativeX >= gridSize) {
        continue;
      }
      int relativeY = mapPosition.y - position.y + distanceToCheck;
      if(relativeY < 0 || relativeY >= gridSize) {
        continue;
      }
      hasVine[relativeX][relativeY] = true;
    }
    //Now lets check tiles that aren't at the edge so we can see all their neighbours
    for(Entity vineEntity : adjacentVines) {
      FeatureComponent featureComponent = vineEntity.featureComponent;
      if(featureComponent == null) {
        continue;
      }
      Feature feature = featureComponent.feature;
      //It's only Nyris vine
      if(!feature.is("nyris_vine")) {
        continue;
      }
      MapPosition mapPosition = vineEntity.getMapPosition();
      int relativeX = mapPosition.x - position.x + distanceToCheck;
      // Only vines whose four neighbours fall inside the 5x5 grid are resprited, which means those
      // within one tile on each axis. These are the only tiles whose neighbour set can change when
      // the centre tile changes.
      if(relativeX < 1 || relativeX >= gridSize - 1) {
        //Edge of the grid, neighbours unknown
        continue;
      }
      int relativeY = mapPosition.y - position.y + distanceToCheck;
      if(relativeY < 1 || relativeY >= gridSize - 1) {
        //Edge of the grid, neighbours unknown
        continue;
      }
      // tileId is 1 plus a neighbour mask: north 1, east 2, south 4, west 8, giving 1 to 16. For
      // example, vines to the north and south give 1 + 1 + 4 = 6, which is "nyris_vines_6".
      int tileId = 1;
      //North
      boolean north = hasVine[relativeX][relativeY - 1];
      if(north) {
        tileId += 1;
      }
      //East
      boolean east = hasVine[relativeX + 1][relativeY];
      if(east) {
        tileId += 2;
      }
      //South
      boolean south = hasVine[relativeX][relativeY + 1];
      if(south) {
        tileId += 4;
      }
      //West
      boolean west = hasVine[relativeX - 1][relativeY];
      if(west) {
        tileId += 8;
      }
      //Now lets put together the sprite key
      String spriteKey = "nyris_vines_" + tileId;
      //Set it directly
      entityCreationService.setSpriteDirect(vineEntity, spriteKey);
    }
  }
}
