/*
 * Chase variant that spreads a group of same-type monsters around the player. It falls back to
 * plain Chase when the target is not the player or too few allies are near. Otherwise the ally
 * closest to the player goes straight at it. The remaining allies are matched one at a time to up
 * to four spots north, south, west and east of the player. The owner moves only when it is the
 * closest unassigned ally to a walkable spot.
 */
package modules.core.behaviors.actions;

import dot.GameContextService;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.engine.component.Entity;
import dot.mapgen3.MapUtil;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import modules.core.behaviors.Actions;

public class ChaseSurroundAction implements SimpleAction
{
    private static final long serialVersionUID = 2387154458286290556L;

    /**
     * Not counting ourselves.
     */
    public int requiredNearbyAllies = 3;

    @Override
    public ActionResult execute(Entity owner, GameContextService gameContext)
    {
        TileMap tileMap = gameContext.activeMap;
        Entity closestEnemy = owner.lineOfSightComponent.getClosestVisibleEnemy(gameContext);
        if(closestEnemy == null) { return ActionResult.NotPerformed; }

        if(!closestEnemy.isPlayer())
        {
            return Actions.Chase.execute(owner, gameContext);
        }

        MapPosition myPosition = owner.getMapPosition();
        MapPosition enemyPosition = closestEnemy.getMapPosition();

        String myMonsterType = owner.monsterComponent.monster.key;

        // Collects at most 10 monsters sharing the owner's monster key within range 12 of the
        // owner's position.
        List<Entity> nearbyAllies = gameContext.mapRegionService.getNearbyEntities(myPosition, 12)
                .stream().filter((e) -> e.monsterComponent != null)
                .filter((e) -> e.monsterComponent.monster.key.equals(myMonsterType))
                .limit(10)
                .collect(Collectors.toList());

        if(requiredNearbyAllies <= 0)
        {
            requiredNearbyAllies = 3;
        }

        // if not enough allies around, just chase
        if(nearbyAllies.size() <= requiredNearbyAllies)
        {
            return Actions.Chase.execute(owner, gameContext);
        }

        // if we are the closest ally, move straight to the player
        Entity closestAlly = MapUtil.getClosest(nearbyAllies, enemyPosition);
        if(closestAlly == owner)
        {
            return moveTo(gameContext, owner, closestEnemy, enemyPosition);
        }


        // The ally closest to the player is reserved for the direct approach, so it is left out of
        // spot assignment.
        nearbyAllies.remove(closestAlly);

        List<MapPosition> swarmSpots = new ArrayList<>();

        // Sideways jitter is drawn from -randomPower..randomPower, so at 0 every spot lies on the
        // player's own row or column.
        int randomPower = 0;

        int offset = 6;
        int finalOffset = offset;
        int randomAddOffset = Utils.randInt(-randomPower, randomPower);
        MapPosition north = enemyPosition.shift(randomAddOffset, -finalOffset);
        // Starting 6 tiles out, while the spot is blocked the loop recomputes it and then steps
        // one tile closer, trying offsets 6, 6, 5, 4 and 3. The last spot is kept even if it is
        // still blocked.
        while(tileMap.isBlocked(north.x, north.y) && finalOffset > 2)
        {
            north = enemyPosition.shift(randomAddOffset, -finalOffset);
            finalOffset--;
        }
        swarmSpots.add(north);


        finalOffset = offset;
        randomAddOffset = Utils.randInt(-randomPower, randomPower);
        MapPosition south = enemyPosition.shift(randomAddOffset, finalOffset);
        while(tileMap.isBlocked(south.x, south.y) && finalOffset > 2)
        {
            south = enemyPosition.shift(randomAddOffset, finalOffset);
            finalOffset--;
        }
        swarmSpots.add(south);


        finalOffset = offset;
        randomAddOffset = Utils.randInt(-randomPower, randomPower);
        MapPosition west = enemyPosition.shift(-finalOffset, randomAddOffset);
        while(tileMap.isBlocked(west.x, west.y) && finalOffset > 2)
        {
            west = enemyPosition.shift(-finalOffset, randomAddOffset);
            finalOffset--;
        }
        swarmSpots.add(west);


        finalOffset = offset;
        randomAddOffset = Utils.randInt(-randomPower, randomPower);
        MapPosition east = enemyPosition.shift(finalOffset, randomAddOffset);
        while(tileMap.isBlocked(east.x, east.y) && finalOffset > 2)
        {
            east = enemyPosition.shift(finalOffset, randomAddOffset);
            finalOffset--;
        }
        swarmSpots.add(east);

        for(MapPosition swarmSpot : swarmSpots)
        {
            // Spots left blocked by the searches are skipped here without using up an ally.
            if(!tileMap.isWalkable(swarmSpot.x, swarmSpot.y)) { continue; }
            // Each walkable spot goes to the closest remaining ally; when that is not the owner,
            // the ally is removed so later spots choose only among the rest.
            closestAlly = MapUtil.getClosest(nearbyAllies, swarmSpot);
            if(closestAlly == owner)
            {
                return moveTo(gameContext, owner, closestEnemy, swarmSpot);
            }
            nearbyAllies.remove(closestAlly);
        }

        // fallback just chase
        return Actions.Chase.execute(owner, gameContext);
    }


    /**
     * Paths toward the target through the surround pathing with a limit of 30. On failure it backs
     * up randomly, and for a player target the result comes from moveWaitCheck.
     */
    private ActionResult moveTo(GameContextService gameContext, Entity owner, Entity closestEnemy, MapPosition targetPosition)
    {
        boolean success = gameContext.movementService.tryFollowPathSurround(gameContext.activeMap, owner, targetPosition, 30);
        if(!success)
        {
            return Actions.BackUpRandom.execute(owner, gameContext);
        }

        if(closestEnemy.isPlayer())
        {
            return Actions.moveWaitCheck(gameContext, owner);
        }

        return ActionResult.Performed;
    }
}
