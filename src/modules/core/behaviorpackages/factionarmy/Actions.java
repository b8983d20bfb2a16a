package modules.core.behaviorpackages.factionarmy;

import dot.GameContextService;
import dot.Logger;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.combat.OverworldMovementAnimation;
import dot.data.monsters.MonsterBank;
import dot.engine.EntityManager;
import dot.engine.component.CustomRendererComponent;
import dot.engine.component.Entity;
import dot.engine.component.OverworldBattleComponent;
import dot.factions.FactionBank;
import dot.factions.FactionGridUtil;
import dot.mapgen3.Feature;
import dot.mapgen3.MapUtil;
import dot.render.OverworldBattleRenderer;
import dot.services.prosperity.ProsperityTier;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Behavior actions for faction armies. Their state lives in behaviorData under these keys: target,
 * overhead_icon_id, allied_battle_target_id, city_target_id, city_not_attackable_target_id and
 * build_fort_turns. An id of -1 means none.
 */
public class Actions {
    public static SimpleAction ClearOverheadIcon = (entity, state) -> {
        var entityPlacerService = state.entityPlacerService;
        var data = entity.mapBehaviorComponent.behaviorData;

        // if the entity doesn't have an overhead icon, we're done
        var entityId = data.getInt("overhead_icon_id", -1);
        // -1 marks an entity with no icon, so calling this twice is harmless.
        if (entityId == -1) {
            return ActionResult.Performed;
        }

        // grab the entity and remove it from the map
        var overheadIconEntity = EntityManager.instance.getEntity(entityId);
        entityPlacerService.removeEntity(overheadIconEntity);

        // clear the entity from behavior data
        data.clear("overhead_icon_id");

        return ActionResult.Performed;
    };

    public static SimpleAction SetOverheadIcon = (entity, state) -> {
        // clear the previous icon
        ClearOverheadIcon.execute(entity, state);

        var entityCreationService = state.entityCreationService;
        var entityPlacerService = state.entityPlacerService;

        // create the new icon entity
        var position = entity.getMapPosition().toVector();
        var overworldIconEntity = entityCreationService.overworldIcon(position, "fight_icon");

        // store the new entity id in behavior data
        var data = entity.mapBehaviorComponent.behaviorData;
        data.setInt("overhead_icon_id", overworldIconEntity.Id);

        // place the icon entity
        entityPlacerService.placeSimpleEntity(overworldIconEntity);

        return ActionResult.Performed;
    };

    public static SimpleAction MoveToEnemy = (entity, state) -> {
        var enemy = entity.lineOfSightComponent.getClosestVisibleEnemy(state);
        if (enemy == null) {
            return ActionResult.NotPerformed;
        }

        return moveTowards(enemy.getMapPosition(),
                           entity,
                           state);
    };
    public static SimpleAction MoveToAlliedBattleLocation = (entity, state) -> {
        var data = entity.mapBehaviorComponent.behaviorData;

        // skip if we do not have a target
        var battleTargetId = data.getInt("allied_battle_target_id", -1);
        if (battleTargetId == -1) {
            return ActionResult.NotPerformed;
        }

        // skip if we have an invalid target
        var battleEntity = EntityManager.instance.getEntity(battleTargetId);
        if (battleEntity == null) {
            return ActionResult.NotPerformed;
        }

        // move towards the target
        return moveTowards(battleEntity.getMapPosition(),
                           entity,
                           state);
    };

    public static SimpleAction MoveToAttackLocation = (entity, state) -> {
        var data = entity.mapBehaviorComponent.behaviorData;

        // skip if we do not have a target
        var cityTargetId = data.getInt("city_target_id", -1);
        if (cityTargetId == -1) {
            return ActionResult.NotPerformed;
        }

        // skip if we have an invalid target
        var city = EntityManager.instance.getEntity(cityTargetId);
        if (city == null) {
            return ActionResult.NotPerformed;
        }

        // move towards the target
        return moveTowards(city.getMapPosition(),
                           entity,
                           state);
    };

