/*
 * Predicates over an agent and the WorldState that a rule set uses to decide transitions between
 * AgentState values. Most read fields that Actions writes: seenEnemy, seenCity, target,
 * buildFortTurns, and per-faction timeouts in state.factionDetails. DefendersNeeded and
 * CanBuildFort count over state.agents, so their answers depend on other agents' current states.
 * EnemyNearby, CityNearby and TurnsPassed are factories that capture a threshold in the returned
 * lambda.
 */
package dot.prototypes.factionprototype4;

import dot.behavior.rules2.EntityCondition;

import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class Conditions
{
    /**
     * True when the faction has no defender, or fewer than round(0.3 × faction size). The faction
     * size counts this agent. With 10 agents the bar is 3, so 2 defenders returns true. A lone
     * agent gives round(0.3) = 0, so only the first check can fire.
     */
    public static EntityCondition<FactionAgent4, WorldState, AgentState> DefendersNeeded = (entity, state) ->
    {
        long defenders = state.agents.stream()
                .filter(x -> x.factionId == entity.factionId)
                .filter(x -> x.ruleSet.getCurrentState() == AgentState.Defend)
                .count()
                ;
        if (defenders < 1)
        {
            return true;
        }

        long ourGuys = state.agents.stream()
                .filter(x -> x.factionId == entity.factionId)
                .count()
                ;
        if (defenders < (int)Math.round(ourGuys * 0.3))
        {
            return true;
        }
        return false;
    };

    public static EntityCondition<FactionAgent4, WorldState, AgentState> InsideFriendlyTerritory = (entity, state) ->
            entity.factionId == state.factionGrid.grid[entity.x][entity.y].getLeading();

    /**
     * Becomes true on the sixth AddFortEffort after a reset.
     */
    public static EntityCondition<FactionAgent4, WorldState, AgentState> AddedEnoughFortEffort = (entity, state) -> entity.buildFortTurns > 5;

    public static EntityCondition<FactionAgent4, WorldState, AgentState> SeeEnemy = (entity, state) -> entity.seenEnemy != null;
    public static EntityCondition<FactionAgent4, WorldState, AgentState> SeeCity = (entity, state) -> entity.seenCity != null;

    /**
     * All of the following must hold: the target is within distance 2, the faction's fortTimeout
     * has expired, the faction has fewer than fortMax forts, no faction agent is currently in
     * BuildFort, and no fort of any faction lies within distance 2.
     */
    public static EntityCondition<FactionAgent4, WorldState, AgentState> CanBuildFort = (entity, state) ->
    {
        if (entity.target == null)
        {
            return false;
        }

        MapPosition me = new MapPosition(entity.x, entity.y);
        if (entity.target.lineDistanceTo(me) > 2)
        {
            return false;
        }
        FactionDetails4 details = state.factionDetails[entity.factionId];
        if (details.fortTimeout > 0)
        {
            return false;
        }

        ArrayList<FactionStructure4> cities = state.cities;
        long fortCount = cities.stream()
                .filter(x -> x.factionId == entity.factionId)
                .filter(x -> x.isFort)
                .count();
        if (fortCount >= details.fortMax)
        {
            return false;
        }

        ArrayList<FactionAgent4> agents = state.agents;
        long fortBuilders = agents.stream()
                .filter(x -> x.factionId == entity.factionId)
                .filter(x -> x.ruleSet.getCurrentState() == AgentState.BuildFort)
                .count();
        // This counts every agent of the faction in BuildFort, including this one, so once this
        // agent enters that state the check fails.
        if (fortBuilders > 0)
        {
            return false;
        }

        boolean nearbyFort = cities.stream()
                .filter(x -> x.isFort)
                .anyMatch(x -> x.distanceTo(me) <= 2)
                ;
        if (nearbyFort)
        {
            return false;
        }

        return true;
    };

    public static EntityCondition<FactionAgent4, WorldState, AgentState> HasTarget = (entity, state) -> entity.target != null;

    /**
     * True while the faction's cityAttackTimeout is above 0, which ResetCityAttackTimeout sets.
     */
    public static EntityCondition<FactionAgent4, WorldState, AgentState> CityAttackOnTimeout = (entity, state) ->
    {
        if (state.factionDetails[entity.factionId].cityAttackTimeout > 0)
        {
            return true;
        }

        return false;
    };

    public static EntityCondition<FactionAgent4, WorldState, AgentState> CityIsAttackable = (entity, state) ->
    {
        FactionStructure4 seenCity = entity.seenCity;
        if (entity.seenCity == null) { return false; }

        // Forts are always attackable. Other cities become attackable only after
        // MarkCityAttackable.
        if (seenCity.isFort) { return true; }
        return seenCity.isAttackable;
    };

    /**
     * The distance is inclusive, so a checkDistance of 1 accepts an adjacent enemy.
     */
    public static EntityCondition<FactionAgent4, WorldState, AgentState> EnemyNearby(int checkDistance)
    {
        return (entity, state) ->
        {
            if (entity.seenEnemy == null) { return false; }
            MapPosition enemyPosition = entity.seenEnemy.getPosition();
            MapPosition myPosition = entity.getPosition();
            if (enemyPosition.lineDistanceTo(myPosition) <= checkDistance)
            {
                return true;
            }

            return false;
        };
    }

    /**
     * This applies to any seen city, of any faction, and the bound is inclusive.
     */
    public static EntityCondition<FactionAgent4, WorldState, AgentState> CityNearby(int checkDistance)
    {
        return (entity, state) ->
        {
            if (entity.seenCity == null) { return false; }
            MapPosition enemyPosition = entity.seenCity.getPosition();
            MapPosition myPosition = entity.getPosition();
            if (enemyPosition.lineDistanceTo(myPosition) <= checkDistance)
            {
                return true;
            }

            return false;
        };
    }

    /**
     * This reads the world-wide turn counter, so the answer is the same for every agent.
     */
    public static EntityCondition<FactionAgent4, WorldState, AgentState> TurnsPassed(int turnsPassed)
    {
        return (entity, state) ->
        {
            if (state.turnsPassed >= turnsPassed)
            {
                return true;
            }

            return false;
        };
    }



}
