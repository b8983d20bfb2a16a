/*
 * Static helpers for creature behavior: an aggression test from behavior data and stats, two ways
 * of choosing among the eight neighbouring tiles to step away from a target, and wander-goal
 * selection for overworld, floor-restricted and ordinary maps. selectWanderGoal is the shared
 * fallback, called by selectWanderGoalWithFloorRestriction and by wanderTowardsArea, while
 * floorRestrictedWander uses the floor-restricted selector. Both wander actions keep their goal in
 * the entity's MapBehaviorComponent.wanderGoal between calls and replace it when it is missing,
 * invalid, reached or unreachable, depending on the method. They then ask the movement service to
 * follow a path whose length cap is derived from the distance. The wander methods read
 * entity.mapBehaviorComponent without a null check, so the entities passed to them need one.
 */
package dot.behavior;

import dot.EntityMovementService;
import dot.GameContextService;
import dot.behavior.action.ActionResult;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.interaction.OverworldMovementService;
import dot.services.tileSelection.TileSelectionMode;
import dot.services.tileSelection.TileSelectionService;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;

public class BehaviorUtil {

    /**
     * Returns false in three cases, checked in order: no MapBehaviorComponent, a positive
     * "isPassive" entry in the behavior data (a missing entry counts as 0), or a positive total
     * for the "IsPeaceful" stat. Only then does it return true, and the stats component must be
     * present once the first two checks pass.
     */
    public static boolean IsAggressive(Entity entity) {

        MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;

        if (mapBehaviorComponent == null) {
            //We don't have a map behavior component, so we're not aggressive
            return false;
        }

        BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
        int isPassive = behaviorData.getInt("isPassive", 0);

        if (isPassive > 0) {
            //We're passive, so we're not aggressive
            return false;
        }

        double isPeaceful = entity.statsComponent.getTotal("IsPeaceful");
        if (isPeaceful > 0) {
            //We're peaceful, so we're NOT AGGRESSIVE
            return false;
        }

        //Neither passive nor peaceful, meaning we're aggressive!
        return true;
    }

    /**
     * Scores each walkable neighbour by its lineDistanceTo the target, minus 0.2 per
     * nearbyBlockedCount, and keeps the highest. The list is shuffled and only a strictly greater
     * score replaces the best, so ties go to a random neighbour. Returns null when no neighbour is
     * walkable, or when the winner has no line of sight to the target; the runner-up is not tried.
     */
    public static MapPosition getFurthestBackAwayTile(Entity entity, Entity target, TileMap tileMap) {

        MapPosition position = entity.getMapPosition();
        MapPosition enemyPosition = target.getMapPosition();

        ArrayList<MapPosition> potentialTiles = new ArrayList<>();
        potentialTiles.add(new MapPosition(position.x - 1, position.y - 1));
        potentialTiles.add(new MapPosition(position.x, position.y - 1));
        potentialTiles.add(new MapPosition(position.x + 1, position.y - 1));
        potentialTiles.add(new MapPosition(position.x - 1, position.y));
        potentialTiles.add(new MapPosition(position.x + 1, position.y));
        potentialTiles.add(new MapPosition(position.x - 1, position.y + 1));
        potentialTiles.add(new MapPosition(position.x, position.y + 1));
        potentialTiles.add(new MapPosition(position.x + 1, position.y + 1));

        MapPosition bestTile = null;
        // Starting at Integer.MIN_VALUE makes the first walkable tile always become the best.
        int bestDistance = Integer.MIN_VALUE;

        Utils.shuffle(potentialTiles);
        for (MapPosition tile : potentialTiles) {

            if (!tileMap.isWalkable(tile.x, tile.y, entity)) {
                continue;
            }

            int distance = tile.lineDistanceTo(enemyPosition);

            // The compound assignment casts the result back to int by truncation. Distance 5 with
            // a blocked count of 3 gives 4.4, stored as 4; a count of 5 gives exactly 4; a count
            // of 6 gives 3.8, stored as 3.
            distance -= 0.2 * tileMap.nearbyBlockedCount(tile.x, tile.y);

            if (distance > bestDistance) {
                bestTile = tile;
                bestDistance = distance;
            }
        }

        if (bestTile == null) {
            return null;
        }

        if (!tileMap.lineOfSight(bestTile, enemyPosition)) {
            return null;
        }

        return bestTile;
    }