    public static SimpleAction MoveToTarget = (entity, state) -> {
        var data = entity.mapBehaviorComponent.behaviorData;

        // if there is no target, skip
        var target = data.getMapPosition("target");
        // Clearing here also drops a target key that is stored but unreadable.
        if (target == null) {
            data.clear("target");
            return ActionResult.NotPerformed;
        }

        // move towards the target
        return moveTowards(target,
                           entity,
                           state);
    };
    public static SimpleAction RefreshBattleTargets = (entity, state) -> {
        var mapRegionService = state.mapRegionService;
        var battleService = state.battleService;
        var data = entity.mapBehaviorComponent.behaviorData;

        var battleCheckDistance = 8;
        var battleCheckNearDistance = 4;
        var myLocation = entity.getMapPosition();
        var myAlignment = entity.alignmentComponent.alignment;
        var myFaction = entity.alignmentComponent.factionId;
        var maximumArmiesPerSide = 4;

        var isBlocked = state.activeMap.isBlocked;

        // Line distance is rechecked here, so only battles within 8 tiles of us count.
        var nearby = mapRegionService.getNearbyEntities(myLocation, battleCheckDistance)
                                     .stream()
                                     .filter(x -> !x.isRemoved)
                                     .filter(x -> x.overworldBattleComponent != null)
                                     .filter(x -> x.lineDistanceTo(myLocation) <= battleCheckDistance)
                                     .filter(x -> {
                                         // get the armies currently in battle
                                         var battlingEntities = x.overworldBattleComponent.battlingEntities;

                                         // if there are fewer than max armies, we can add this by just joining the battle
                                         if (battlingEntities.size() < maximumArmiesPerSide) {
                                             return true;
                                         }

                                         // there are enough armies, so determine the sides and make sure we can join
                                         var tempList = new ArrayList<>(battlingEntities);
                                         tempList.add(entity);

                                         var sides = battleService.determineSides(tempList);
                                         // When the battle is full, it is rejected if either side
                                         // already holds four or more armies.
                                         if (sides.enemyEntities.size() >= maximumArmiesPerSide) return false;
                                         if (sides.alliedEntities.size() >= maximumArmiesPerSide) return false;

                                         return true;
                                     })
                                     .filter(x -> {
                                         // get the battling location
                                         var location = x.overworldBattleComponent.battlingLocation;
                                         // The location rules apply only when the battle has a
                                         // location with an alignment. Every other case falls
                                         // through to the check for an engaged ally.
                                         if (location != null && location.alignmentComponent != null) {
                                             // the battle is on our land! Join immediately, no matter the range
                                             if (location.alignmentComponent.factionId == myFaction) return true;

                                             // the battle is on aligned land and we are close enough to join
                                             if (location.isAligned(myAlignment)) {
                                                 if (x.lineDistanceTo(myLocation) <= battleCheckNearDistance) {
                                                     return true;
                                                 }
                                             }
                                         }

                                         // otherwise, verify that there is at least one ally engaged in the battle
                                         return x.overworldBattleComponent.battlingEntities.stream()
                                                                                           .anyMatch(y -> {
                                                                                               return y.isAligned(
                                                                                                       myAlignment,
                                                                                                       false);
                                                                                           });
                                     })
                                     .sorted(Comparator.comparingDouble(x -> x.lineDistanceTo(myLocation)))
                                     .findFirst()
                                     .orElse(null);

        // did not find a location, so clear targets and exit
        if (nearby == null) {
            // With the target cleared, MoveToAlliedBattleLocation and JoinBattle return early
            // until a new battle is found.
            data.clear("allied_battle_target_id");
            return ActionResult.Performed;
        }

        // we found a new target
        data.setInt("allied_battle_target_id", nearby.Id);
        return ActionResult.Performed;
    };

