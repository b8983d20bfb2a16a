/*
 * Places a list of monsters on the current zone's map, either inside a given area or around a
 * center point beyond a minimum distance. Each overload picks a tile validator, outdoor-only or
 * general, asks a location finder for a tile per monster, and widens the search square when none
 * is found, returning early after a set amount of widening and leaving monsters already placed.
 * Each monster is created, given its wander area and event reference, placed, turned toward a
 * point, and optionally queued as a RemoveZoneEntity entry action and given an on-death effect for
 * an overworld entity.
 */
package dot.spawner;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.monsters.Monster;
import dot.data.overworldevent.RemoveZoneEntity;
import dot.engine.component.DeathComponent;
import dot.engine.component.Entity;
import dot.engine.component.EventReferenceComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.mapgen3.tools.positionvalidator.SpawnMapPositionValidator2;
import dot.mapgen3.tools.positionvalidator.SpawnMapPositionValidator5;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class MapZoneCreatureSpawner {

  public MapZoneCreatureSpawner()  {}

  public void execute(GameContextService service, MapZoneSpawnerAreaInstructions instructions) {

    EntityCreationService entityCreationService = service.entityCreationService;
    EntityPlacerService entityPlacerService = service.entityPlacerService;
    EntityMovementService movementService = service.movementService;
    OverworldData overworldData = service.overworldData;


    boolean outsideOnly = instructions.outsideOnly;
    ArrayList<Monster> monsterTypes = instructions.monsterTypes;
    String eventReference = instructions.eventReference;
    boolean removeOnLeave = instructions.removeOnLeave;
    int overworldEntityId = instructions.overworldEntityId;
    MapArea wanderArea = instructions.wanderArea;
    MapArea spawnArea = instructions.spawnArea;
    MapPosition facingDirection = instructions.facingDirection;

    MapZone zone = service.currentZone;
    TileMap map = zone.map;

    if (facingDirection == null) {
      // With no facing point given, monsters turn toward the centre of the map's area.
      facingDirection = zone.map.getArea().getCenter();
    }

    MapPositionValidator validator = null;
    // Outdoor-only spawns pass the map's indoors array to a separate validator; all others use the
    // general spawn validator.
    if (outsideOnly) {
      boolean[][] isIndoors = map.getIndoorsArray();
      validator = new SpawnMapPositionValidator5(map, isIndoors);
    } else {
      validator = new SpawnMapPositionValidator2(map);
    }

    StandardLocationFinder locationFinder = new StandardLocationFinder(zone.map.width, zone.map.height, validator);
    locationFinder.restrictArea(spawnArea);


    // expansion is counted across all monsters and never reset, and spawnArea stays widened, so
    // later monsters search the larger area and share the one budget.
    int maxExpansions = 8;
    int expansion = 0;
    for (Monster monsterType : monsterTypes) {
      MapPosition spawnPosition = locationFinder.getPosition();

      while(spawnPosition == null) {
        spawnArea = spawnArea.expand(1);
        locationFinder.restrictArea(spawnArea);
        spawnPosition = locationFinder.getPosition();

        // Counted after the lookup, so at most eight widenings can yield a position; the ninth
        // ends the call even if it found one, and monsters not yet placed are dropped.
        if (++expansion > maxExpansions) {
          Logger.information("Failed to place nearby monster");
          return;
        }
      }


      Entity monster = entityCreationService.monster(monsterType, spawnPosition, null);
      if (wanderArea != null) {
        monster.mapBehaviorComponent.wanderArea = wanderArea;
      }

      if (eventReference != null) {
        monster.eventReferenceComponent = new EventReferenceComponent(eventReference);
      }
      entityPlacerService.placeSimpleEntity(monster);
      if (facingDirection != null) {
        movementService.faceEntity(monster, facingDirection);
      }

      if (removeOnLeave) {
        RemoveZoneEntity removeZoneEntity = new RemoveZoneEntity(monster.Id, service.currentZone.Id);
        // The list is created the first time it is needed, and one action is added per monster.
        if (overworldData.oneTimeEntryActions == null) {
          overworldData.oneTimeEntryActions = new ArrayList<>();
        }
        overworldData.oneTimeEntryActions.add(removeZoneEntity);
      }

      // Zero or negative means no overworld entity is tied to these monsters.
      if (overworldEntityId > 0) {
        this.removeOnDeath(monster, overworldEntityId);
      }
    }

  }

  public void execute(GameContextService service, MapZoneSpawnerPointInstructions instructions) {

    EntityCreationService entityCreationService = service.entityCreationService;
    EntityPlacerService entityPlacerService = service.entityPlacerService;
    EntityMovementService movementService = service.movementService;
    OverworldData overworldData = service.overworldData;


    int minDistance = instructions.minDistance;
    int maxDistance = instructions.maxDistance;
    boolean outsideOnly = instructions.outsideOnly;
    ArrayList<Monster> monsterTypes = instructions.monsterTypes;
    String eventReference = instructions.eventReference;
    boolean removeOnLeave = instructions.removeOnLeave;
    int overworldEntityId = instructions.overworldEntityId;
    MapArea wanderArea = instructions.wanderArea;

    // Keeps at least one tile between the two radii; e.g. minDistance 6 and maxDistance 6 become 5
    // and 6, so tiles at distance 6 stay valid.
    if (minDistance > maxDistance - 1) {
      minDistance = maxDistance - 1;
    }


    int startDistance = maxDistance;
    MapPosition spawnCenter = instructions.spawnCenter;

    if (spawnCenter == null) {
      spawnCenter = service.player.getMapPosition();
    }

    MapZone zone = service.currentZone;
    TileMap map = zone.map;

    MapPositionValidator validator1 = null;
    if (outsideOnly) {
      boolean[][] isIndoors = map.getIndoorsArray();
      validator1 = new SpawnMapPositionValidator5(map, isIndoors);
    } else {
      validator1 = new SpawnMapPositionValidator2(map);
    }

    // The anonymous validator can capture only effectively final locals, and minDistance,
    // validator1 and spawnCenter are all reassigned above, so final copies are taken.
    int finalMinDistance = minDistance;
    MapPositionValidator finalValidator = validator1;
    MapPosition finalSpawnCenter = spawnCenter;

    MapPositionValidator validator = new MapPositionValidator() {
      @Override
      public boolean isValid(int x, int y) {
        boolean result = finalValidator.isValid(x,y);
        if (!result) {
          return false;
        }

        // Tiles at or inside minDistance of the center, as lineDistanceTo measures it, are
        // rejected, so with the defaults 2 and 6 monsters land beyond distance 2 but inside the
        // square of radius 6.
        if (finalSpawnCenter.lineDistanceTo(x, y) <= finalMinDistance) {
          return false;
        }

        return true;
      }
    };

    // A square of side 1 + 2 * maxDistance centred on spawnCenter; e.g. centre (10, 10) and
    // maxDistance 6 give MapArea(4, 4, 13, 13).
    MapArea spawnArea = new MapArea(spawnCenter.x - maxDistance, spawnCenter.y - maxDistance, 1 + (maxDistance * 2), 1 + (maxDistance * 2));
    StandardLocationFinder locationFinder = new StandardLocationFinder(zone.map.width, zone.map.height, validator);
    locationFinder.restrictArea(spawnArea);


    for (Monster monsterType : monsterTypes) {
      MapPosition spawnPosition = locationFinder.getPosition();

      while(spawnPosition == null) {
        // maxDistance stays raised for later monsters, and each rebuilt square replaces the
        // finder's area.
        maxDistance++;
        spawnArea = new MapArea(spawnCenter.x - maxDistance, spawnCenter.y - maxDistance, 1 + (maxDistance * 2), 1 + (maxDistance * 2));
        locationFinder.restrictArea(spawnArea);
        spawnPosition = locationFinder.getPosition();

        // Checked after the lookup, so radii up to startDistance + 10 can yield a position; the
        // next widening ends the call even when it found one.
        if (maxDistance > startDistance + 10) {
          Logger.information("Failed to place nearby monster");
          return;
        }
      }


      Entity monster = entityCreationService.monster(monsterType, spawnPosition, null);
      if (wanderArea != null) {
        monster.mapBehaviorComponent.wanderArea = wanderArea;
      }

      if (eventReference != null) {
        monster.eventReferenceComponent = new EventReferenceComponent(eventReference);
      }
      entityPlacerService.placeSimpleEntity(monster);
      // Every monster turns toward the spawn center, which defaults to the player's position.
      movementService.faceEntity(monster, spawnCenter);

      if (removeOnLeave) {
        RemoveZoneEntity removeZoneEntity = new RemoveZoneEntity(monster.Id, service.currentZone.Id);
        if (overworldData.oneTimeEntryActions == null) {
          overworldData.oneTimeEntryActions = new ArrayList<>();
        }
        overworldData.oneTimeEntryActions.add(removeZoneEntity);
      }

      if (overworldEntityId > 0) {
        this.removeOnDeath(monster, overworldEntityId);
      }
    }

  }

  /**
   * Adds a remove_overworld_entity effect whose id parameter is overworldEntityId to the monster's
   * death effects, first creating the death component and its effect list when absent.
   */
  private void removeOnDeath(Entity monster, int overworldEntityId) {
    if (monster.deathComponent == null) {
      monster.deathComponent = new DeathComponent();
    }
    if (monster.deathComponent.onDeathEffects == null) {
      monster.deathComponent.onDeathEffects = new ArrayList<>();
    }

    ImmediateEffectReference immediateEffectReference =  new ImmediateEffectReference();
    // Looked up from the shared effect bank by name on each call; the reference pairs that effect
    // with its own Params.
    ImmediateEffect immediateEffect = ImmediateEffectBank.instance.get("remove_overworld_entity");
    Params params = new Params();
    params.add("id", overworldEntityId);

    immediateEffectReference.type = immediateEffect;
    immediateEffectReference.params = params;

    monster.deathComponent.onDeathEffects.add(immediateEffectReference);
  }
}