    /**
     * Returns every acceptable neighbour in fixed order rather than one best tile, checks
     * walkability with the entity's MapSize, and uses no line-of-sight test. The list may be empty
     * but is never null.
     */
    public static ArrayList<MapPosition> getBackAwayTiles(Entity entity, Entity target, TileMap tileMap) {

        MapPosition position = entity.getMapPosition();
        MapPosition enemyPosition = target.getMapPosition();

        ArrayList<MapPosition> potentialTiles = new ArrayList<>();
        potentialTiles.add(new MapPosition(position.x - 1, position.y - 1));
        potentialTiles.add(new MapPosition(position.x, position.y - 1));
        potentialTiles.add(new MapPosition(position.x + 1, position.y - 1));
        potentialTiles.add(new MapPosition(position.x - 1, position.y));
        potentialTiles.add(new MapPosition(position.x + 1, position.y));
        potentialTiles.add(new MapPosition(position.x - 1, position.y + 1));
        potentialTiles.add(new MapPosition(position.x, position.y + 1));
        potentialTiles.add(new MapPosition(position.x + 1, position.y + 1));

        MapSize size = entity.getMapSize();

        ArrayList<MapPosition> goodTiles = new ArrayList<>();
        for (MapPosition tile : potentialTiles) {


            // Drops neighbours at lineDistanceTo 1 or less from the target, so no candidate stays
            // that close to it.
            if (tile.lineDistanceTo(enemyPosition) <= 1) {
                continue;
            }


            if (!tileMap.isWalkable(tile.x, tile.y, entity, size)) {
                continue;
            }


            goodTiles.add(tile);
        }

        return goodTiles;
    }

    /**
     * Collects the unblocked neighbours of the entity's own map position that lie inside its
     * wanderArea when one is set. A neighbour qualifies if it holds no overworld location, or a
     * location for which isNonWildernessDungeon is false. The method then returns Utils.randomItem
     * over these candidates.
     */
    public static MapPosition selectOverworldWanderGoal(GameContextService gs,
                                                        MapPosition position, Entity entity) {

        TileSelectionService tileSelectionService = gs.tileSelectionService;
        TileMap map = gs.currentZone.map;
        OverworldMovementService locationService = gs.overworldMovementService;

        ArrayList<MapPosition> possibleTiles = new ArrayList<>();


        MapPosition current = entity.getMapPosition();

        MapArea wanderArea = entity.mapBehaviorComponent.wanderArea;


        for (int x = -1; x <= 1; x += 1) {

            int xCo = current.x + x;

            for (int y = -1; y <= 1; y += 1) {

                int yCo = current.y + y;


                //Skip current tile
                if (x == 0 && y == 0) {
                    continue;
                }

                //Skip blocked tiles
                if (map.isBlocked(xCo, yCo)) {
                    continue;
                }


                if (wanderArea != null) {
                    if (!wanderArea.contains(xCo, yCo)) {
                        continue;
                    }
                }

                MapPosition newPosition = new MapPosition(xCo, yCo);
                Entity location = locationService.getLocationAtTile(newPosition, false);

                if (location == null) {
                    possibleTiles.add(newPosition);
                    continue;
                }

                // Only non-wilderness dungeon locations exclude a tile; tiles with any other
                // location stay valid goals.
                boolean hasDungeon = location.overworldLocationComponent.isNonWildernessDungeon();

                if (!hasDungeon) {
                    possibleTiles.add(newPosition);
                    continue;
                }
            }
        }

        MapPosition selected = Utils.randomItem(possibleTiles);


        return selected;
    }