    // goals:
    // get nearby enemy cities
    // find the closest one that is attackable
    // find the closest one that is not attackable yet
    public static SimpleAction RefreshLocationAttackTargets = (entity, state) -> {
        var mapRegionService = state.mapRegionService;
        var data = entity.mapBehaviorComponent.behaviorData;

        var cityCheckDistance = 10;
        var myLocation = entity.getMapPosition();
        var myAlignment = entity.alignmentComponent.alignment;

        // Null checks come before the flags are read. Destitute locations and locations aligned
        // with us are never targets.
        var nearby = mapRegionService.getNearbyEntities(myLocation, cityCheckDistance)
                                     .stream()
                                     .filter(x -> x.overworldLocationComponent != null)
                                     .filter(x -> x.overworldLocationComponent.overworldLocation != null)
                                     .filter(x -> x.overworldLocationComponent.overworldLocation.isValidAttackTarget)
                                     .filter(x -> x.overworldLocationComponent.overworldLocation.currentProsperityTier != ProsperityTier.Destitute)
                                     .filter(x -> x.lineDistanceTo(myLocation) <= cityCheckDistance)
                                     .filter(x -> !x.isAligned(myAlignment))
                                     .collect(Collectors.toList());

        // exit early if there are no nearby targets
        if (nearby.isEmpty()) {
            data.clear("city_target_id");
            data.clear("city_not_attackable_target_id");
            return ActionResult.Performed;
        }

        // look for the closest attackable enemy city
        var attackableEnemyCity = nearby.stream()
                                        .filter(x -> x.overworldLocationComponent.overworldLocation.isAttackable)
                                        .sorted(Comparator.comparingDouble(x -> x.lineDistanceTo(myLocation)))
                                        .findFirst()
                                        .orElse(null);
        if (attackableEnemyCity == null) {
            data.clear("city_target_id");
        } else {
            data.setInt("city_target_id", attackableEnemyCity.Id);
        }

        // look for the closest non-attackable enemy city (and set it as a target so we eventually make it attackable)
        var notAttackableEnemyCity = nearby.stream()
                                           .filter(x -> !x.overworldLocationComponent.overworldLocation.isAttackable)
                                           .sorted(Comparator.comparingDouble(x -> x.lineDistanceTo(myLocation)))
                                           .findFirst()
                                           .orElse(null);
        if (notAttackableEnemyCity == null) {
            data.clear("city_not_attackable_target_id");
        } else {
            data.setInt("city_not_attackable_target_id", notAttackableEnemyCity.Id);
        }

        return ActionResult.Performed;
    };

    public static SimpleAction AttackLocation = (entity, state) -> {
        var entityPlacerService = state.entityPlacerService;
        var entityCreationService = state.entityCreationService;
        var overworldData = state.overworldData;
        var data = entity.mapBehaviorComponent.behaviorData;

        // exit if we do not have a valid city target
        var cityTargetId = data.getInt("city_target_id", -1);
        // A missing or invalid target still returns Performed here, unlike the Move actions, which
        // return NotPerformed.
        if (cityTargetId == -1) return ActionResult.Performed;

        // exit if our city target is invalid
        var city = EntityManager.instance.getEntity(cityTargetId);
        if (city == null) return ActionResult.Performed;

        // remove both entities from the map
        entityPlacerService.removeEntity(entity);
        entityPlacerService.removeEntity(city);

        // remove both entities from the zone
        state.currentZone.entities.remove(entity);
        state.currentZone.entities.remove(city);

        // get the overworld location data
        var cityLocation = city.overworldLocationComponent.overworldLocation;

        // create the battle entity
        var type = MonsterBank.instance.get("overworld_battle");
        var defenderPosition = city.getMapPosition();

        // set the city immediately as under attack
        cityLocation.isUnderAttack = true;

        // spawn the new battle entity
        var battleEntity = entityCreationService.monster(type, defenderPosition, null);

        // TODO: customize
        var battleRenderer = new OverworldBattleRenderer();
        battleEntity.customRendererComponent = new CustomRendererComponent(battleRenderer);
        battleEntity.overworldBattleComponent = new OverworldBattleComponent();
        battleEntity.overworldBattleComponent.battlingEntities.add(entity);
        battleEntity.overworldBattleComponent.battlingLocation = city;
        // The battle stays shown once it is discovered, and it starts discovered when the
        // attacking army was.
        battleEntity.mapSpatialComponent.showAlwaysOnceDiscovered = true;
        if (entity.mapSpatialComponent.isDiscovered) {
            battleEntity.mapSpatialComponent.isDiscovered = true;
        }

        // set the battle completion time to be 32 hours later
        var time = state.worldTime.copy();
        // The 32 hours are added to a copy, not to state.worldTime itself.
        time.addHours(32);

        var completeTime = time.getTimeInTicks();
        battleEntity.overworldBattleComponent.battleCompleteTime = completeTime;

        // place the battle entity
        entityPlacerService.placeSimpleEntity(battleEntity);

        // create the fire entity
        var fireType = Feature.get("siege_fire");
        var fireEntity = entityCreationService.feature(fireType, defenderPosition);
        fireEntity.mapSpatialComponent.overTop = true;

        // place the fire entity
        entityPlacerService.placeSimpleEntity(fireEntity);
        if (entity.mapSpatialComponent.isDiscovered) {
            fireEntity.mapSpatialComponent.isDiscovered = true;
        }

        return ActionResult.Performed;
    };

