/*
 * Defines the actions a faction agent's rule set can run. Each action takes the agent and the
 * shared WorldState and returns Performed, or NotPerformed when a required field is null or no
 * target can be found. The Update*Target actions choose entity.target, and the Move* actions send
 * a target, a seen enemy or a seen city through moveTowards, which takes one path step and writes
 * to state.isBlocked. The attack actions change the health of the seen enemy or city, with bonus
 * damage when the agent stands on a tile its own faction leads. PlaceFort and the fort-effort
 * actions drive the counters and timeouts that Conditions reads.
 */
package dot.prototypes.factionprototype4;

import dot.behavior.action.ActionResult;
import dot.behavior.rules2.SimpleAction;

import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.pathfinding.Path;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class Actions
{
    /**
     * The destination is the enemy's current tile. moveTowards lifts the block on that tile while
     * it searches for a path, so an occupied tile can still be routed to.
     */
    public static SimpleAction<FactionAgent4, WorldState> MoveToEnemy = (entity, state) ->
    {
        FactionAgent4 enemy = entity.seenEnemy;
        if (enemy == null)
        {
            return ActionResult.NotPerformed;
        }

        return moveTowards(enemy.getPosition(), entity, state);
    };

    public static SimpleAction<FactionAgent4, WorldState> MoveToCity = (entity, state) ->
    {
        FactionStructure4 city = entity.seenCity;
        if (city == null)
        {
            return ActionResult.NotPerformed;
        }

        return moveTowards(city.getPosition(), entity, state);
    };


    public static SimpleAction<FactionAgent4, WorldState> MoveToTarget = (entity, state) ->
    {
        MapPosition selected = entity.target;
        if (selected == null)
        {
            return ActionResult.NotPerformed;
        }

        return moveTowards(selected.getPosition(), entity, state);
    };






    /**
     * The damage roll uses the agent's min and max damage, each raised by 1 on friendly-led
     * ground. For example, 3 and 5 become bounds of 4 and 6.
     */
    public static SimpleAction<FactionAgent4, WorldState> AttackCity = (entity, state) ->
    {
        int calcMinDamage = entity.minDamage;
        int calcMaxDamage = entity.maxDamage;
        FactionStructure4 city = entity.seenCity;

        if (city == null)
        {
            return ActionResult.NotPerformed;
        }

        // The grid is indexed [x][y], and getLeading is compared against the faction id.
        if (state.factionGrid.grid[entity.x][entity.y].getLeading() == entity.factionId)
        {
            calcMinDamage ++;
            calcMaxDamage ++;
        }

        city.health -= Utils.randInt(calcMinDamage, calcMaxDamage);
        city.isFighting = true;

        // Only a drop below zero sets the city's faction to -1. A hit that leaves health at
        // exactly 0 keeps its owner.
        if (city.health < 0)
        {
            city.health = 0;
            city.factionId = -1;
        }

        return ActionResult.Performed;
    };

    /**
     * This works like AttackCity, but the friendly-ground bonus is +2, and both fighters get
     * isFighting.
     */
    public static SimpleAction<FactionAgent4, WorldState> AttackEnemy = (entity, state) ->
    {
        FactionAgent4 seenEnemy = entity.seenEnemy;

        if (seenEnemy == null)
        {
            return ActionResult.NotPerformed;
        }

        int calcMinDamage = entity.minDamage;
        int calcMaxDamage = entity.maxDamage;

        if (state.factionGrid.grid[entity.x][entity.y].getLeading() == entity.factionId)
        {
            calcMinDamage += 2;
            calcMaxDamage += 2;
        }

        seenEnemy.health -= Utils.randInt(calcMinDamage, calcMaxDamage);
        seenEnemy.isFighting = true;
        entity.isFighting = true;
        // A kill needs health below zero. It heals the attacker by 25, capped at maxHealth, so 90
        // of 100 becomes 115 and is then clamped to 100.
        if (seenEnemy.health < 0)
        {
            seenEnemy.health = 0;
            seenEnemy.isDead = true;
            entity.health += 25;
            if (entity.health > entity.maxHealth)
            {
                entity.health = entity.maxHealth;
            }
        }

        return ActionResult.Performed;
    };

    /**
     * Raises both damage bounds by one, capping min at 8 and max at 10. Starting at 7 and 10, the
     * result is 8 and 10, and further calls leave it at 8 and 10.
     */
    private static void levelup(FactionAgent4 entity)
    {
        entity.maxDamage ++;
        entity.minDamage ++;
        if (entity.minDamage > 8)
        {
            entity.minDamage = 8;
        }

        if (entity.maxDamage > 10)
        {
            entity.maxDamage = 10;
        }
    }

    public static SimpleAction<FactionAgent4, WorldState> ClearTileTarget = (entity, state) ->
    {
        entity.target = null;
        return ActionResult.Performed;
    };

    public static SimpleAction<FactionAgent4, WorldState> ClearBuildProgress = (entity, state) ->
    {
        entity.buildFortTurns = 0;
        return ActionResult.Performed;
    };

    /**
     * Keeps an existing target unless it is off the map, already reached, or blocked. Otherwise it
     * picks a new one.
     */
    public static SimpleAction<FactionAgent4, WorldState> UpdateWanderTarget = (entity, state) ->
    {
        boolean[][] isBlocked = state.isBlocked;
        FactionGrid4 factionGrid = state.factionGrid;

        if (entity.target != null)
        {
            // The bounds check has to run before the isBlocked lookup below, or an off-map target
            // would index outside the array.
            if (entity.target.x < 0 || entity.target.x >= factionGrid.width
                || entity.target.y < 0 || entity.target.y >= factionGrid.height)
            {
                entity.target = null;
            }
            else if (entity.target.isEqualTo(entity.getPosition()))
            {
                entity.target = null;
            }
            else if (isBlocked[entity.target.x][entity.target.y])
            {
                entity.target = null;
            }
        }

        if (entity.target != null)
        {
            return ActionResult.Performed;
        }

        int x = entity.x;
        int y = entity.y;
        ArrayList<MapPosition> possibleTiles = new ArrayList<>();
        int searchDistance = 4;
        // Scans a 9x9 square, offsets -4..4 on each axis. It keeps in-map, unblocked tiles that
        // the agent's own faction leads.
        for (int dx = -searchDistance; dx <= searchDistance; dx++)
        {
            for (int dy = -searchDistance; dy <= searchDistance; dy++)
            {
                int newX = x + dx;
                int newY = y + dy;
                if (newX < 0 || newX >= factionGrid.width) { continue; }
                if (newY < 0 || newY >= factionGrid.height) { continue; }
                if (isBlocked[newX][newY]) { continue; }
                 if (factionGrid.grid[newX][newY].getLeading() == entity.factionId)
                {
                    possibleTiles.add(new MapPosition(newX, newY));
                }
            }
        }

        entity.target = Utils.randomItem(possibleTiles);
        // If randomItem gives null, the fallback shifts the agent's tile by up to 3 on each axis.
        // The result is not bounds- or block-checked, so a bad pick is dropped by the checks above
        // on the next call.
        if (entity.target == null)
        {
            MapPosition target = new MapPosition(entity.x, entity.y);
            target = target.shift(Utils.randInt(-3, 3), Utils.randInt(-3, 3));
            entity.target = target;
        }

        return ActionResult.Performed;
    };

    /**
     * Sets the flag that Conditions.CityIsAttackable reads for non-fort cities.
     */
    public static SimpleAction<FactionAgent4, WorldState> MarkCityAttackable = (entity, state) ->
    {
        FactionStructure4 city = entity.seenCity;
        if (city == null)
        {
            return ActionResult.NotPerformed;
        }
        
        city.isAttackable = true;
        return ActionResult.Performed;
    };

    /**
     * A target within line distance 1 counts as reached and is cleared.
     */
    public static SimpleAction<FactionAgent4, WorldState> UpdateDefenseTarget = (entity, state) ->
    {
        if (entity.target != null)
        {
            if (entity.target.lineDistanceTo(entity.getPosition()) <= 1)
            {
                entity.target = null;
            }
        }

        if (entity.target != null)
        {
            return ActionResult.Performed;
        }

        // Among the faction's own damaged cities, the one with the lowest health is chosen, since
        // sorting is ascending and findFirst takes it.
        FactionStructure4 lowestHp = state.cities.stream()
                .filter(x -> x.health < x.maxHealth)
                .filter(x -> x.factionId == entity.factionId)
                .sorted(Comparator.comparingInt(x -> x.health))
                .findFirst()
                .orElse(null);
        if (lowestHp != null)
        {
            // The offset is clamped to the map, so the target stays reachable.
            MapPosition nearby = lowestHp.getPosition().shift(Utils.randInt(-2, 2), Utils.randInt(-2, 2));
            nearby = new MapPosition(Utils.clamp(0, nearby.x, state.factionGrid.width - 1),
                    Utils.clamp(0, nearby.y, state.factionGrid.height - 1));
            entity.target = nearby;
            return ActionResult.Performed;

        }

        // When no own city is damaged, the agent picks a random city from the cluster of own
        // cities nearest to it. With no own cities at all, the target is left null and the action
        // reports NotPerformed.
        List<FactionStructure4> checkCities = state.cities.stream()
                .filter(x -> x.factionId == entity.factionId)
                .collect(Collectors.toList())
                ;

        ArrayList<MapPosition> clusterLocations = getCluster(entity, checkCities, 0.25f);
        if (clusterLocations.isEmpty())
        {
            entity.target = null;
            return ActionResult.NotPerformed;
        }

        MapPosition targetCity = Utils.randomItem(clusterLocations);
        // This is the same jitter and clamp as in the damaged-city branch.
        MapPosition nearby = targetCity.getPosition().shift(Utils.randInt(-2, 2), Utils.randInt(-2, 2));
        nearby = new MapPosition(Utils.clamp(0, nearby.x, state.factionGrid.width - 1),
                Utils.clamp(0, nearby.y, state.factionGrid.height - 1));
        entity.target = nearby;

        return ActionResult.Performed;
    };

    /**
     * Gathers city positions greedily. On the first pass the limit is Float.MAX_VALUE, so the
     * nearest city is always taken. Each later city must be strictly closer than the last-added
     * city's distance times (1 + compare), with that limit clamped to 12..25. For cities at 10, 11
     * and 13, the limit becomes 12.5, truncated to 12, so 11 is taken. It then becomes 13.75,
     * truncated to 13, so 13 is not taken, and the loop ends.
     */
    private static ArrayList<MapPosition> getCluster(FactionAgent4 entity, List<FactionStructure4> cities, float compare)
    {
        ArrayList<MapPosition> clusterLocations = new ArrayList<>();
        MapPosition myPosition = entity.getPosition();

        float maxDistance = Float.MAX_VALUE;
        ArrayList<FactionStructure4> searchList = new ArrayList<>(cities);

        while (true)
        {
            // Lambdas need an effectively final copy of the limit.
            float finalMaxDistance = maxDistance;
            FactionStructure4 nearestCity = searchList.stream()
                    .filter(x -> myPosition.lineDistanceTo(x.getPosition()) < finalMaxDistance)
                    .min(Comparator.comparingDouble(x -> myPosition.lineDistanceTo(x.getPosition())))
                    .orElse(null);
            if (nearestCity == null)
            {
                return clusterLocations;
            }
            clusterLocations.add(nearestCity.getPosition());
            searchList.remove(nearestCity);
            if (searchList.isEmpty())
            {
                return clusterLocations;
            }
            maxDistance = myPosition.lineDistanceTo(nearestCity.getPosition()) * (1f + compare);
            // The cast truncates before the clamp. Clamping keeps the cluster radius from
            // shrinking below 12 or growing past 25.
            maxDistance = Utils.clamp(12, (int)maxDistance, 25);
        }

    }

    /**
     * A target within distance 1 is cleared. One under 5 is also dropped on a 0.3 roll, which lets
     * the agent re-pick among nearby cities.
     */
    public static SimpleAction<FactionAgent4, WorldState> UpdateInvadeTarget = (entity, state) ->
    {
        if (entity.target != null)
        {
            int distance = entity.target.lineDistanceTo(entity.getPosition());
            if (distance <= 1)
            {
                // Reached
                entity.target = null;
            }
            else if (distance < 5 && Utils.roll(0.3))
            {
                // Sometimes pick a new target when close
                entity.target = null;
            }
        }

        if (entity.target != null)
        {
            return ActionResult.Performed;
        }

        MapPosition myPosition = entity.getPosition();
        float maxDistance = 50f;

        // "Enemy" means any faction id other than the agent's own, so neutral cities (faction -1)
        // are included. Candidates must lie strictly between distances 3 and 50.
        List<FactionStructure4> enemyCities = state.cities.stream()
                .filter(x -> x.factionId != entity.factionId)
                .filter(x -> myPosition.lineDistanceTo(x.getPosition()) < maxDistance)
                .filter(x -> myPosition.lineDistanceTo(x.getPosition()) > 3)
                .collect(Collectors.toList())
                ;

        ArrayList<MapPosition> clusterLocations = getCluster(entity, enemyCities, 0.25f);

        if (clusterLocations.isEmpty())
        {
            entity.target = null;
            return ActionResult.NotPerformed;
        }

        // The target is the city's exact tile, with no jitter.
        MapPosition selected = Utils.randomItem(clusterLocations);
        entity.target = selected;

        return ActionResult.Performed;
    };

    public static SimpleAction<FactionAgent4, WorldState> UpdatePatrolTarget = (entity, state) ->
    {
        FactionGrid4 factionGrid = state.factionGrid;
        boolean[][] isBlocked = state.isBlocked;

        // The target is dropped once reached, when FactionGridUtil.isEdgeTile no longer accepts
        // it, or when it becomes blocked.
        if (entity.target != null)
        {
            if (entity.target.isEqualTo(entity.getPosition()))
            {
                entity.target = null;
            }
            else if (!FactionGridUtil.isEdgeTile(entity, factionGrid, entity.target.x, entity.target.y, isBlocked))
            {
                entity.target = null;
            }
            else if (isBlocked[entity.target.x][entity.target.y])
            {
                entity.target = null;
            }
        }

        if (entity.target == null)
        {
            ArrayList<MapPosition> patrolTiles = FactionGridUtil.getEdgeTiles(entity, factionGrid, isBlocked);
            // The result can be null when no edge tile is available, yet the action still reports
            // Performed.
            entity.target = Utils.randomItem(patrolTiles);
        }

        return ActionResult.Performed;
    };


    /**
     * Moves the agent one step along a path toward position. A destination that is the agent's own
     * tile or lies off the map reports Performed without moving.
     */
    private static ActionResult moveTowards(MapPosition position, FactionAgent4 entity, WorldState state)
    {
        if (position.isEqualTo(entity.x, entity.y))
        {
            return ActionResult.Performed;
        }

        if (position.x < 0 || position.x >= state.factionGrid.width
                || position.y < 0 || position.y >= state.factionGrid.height)
        {
            // Off map
            return ActionResult.Performed;
        }

        boolean wasBlocked = state.isBlocked[position.x][position.y];
        if (wasBlocked)
        {
            // Temporarily unblock the destination so a path to it can be found
            state.isBlocked[position.x][position.y] = false;
        }
        // The pathfinder is a static one on FactionAgent4 and reads the isBlocked state set just
        // above. The restore below has to follow this call before any other code sees the grid.
        Path path = FactionAgent4.pathFinder.findPath(null, entity.x, entity.y, position.x, position.y);
        if (wasBlocked)
        {
            // Restore the destination's blocked state
            state.isBlocked[position.x][position.y] = true;
        }


        if (path == null)
        {
            // No path found
            return ActionResult.NotPerformed;
        }

        // Step 1 is used as the next tile to enter.
        Path.Step firstStep = path.getStep(1);
        int x = firstStep.getX();
        int y = firstStep.getY();


        boolean didMove = entity.moveAttempt(x, y, state.isBlocked);
        if (!didMove)
        {
            // A failed move next to the destination counts as success, such as when the
            // destination is held by the enemy or city being approached.
            if (entity.getPosition().lineDistanceTo(position) <= 1)
            {
                return ActionResult.Performed;
            }
            return ActionResult.NotPerformed;
        }

        // After a successful move, the new tile is marked blocked so later pathing in the same
        // state treats it as occupied.
        state.isBlocked[x][y] = true;
        return ActionResult.Performed;
    }

    public static SimpleAction<FactionAgent4, WorldState> Wander = (entity, state) ->
    {
        entity.moveRandom(state.isBlocked);
        return ActionResult.Performed;
    };


    /**
     * Conditions.AddedEnoughFortEffort turns true once this counter passes 5, which is the sixth
     * call after a reset.
     */
    public static SimpleAction<FactionAgent4, WorldState> AddFortEffort = (entity, state) ->
    {
        entity.buildFortTurns++;
        return ActionResult.Performed;
    };

    public static SimpleAction<FactionAgent4, WorldState> ResetCityAttackTimeout = (entity, state) ->
    {
        // factionDetails is indexed by faction id. Conditions.CityAttackOnTimeout stays true while
        // cityAttackTimeout is above 0.
        FactionDetails4 factionDetails = state.factionDetails[entity.factionId];
        factionDetails.cityAttackTimeout = factionDetails.cityAttackTimeoutReset;
        return ActionResult.Performed;
    };

    /**
     * The new fort joins state.cities, so the defend and invade searches treat it as a city.
     * Conditions.CityIsAttackable treats forts as always attackable.
     */
    public static SimpleAction<FactionAgent4, WorldState> PlaceFort = (entity, state) ->
    {
        entity.buildFortTurns = 0;

        FactionStructure4 fort = new FactionStructure4(entity.factionId, entity.x, entity.y);
        fort.isFort = true;
        fort.influenceSpread = 0.15f;
        // The tile's influence is cleared and locked.
        state.factionGrid.grid[entity.x][entity.y].clear();
        state.factionGrid.grid[entity.x][entity.y].isInfluenceLocked = true;
        state.cities.add(fort);

        // Conditions.CanBuildFort refuses while fortTimeout is above 0.
        state.factionDetails[entity.factionId].fortTimeout = Utils.randInt(30, 40);

        // Move off tile
        MapPosition current = entity.getPosition();
        entity.moveRandom(state.isBlocked);
        state.isBlocked[current.x][current.y] = true;
        return ActionResult.Performed;
    };
}