    /**
     * Followers, and entities more than one tile outside their wanderArea, go straight to
     * selectWanderGoal. Otherwise it asks for a nearby spot with the given floor style, first with
     * selectNearbySpotFast and 3, then with selectNearbySpotSpiral and 20. It falls back to
     * selectWanderGoal only when both return null, so the result is null only when that fallback's
     * result is.
     */
    public static MapPosition selectWanderGoalWithFloorRestriction(GameContextService gs,
                                                                   MapPosition position,
                                                                   Entity entity, byte floorStyleId) {

        MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;

        if (mapBehaviorComponent.isFollower()) {
            //Followers use the regular wander code
            return selectWanderGoal(gs, position, entity);
        }


        MapArea wanderArea = mapBehaviorComponent.wanderArea;

        if (wanderArea != null) {
            // With the one-tile margin, an entity on the ring just outside the area still uses the
            // floor search below.
            if (!wanderArea.expand(1).contains(position)) {
                //Fall back to the -real- wander code!
                return selectWanderGoal(gs, position, entity);
            }
        }


        TileSelectionService tileSelectionService = gs.tileSelectionService;

        MapPosition selected = tileSelectionService.selectNearbySpotFast(gs.activeMap, position, 3, floorStyleId);
        if (selected != null) {
            return selected;
        }

        selected = tileSelectionService.selectNearbySpotSpiral(gs.activeMap, position, 20, floorStyleId);
        if (selected != null) {
            return selected;
        }

        //Give up and go to a full ol wander
        //Fall back to the -real- wander code!
        return selectWanderGoal(gs, position, entity);
    }

    /**
     * Chooses a goal in priority order. A set wanderArea decides the result on its own, then a
     * follow target, and otherwise a random spot from selectRandomNearbySpot around position with
     * 3.
     */
    public static MapPosition selectWanderGoal(GameContextService gs,
                                               MapPosition position, Entity entity) {

        MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
        TileSelectionService tileSelectionService = gs.tileSelectionService;
        TileMap map = gs.currentZone.map;

        //Wander to a certain area around home
        MapArea wanderArea = mapBehaviorComponent.wanderArea;
        if (wanderArea != null) {

            if (wanderArea.contains(position)) {
                //We're in the area, select an arbitrary tile
                return tileSelectionService.selectWalkableTile(gs.activeMap, wanderArea, TileSelectionMode.Fast);
            } else {
                //Sometimes we need to walk to the area instead

                MapPosition wanderCenter = wanderArea.getCenter();
                // Within 30 the whole area is the target. From farther away the goal is a stop
                // along the way, so a distant area is approached over several selections.
                int distanceToWanderArea = wanderCenter.lineDistanceTo(position);

                if (distanceToWanderArea < 30) {
                    //Wander to the actual area
                    return tileSelectionService.selectWalkableTile(gs.activeMap, wanderArea, TileSelectionMode.Fast);

                }

                //Create an area 20 tiles along our path to the wander area

                Vector2D wanderCenterVector = wanderCenter.toVector();
                Vector2D positionVector = position.toVector();

                // Steps 20 tiles from position along the straight line to the area's center and
                // searches an area built by createArea(8) around that point. Example: at (0,0)
                // with the center at (60,0), the direction normalizes to (1,0) and scales to
                // (20,0), so the search surrounds (20,0).
                Vector2D wanderSegmentVector = wanderCenterVector.sub(positionVector);
                Vector2D wanderDirection = wanderSegmentVector.normalize().scale(20);
                Vector2D wanderTile = positionVector.add(wanderDirection);
                MapPosition wanderTilePosition = new MapPosition(wanderTile);
                wanderArea = wanderTilePosition.createArea(8);

                MapPosition tile = tileSelectionService.selectWalkableTile(gs.activeMap, wanderArea, TileSelectionMode.Fast);

                if (tile != null) {
                    return tile;
                }

                // If the stop area yields no tile, picks any spot near the current position with 5
                // instead.
                return map.selectRandomNearbySpot(position, 5);


            }


        }

        Entity followTarget = mapBehaviorComponent.getFollowTarget();
        if (followTarget != null) {
            //Find a nice place around them we can be happy
            MapPosition wanderPosition = followTarget.getMapPosition();

            // Defaults to 5 when the behavior data has no preferredDistanceFromSummoner entry.
            int preferredDistance = mapBehaviorComponent.behaviorData.getInt("preferredDistanceFromSummoner", 5);


            double distanceToWanderArea = position.distanceTo(wanderPosition);

            // With the preferred distance 5, a distance of 4.2 keeps the entity milling near
            // itself, while 7.0 sends it to a walkable tile in a small area around the target.
            if (distanceToWanderArea < preferredDistance) {
                return map.selectRandomNearbySpot(position, 3);
            } else {
                MapArea wanderTargetArea = new MapArea(wanderPosition.x - 3, wanderPosition.y - 3, 6, 6);

                return tileSelectionService.selectWalkableTile(gs.activeMap, wanderTargetArea, TileSelectionMode.Fast);
            }


        }

        return map.selectRandomNearbySpot(position, 3);
    }