    public static SimpleAction JoinBattle = (entity, state) -> {
        var entityPlacerService = state.entityPlacerService;
        var battleService = state.battleService;
        var factionInfluenceService = state.factionInfluenceService;
        var data = entity.mapBehaviorComponent.behaviorData;

        // skip if we don't have a target
        var battleTargetId = data.getInt("allied_battle_target_id", -1);
        if (battleTargetId == -1) return ActionResult.Performed;

        // skip if we have an invalid target
        var battleEntity = EntityManager.instance.getEntity(battleTargetId);
        if (battleEntity == null) return ActionResult.Performed;
        if (battleEntity.isRemoved) return ActionResult.Performed;

        // skip if the battle does not have a battle component attached
        var overworldBattleComponent = battleEntity.overworldBattleComponent;
        if (overworldBattleComponent == null) {
            Logger.information("Attempt to join battle, but target entity does not have a battle component.");
            return ActionResult.NotPerformed;
        }

        // add ourself to the battle
        overworldBattleComponent.battlingEntities.add(entity);

        // remove our entity for being visible on the map
        entityPlacerService.removeEntity(entity);

        // update the completion time
        if (overworldBattleComponent.battlingLocation == null) {
            // recalculate the expected outcome time
            long currentCompleteTime = overworldBattleComponent.battleCompleteTime;
            var sides = battleService.determineSides(overworldBattleComponent.battlingEntities);
            var alliedArmy = sides.alliedEntities;
            var enemyArmy = sides.enemyEntities;
            long battleCompleteTime = factionInfluenceService.getBattleCompleteTime(alliedArmy, enemyArmy);

            // The new completion time keeps 60% of the current estimate and takes 40% from the
            // recomputed one. For example, a current 10000 ticks and a recomputed 20000 give 6000
            // + 8000 = 14000 before rounding.
            double newCompleteTime = (currentCompleteTime * .6) + (battleCompleteTime * .4);
            overworldBattleComponent.battleCompleteTime = Utils.weightedRoundLong(newCompleteTime);
        } else {
            // A battle at a location is extended by a fixed step instead of being re-estimated.
            // Each army that joins adds 3000 ticks times randInt(2, 4), so a roll of 2 adds 6000
            // ticks.
            var addTime = 3000L * Utils.randInt(2, 4);
            overworldBattleComponent.battleCompleteTime += addTime;
        }

        return ActionResult.Performed;
    };

    public static SimpleAction AttackEnemy = (entity, state) -> {
        var activeMap = state.activeMap;
        var entityCreationService = state.entityCreationService;
        var entityPlacerService = state.entityPlacerService;
        var factionInfluenceService = state.factionInfluenceService;
        var movementService = state.movementService;
        var overworldEventService = state.overworldEventService;
        var playerStateService = state.playerStateService;

        // skip if we do not have an enemy
        var closestVisibleEnemy = entity.lineOfSightComponent.getClosestVisibleEnemy(state);
        if (closestVisibleEnemy == null) return ActionResult.Performed;

        // if the enemy is the player, override the player's next turn
        if (closestVisibleEnemy.isPlayer()) {
            // get the player position
            var playerPosition = closestVisibleEnemy.getMapPosition();

            var movementAnimation = new OverworldMovementAnimation(state,
                                                                   entity,
                                                                   playerPosition);
            playerStateService.replaceNextPlayerTurn(movementAnimation, (ICommand) () -> {
                overworldEventService.agentAttackPlayer(entity);
            });

            return ActionResult.Performed;
        }

        // double check for a dead enemy
        if (closestVisibleEnemy.isDead()) return ActionResult.Performed;

        // remove both entities from the map
        entityPlacerService.removeEntity(entity);
        entityPlacerService.removeEntity(closestVisibleEnemy);

        // create the battle entity
        var type = MonsterBank.instance.get("overworld_battle");
        // The enemy's position is still read after removal, and the battle spawns on the
        // defender's tile.
        var defenderPosition = closestVisibleEnemy.getMapPosition();

        // spawn the new battle entity
        var battleEntity = entityCreationService.monster(type, defenderPosition, null);

        // TODO: customize
        var battleRenderer = new OverworldBattleRenderer();
        battleEntity.customRendererComponent = new CustomRendererComponent(battleRenderer);
        battleEntity.overworldBattleComponent = new OverworldBattleComponent();
        battleEntity.overworldBattleComponent.battlingEntities.add(entity);
        battleEntity.overworldBattleComponent.battlingEntities.add(closestVisibleEnemy);

        // face towards each other
        movementService.faceRight(entity);
        movementService.faceLeft(closestVisibleEnemy);

        // set the battle completion time
        long battleCompleteTime = factionInfluenceService.getBattleCompleteTime(entity, closestVisibleEnemy);
        battleEntity.overworldBattleComponent.battleCompleteTime = battleCompleteTime;

        // place the battle entity
        entityPlacerService.placeSimpleEntity(battleEntity);

        return ActionResult.Performed;
    };

    public static SimpleAction ClearTileTarget = (entity, state) -> {
        var data = entity.mapBehaviorComponent.behaviorData;
        data.clear("target");
        return ActionResult.Performed;
    };
    public static SimpleAction ClearBuildProgress = (entity, state) -> {
        var data = entity.mapBehaviorComponent.behaviorData;
        data.clear("build_fort_turns");
        return ActionResult.Performed;
    };

    public static SimpleAction UpdateWanderTarget = (entity, state) -> {
        var isBlocked = state.activeMap.isBlocked;
        var tileConfluenceMap = state.factionInfluenceService.factionGrid;

        var data = entity.mapBehaviorComponent.behaviorData;
        var target = data.getMapPosition("target");

        var myPosition = entity.getMapPosition();

        // clear the target if it is no longer valid
        if (target != null) {
            // if off map boundary, then invalid
            if (target.x < 0 || target.x >= tileConfluenceMap.width || target.y < 0 ||
                target.y >= tileConfluenceMap.height) {
                data.clear("target");
                target = null;
            } else if (target.isEqualTo(myPosition)) {
                // clear if target and location are the same
                data.clear("target");
                target = null;
            } else if (isBlocked[target.x][target.y]) {
                // if blocked, then invalid
                data.clear("target");
                target = null;
            }
        }

        // if we have a valid target, then skip
        if (target != null) {
            return ActionResult.Performed;
        }

        // get the tile and grab the possible end points nearby
        int x = myPosition.x;
        int y = myPosition.y;
        var myFactionId = entity.alignmentComponent.factionId;

        var possibleTiles = new ArrayList<MapPosition>();
        int searchDistance = 4;
        // This scans a 9 by 9 square around us, 81 tiles including our own.
        for (int dx = -searchDistance; dx <= searchDistance; dx++) {
            for (int dy = -searchDistance; dy <= searchDistance; dy++) {
                int newX = x + dx;
                int newY = y + dy;

                // point must be within bounds
                if (newX < 0 || newX >= tileConfluenceMap.width) continue;
                if (newY < 0 || newY >= tileConfluenceMap.height) continue;

                // point must not be blocked
                if (isBlocked[newX][newY]) continue;

                // if the point is led by our faction, then include
                if (tileConfluenceMap.grid[newX][newY].getLeading() == myFactionId) {
                    possibleTiles.add(new MapPosition(newX, newY));
                }
            }
        }

        // either select a new random target or generate a point nearby
        target = Utils.randomItem(possibleTiles);
        // When no tile qualifies, we fall back to a random shift of up to 3 tiles in each axis.
        // That point is not checked here; the next call clears it if it is out of bounds or
        // blocked.
        if (target == null) {
            // create a new random target
            target = new MapPosition(x, y);
            target = target.shift(Utils.randInt(-3, 3), Utils.randInt(-3, 3));
        }

        data.setPosition("target", target);
        return ActionResult.Performed;
    };

    public static SimpleAction MarkNotAttackableLocationAsAttackable = (entity, state) -> {
        var data = entity.mapBehaviorComponent.behaviorData;

        // exit if we do not have a valid city target
        var cityTargetId = data.getInt("city_not_attackable_target_id", -1);
        // Any negative id counts as no target.
        if (cityTargetId < 0) return ActionResult.Performed;

        // exit if our city target is invalid
        var city = EntityManager.instance.getEntity(cityTargetId);
        if (city == null) return ActionResult.Performed;
        if (city.overworldLocationComponent == null) {
            Logger.information("How it his possible? Break point here");
            return ActionResult.Performed;
        }

        // set the new target city to attackable
        city.overworldLocationComponent.overworldLocation.isAttackable = true;

        return ActionResult.Performed;
    };