    /**
     * Returns NotPerformed without a wanderArea or a goal. The stored goal survives between calls
     * and is re-picked through selectWanderGoal only when it is missing, outside the area or
     * unwalkable on the active map. Once a goal exists the method returns Performed, whatever
     * tryFollowPath reports.
     */
    public static ActionResult wanderTowardsArea(Entity entity, GameContextService gs) {

        MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
        EntityMovementService movementService = gs.movementService;

        MapArea wanderArea = mapBehaviorComponent.wanderArea;

        if (wanderArea == null) {
            return ActionResult.NotPerformed;
        }

        MapPosition myPosition = entity.getMapPosition();

        TileMap activeMap = gs.activeMap;

        MapPosition wanderGoal = mapBehaviorComponent.wanderGoal;
        if (wanderGoal == null || !wanderArea.contains(wanderGoal) || !activeMap.isWalkable(wanderGoal.x, wanderGoal.y)) {
            wanderGoal = BehaviorUtil.selectWanderGoal(gs, myPosition, entity);
            mapBehaviorComponent.wanderGoal = wanderGoal;
        }


        if (wanderGoal == null) {
            return ActionResult.NotPerformed;
        }


        //Move towards wander goal
        //Keep wandering towards our goal!
        int distance = mapBehaviorComponent.wanderGoal.lineDistanceTo(myPosition);
        // The path budget is the larger of distance + 4 and three times the distance, capped at
        // 50: distance 2 gives 6, 10 gives 30, and 20 gives 60, which is capped to 50.
        int maxPathSize = Math.min(Math.max(distance + 4, distance * 3), 50);
        movementService.tryFollowPath(activeMap, entity, wanderGoal, false, maxPathSize);

        return ActionResult.Performed;
    }

    /**
     * Keeps the floor-restricted goal in wanderGoal, picking a new one when none is stored or when
     * the entity stands on it. Returns NotPerformed only when no goal can be selected.
     */
    public static ActionResult floorRestrictedWander(Entity entity, GameContextService gs, byte floorStyleId) {


        MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
        MapPosition position = entity.getMapPosition();

        if (mapBehaviorComponent.wanderGoal == null) {
            mapBehaviorComponent.wanderGoal = BehaviorUtil.selectWanderGoalWithFloorRestriction(gs, position, entity, floorStyleId);
        }

        if (mapBehaviorComponent.wanderGoal == null) {
            return ActionResult.NotPerformed;
        }

        if (mapBehaviorComponent.wanderGoal.x == position.x && mapBehaviorComponent.wanderGoal.y == position.y) {
            //Generate a new wander goal
            mapBehaviorComponent.wanderGoal = BehaviorUtil.selectWanderGoalWithFloorRestriction(gs, position, entity, floorStyleId);
        }

        if (mapBehaviorComponent.wanderGoal == null) {
            return ActionResult.NotPerformed;
        }

        int distance = mapBehaviorComponent.wanderGoal.lineDistanceTo(position);
        // The uncapped budget is the larger of distance + 4 and twice the distance: distance 3
        // gives 7, and 10 gives 20.
        int maxPathSize = Math.max(distance + 4, distance * 2);

        boolean success = gs.movementService.tryFollowPath(gs.activeMap, entity, mapBehaviorComponent.wanderGoal, false, maxPathSize);

        // A failed path replaces the goal right away, and the call still reports Performed.
        if (!success) {
            //We can't reach our goal, select another one next turn
            mapBehaviorComponent.wanderGoal = BehaviorUtil.selectWanderGoalWithFloorRestriction(gs, position, entity, floorStyleId);
        }

        return ActionResult.Performed;
    }
}