    public static SimpleAction UpdateDefendTarget = (entity, state) -> {
        var data = entity.mapBehaviorComponent.behaviorData;

        // update the target if it is not valid
        var target = data.getMapPosition("target");
        if (target != null) {
            // A target within one tile counts as reached and gets replaced.
            if (target.lineDistanceTo(entity.getMapPosition()) <= 1) {
                target = null;
            }
        }

        // if the target is still valid, then skip
        if (target != null) {
            return ActionResult.Performed;
        }

        // get the faction id
        var myFactionId = entity.alignmentComponent.factionId;
        var myPosition = entity.getMapPosition();

        // get the list of our locations currently under attack
        int defendSearchDistance = 22;
        var underAttackLocation = state.mapRegionService.getNearbyEntities(myPosition, defendSearchDistance)
                                                        .stream()
                                                        .filter(x -> x.overworldBattleComponent != null)
                                                        .filter(x -> x.overworldBattleComponent.battlingLocation != null)
                                                        .filter(x -> x.overworldBattleComponent.battlingLocation.alignmentComponent != null)
                                                        .filter(x -> x.overworldBattleComponent.battlingLocation.alignmentComponent.factionId == myFactionId)
                                                        .filter(x -> x.getMapPosition().lineDistanceTo(myPosition) <
                                                                     defendSearchDistance)
                                                        .sorted(Comparator.comparingInt(p -> p.getMapPosition()
                                                                                              .lineDistanceTo(myPosition)))
                                                        .findFirst()
                                                        .orElse(null);

        // if a location is under attack, then immediately move towards it to defend it
        if (underAttackLocation != null) {
            var townPosition = underAttackLocation.getMapPosition();

            // We aim at a random spot within 2 tiles of the town under attack. If none is found,
            // the stored target is left as it was.
            var selectedSpot = state.activeMap.selectRandomNearbySpot(townPosition, 2);
            if (selectedSpot != null) data.setPosition("target", selectedSpot);

            return ActionResult.Performed;
        }

        // get a list of all friendly locations
        var friendlyLocations = state.overworldData.overworldLocations
                .stream()
                .filter(x -> x.owner.alignmentComponent != null)
                .filter(x -> x.owner.alignmentComponent.factionId == myFactionId)
                .map(x -> x.owner.getMapPosition())
                .collect(Collectors.toList());
        // get a list of clustered locations
        var clusterLocations = getCluster(entity, friendlyLocations, .25f);

        // if the cluster of locations is empty, clear the target and exit
        if (clusterLocations.isEmpty()) {
            data.clear("target");
            return ActionResult.NotPerformed;
        }

        // find a random spot at the cluster location
        var targetLocation = Utils.randomItem(clusterLocations);
        var nearby = state.activeMap.selectRandomNearbySpot(targetLocation.getPosition(), 2);
        if (nearby != null) data.setPosition("target", nearby);

        return ActionResult.Performed;
    };

    /**
     * Greedy walk outward from the entity. It returns cities in order of increasing distance, and
     * each one is removed once taken, so the loop always ends. An empty input gives an empty list.
     */
    private static ArrayList<MapPosition> getCluster(Entity entity, List<MapPosition> cities, float compare) {
        var clusterLocations = new ArrayList<MapPosition>();
        var myPosition = entity.getMapPosition();

        // Starting at Float.MAX_VALUE makes the first pass take the nearest city, however far away
        // it is.
        float maxDistance = Float.MAX_VALUE;
        var searchList = new ArrayList<>(cities);
        while (true) {
            // find the nearest city with our current settings
            float finalMaxDistance = maxDistance;
            var nearestCity = searchList
                    .stream()
                    .filter(x -> myPosition.lineDistanceTo(x) < finalMaxDistance)
                    .min(Comparator.comparingDouble(x -> myPosition.lineDistanceTo(x)))
                    .orElse(null);

            // if no city is found, then we can exit
            if (nearestCity == null) break;

            // add the city to the catches and remove it from our lists
            clusterLocations.add(nearestCity);
            searchList.remove(nearestCity);

            // if there are no locations left, then break
            if (searchList.isEmpty()) {
                break;
            }

            // update the distance to only be a bit longer which means we don't include
            // too many outlier locations
            maxDistance = myPosition.lineDistanceTo(nearestCity) * (1 + compare);

            // The bound is cast to int and clamped with 12 and 25 as its limits, so the next step
            // can never reach further than 25. For example, a city at distance 8 with compare 0.25
            // gives 10 before the clamp.
            maxDistance = Utils.clamp(12, (int) maxDistance, 25);
        }

        return clusterLocations;
    }

    public static SimpleAction UpdateInvadeTarget = (entity, state) -> {
        return ActionResult.Performed;
    };

    public static SimpleAction UpdatePatrolTarget = (entity, state) -> {
        var data = entity.mapBehaviorComponent.behaviorData;
        var target = data.getMapPosition("target");

        var tileConfluenceMap = state.factionInfluenceService.factionGrid;
        var isBlocked = state.activeMap.isBlocked;

        var myPosition = entity.getMapPosition();

        var myFaction = entity.alignmentComponent.factionId;

        // keep the target only if it is a valid edge tile owned by us
        if (target != null) {
            if (target.isEqualTo(myPosition)) {
                // clear if target and location are the same
                data.clear("target");
                target = null;
            } else if (!FactionGridUtil.isEdgeTile(myPosition,
                                                   tileConfluenceMap,
                                                   target.x,
                                                   target.y,
                                                   myFaction,
                                                   isBlocked)) {
                // if not an edge tile, skip it
                data.clear("target");
                target = null;
            } else if (isBlocked[target.x][target.y]) {
                // if blocked, then invalid
                data.clear("target");
                target = null;
            }
        }

        // if there is no valid target, pick a new one
        if (target == null) {
            // grab all possible edge tiles we can target
            var patrolTiles = FactionGridUtil.getNearbyEdgeTiles(myPosition,
                                                                 tileConfluenceMap,
                                                                 myFaction,
                                                                 isBlocked);

            // select a random target from the edge tiles
            target = Utils.randomItem(patrolTiles);
            data.setPosition("target", target);
        }

        return ActionResult.Performed;
    };

    private static ActionResult moveTowards(MapPosition position,
                                            Entity entity,
                                            GameContextService state) {
        var movementService = state.movementService;
        var activeMap = state.activeMap;
        var myPosition = entity.getMapPosition();

        // if the target is the same as our current position, then exit
        if (position.isEqualTo(myPosition.x, myPosition.y)) {
            return ActionResult.Performed;
        }

        // A path is followed for at most 32 steps.
        int maxPath = 32;

        // if the target tile is blocked, aim for the closest nearby tile instead
        if (activeMap.isBlocked(position.x, position.y)) {
            // A blocked destination is swapped for the closest reachable nearby tile, because a
            // blocked tile cannot be stood on.
            position = MapUtil.getClosestNearbyTile(activeMap, entity.getMapPosition(), position, 1, 1, true, false);
        }

        // try to follow a path towards the position
        boolean didMove;
        didMove = movementService.tryFollowPath(state.activeMap,
                                                entity,
                                                position,
                                                false,
                                                maxPath);
        if (didMove) return ActionResult.Performed;

        // the action counts as performed even if we could not move
        return ActionResult.Performed;
    }

    public static SimpleAction Wander = (entity, state) -> {
        return ActionResult.Performed;
    };


    public static SimpleAction AddFortEffort = (entity, state) -> {
        var data = entity.mapBehaviorComponent.behaviorData;
        // One turn of effort is added per call, and ClearBuildProgress resets the count.
        data.addInt("build_fort_turns", 1);

        return ActionResult.Performed;
    };

    public static SimpleAction ResetLocationAttackTimeout = (entity, state) -> {
        // get our faction and set the attack timeout to be the reset amount
        var factionId = entity.alignmentComponent.factionId;
        var faction = FactionBank.instance.get(factionId);
        // The timeout belongs to the faction, so resetting it affects every army of that faction.
        faction.locationAttackTimeout = faction.locationAttackTimeoutReset;

        return ActionResult.Performed;
    };

    public static SimpleAction PlaceFort = (entity, state) -> {
        return ActionResult.Performed;
    };
}
