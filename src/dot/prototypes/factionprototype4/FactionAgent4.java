/*
 * Simulates one faction army unit on a tile grid. Each update heals it by one point, finds the
 * nearest enemy agent and enemy city within five tiles, and then runs a rule set that moves it
 * between Wander, Patrol, Defend, Invade, BuildFort, AttackArmy and AttackCity and performs the
 * matching actions. The rule set is built once in the constructor from the faction's chances.
 * Movement writes the agent's tile into the blocked grid it is given, so that grid also serves as
 * an occupancy map. One static path finder, built on the first update of any agent, serves all
 * agents.
 */
package dot.prototypes.factionprototype4;

import dot.behavior.rules2.GenericRuleSet;
import dot.behavior.rules2.TurnCost;
import dot.loading.loaders.worldmap.IHasPosition;
import dot.pathfinding.ValidTilesMapGridFlipped;

import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.pathfinding.AStarPathFinder;

import java.util.ArrayList;

/**
 * Faction agent whose actions are determined by a rule set.
 */

public class FactionAgent4 implements IHasPosition {
    public int factionId;

    /**
     * Grid coordinates used as isBlocked[x][y]; all distances between agents and cities use the
     * Chebyshev measure.
     */
    public int x;
    public int y;

    /**
     * Starts at 100 and regains one point per living update, stopping at 100.
     */
    public int health;
    public int maxHealth;

    /**
     * Dead agents skip their whole update after path finder setup, and the vision scans of other
     * agents ignore them.
     */
    public boolean isDead;

    boolean isFighting;

    int maxDamage = 6;
    protected int minDamage = 4;

    /**
     * Static, so every agent shares one instance, created during the first update call of any
     * agent.
     */
    public static AStarPathFinder pathFinder;
    public MapPosition target;

    protected int buildFortTurns;

    /**
     * Built by createBehavior and run once per update with this agent and the world state.
     */
    GenericRuleSet<FactionAgent4, WorldState,AgentState> ruleSet;

    /**
     * Nearest enemy agent and city found by the vision scans at the start of each living update;
     * null when none lies within view range.
     */
    FactionAgent4 seenEnemy;
    FactionStructure4 seenCity;

    /**
     * Health is set before the rules are built, and the faction's chances decide which optional
     * rules exist.
     */
    public FactionAgent4(FactionDetails4 details, int factionId, int x, int y)
    {
        this.factionId = factionId;

        this.x = x;
        this.y = y;

        health = 100;

        createBehavior(details);
    }



    /**
     * Registers rules per state, with each state's rules that have conditions placed before its
     * unconditional fallback. Rules for the three rolled chances are added only when that chance
     * is above zero.
     */
    private void createBehavior(FactionDetails4 details)
    {
        ruleSet = new GenericRuleSet<>();
        // Every rule that ends a turn charges the same flat cost of 100, whatever the entity or
        // service.
        TurnCost<FactionAgent4, WorldState,AgentState> DEFAULTCOST = (entity, service) -> 100;

        //If defend roll and defenders low -> Defend
        if(details.defendChance > 0)
            ruleSet.whenInState(AgentState.Wander, AgentState.Patrol).andRollSuccess(details.defendChance).and(Conditions.DefendersNeeded).thenSetState(AgentState.Defend);
        //If invade roll -> Invade
        if(details.invadeChance > 0)
            ruleSet.whenInState(AgentState.Wander, AgentState.Patrol).andRollSuccess(details.invadeChance).thenSetState(AgentState.Invade);
        //If patrol roll -> Patrol
        if(details.patrolChance > 0)
            ruleSet.whenInState(AgentState.Wander).andRollSuccess(details.patrolChance).thenSetState(AgentState.Patrol);
        // A defender has a fixed 1% chance per evaluation to switch to Patrol, whatever the
        // faction's settings.
        ruleSet.whenInState(AgentState.Defend).andRollSuccess(0.01).thenSetState(AgentState.Patrol);

        //Defend
        ruleSet.addEntryAction(AgentState.Defend, Actions.ClearTileTarget);
        // Defenders engage only enemies within 3 tiles, and only while inside friendly territory.
        ruleSet.whenInState(AgentState.Defend).and(Conditions.EnemyNearby(3)).and(Conditions.InsideFriendlyTerritory).thenSetState(AgentState.AttackArmy);
        ruleSet.whenInState(AgentState.Defend).thenPerformAction(Actions.UpdateDefenseTarget);
        ruleSet.whenInState(AgentState.Defend).and(Conditions.HasTarget).thenPerformAction(Actions.MoveToTarget).thenEndTurn(DEFAULTCOST);
        // Fallback for a defender with no target: it becomes a wanderer.
        ruleSet.whenInState(AgentState.Defend).thenSetState(AgentState.Wander);

        //Build fort
        ruleSet.addEntryAction(AgentState.BuildFort, Actions.ClearBuildProgress);
        ruleSet.addEntryAction(AgentState.BuildFort, Actions.ClearTileTarget);
        // Building stops if an enemy is adjacent, at Chebyshev distance 1.
        ruleSet.whenInState(AgentState.BuildFort).and(Conditions.EnemyNearby(1)).thenSetState(AgentState.AttackArmy);
        // Once enough effort has been added, the fort is placed and the agent goes back to
        // patrolling.
        ruleSet.whenInState(AgentState.BuildFort).and(Conditions.AddedEnoughFortEffort).
                thenPerformAction(Actions.PlaceFort).thenSetState(AgentState.Patrol).thenEndTurn(DEFAULTCOST);
        ruleSet.whenInState(AgentState.BuildFort).thenPerformAction(Actions.AddFortEffort).thenEndTurn(DEFAULTCOST);


        //Attack army
        ruleSet.addEntryAction(AgentState.AttackArmy, Actions.ClearTileTarget);
        // From the roaming states, any enemy within the five-tile view range starts a fight.
        ruleSet.whenInState(AgentState.Wander, AgentState.Patrol, AgentState.Invade).and(Conditions.SeeEnemy).thenSetState(AgentState.AttackArmy);
        // City attackers break off only for enemies within 3 tiles, not for every enemy in view.
        ruleSet.whenInState(AgentState.AttackCity).and(Conditions.SeeEnemy).and(Conditions.EnemyNearby(3)).thenSetState(AgentState.AttackArmy);
        ruleSet.whenInState(AgentState.Wander, AgentState.Patrol, AgentState.Invade).and(Conditions.SeeCity).and(Conditions.CityIsAttackable).thenSetState(AgentState.AttackCity);
        // A city that is not yet attackable and not on timeout is marked attackable and gets its
        // timeout reset before the attack begins.
        ruleSet.whenInState(AgentState.Wander, AgentState.Patrol, AgentState.Invade).and(Conditions.SeeCity).andNot(Conditions.CityAttackOnTimeout).andNot(Conditions.CityIsAttackable).
                thenPerformAction(Actions.MarkCityAttackable).thenPerformAction(Actions.ResetCityAttackTimeout).thenSetState(AgentState.AttackCity);

        // seenEnemy is null here, because the enemy died or moved beyond five tiles.
        ruleSet.whenInState(AgentState.AttackArmy).andNot(Conditions.SeeEnemy).thenSetState(AgentState.Wander);
        ruleSet.whenInState(AgentState.AttackArmy).and(Conditions.EnemyNearby(1)).
                thenPerformAction(Actions.AttackEnemy).thenEndTurn(DEFAULTCOST);
        ruleSet.whenInState(AgentState.AttackArmy).thenPerformAction(Actions.MoveToEnemy).thenEndTurn(DEFAULTCOST);

        //Attack city
        ruleSet.addEntryAction(AgentState.AttackCity, Actions.ClearTileTarget);
        // The attack is dropped when the city stops being attackable or drops out of view.
        ruleSet.whenInState(AgentState.AttackCity).andNot(Conditions.CityIsAttackable).thenSetState(AgentState.Wander);
        ruleSet.whenInState(AgentState.AttackCity).andNot(Conditions.SeeCity).thenSetState(AgentState.Wander);
        ruleSet.whenInState(AgentState.AttackCity).and(Conditions.CityNearby(1)).
                thenPerformAction(Actions.AttackCity).thenEndTurn(DEFAULTCOST);
        ruleSet.whenInState(AgentState.AttackCity).thenPerformAction(Actions.MoveToCity).thenEndTurn(DEFAULTCOST);

        //Invade
        ruleSet.addEntryAction(AgentState.Invade, Actions.ClearTileTarget);
        ruleSet.whenInState(AgentState.Invade).thenPerformAction(Actions.UpdateInvadeTarget);
        ruleSet.whenInState(AgentState.Invade).and(Conditions.HasTarget).thenPerformAction(Actions.MoveToTarget).thenEndTurn(DEFAULTCOST);
        // Invade with no target falls back to Wander and still ends the turn.
        ruleSet.whenInState(AgentState.Invade).andNot(Conditions.HasTarget).thenSetState(AgentState.Wander).thenEndTurn(DEFAULTCOST);

        //Patrol
        ruleSet.addEntryAction(AgentState.Patrol, Actions.ClearTileTarget);
        // Patrol turns into fort building whenever CanBuildFort holds, before a patrol target is
        // sought.
        ruleSet.whenInState(AgentState.Patrol).and(Conditions.CanBuildFort).thenSetState(AgentState.BuildFort);
        ruleSet.whenInState(AgentState.Patrol).thenPerformAction(Actions.UpdatePatrolTarget);
        ruleSet.whenInState(AgentState.Patrol).and(Conditions.HasTarget).thenPerformAction(Actions.MoveToTarget).thenEndTurn(DEFAULTCOST);
        ruleSet.whenInState(AgentState.Patrol).andNot(Conditions.HasTarget).thenSetState(AgentState.Wander).thenEndTurn(DEFAULTCOST);

        //Wander
        ruleSet.addEntryAction(AgentState.Wander, Actions.ClearTileTarget);
        ruleSet.whenInState(AgentState.Wander).thenPerformAction(Actions.UpdateWanderTarget);
        // Wander has no conditions, so a wandering agent always moves and ends its turn.
        ruleSet.whenInState(AgentState.Wander).thenPerformAction(Actions.MoveToTarget).thenEndTurn(DEFAULTCOST);
        // Every agent starts in Wander.
        ruleSet.setState(AgentState.Wander);
    }

    /**
     * The path finder is created before the death check, so even a dead agent's first update
     * builds it. Vision runs before the rules so that their conditions see this turn's seenEnemy
     * and seenCity.
     */
    public void update(WorldState worldState)
    {
        if(pathFinder == null) {
            pathFinder = new AStarPathFinder(new ValidTilesMapGridFlipped(worldState.isBlocked), 30, true);
        }

        if (isDead) {
            return;
        }

        if (health < 100) {
            health++;
        }

        refreshEnemyAgentVision(worldState, 5);
        refreshEnemyCityVision(worldState, 5);

        ruleSet.execute(this, worldState);
    }

    /**
     * Linear scan over all cities, keeping the closest one that belongs to another faction, has
     * health above zero and is not target-immune. Because the comparison is strict, a tie keeps
     * the earlier city in the list. For example, two cities at distance 4 keep the first, and a
     * city at distance 6 is outside view range 5.
     */
    private void refreshEnemyCityVision(WorldState worldState, int viewDistance) {
        ArrayList<FactionStructure4> cities = worldState.cities;
        FactionStructure4 selected = null;
        int bestDistance = Integer.MAX_VALUE;
        for (FactionStructure4 city : cities) {
            if (city.factionId == factionId ||
                city.health <= 0 ||
                city.isTargetImmune)
                continue;

            int distance = city.distanceTo(this);
            if (distance > viewDistance ||
                ! (distance < bestDistance))
                continue;

            selected = city;
            bestDistance = distance;
        }

        if (selected == null) {
                seenCity = null;
                return;
        }

        seenCity = selected;
    }

    /**
     * Same nearest-first scan over agents. It skips own-faction and dead agents, which also
     * excludes this agent itself.
     */
    private void refreshEnemyAgentVision(WorldState worldState, int viewDistance) {
        ArrayList<FactionAgent4> agents = worldState.agents;
        FactionAgent4 selected = null;
        int bestDistance = Integer.MAX_VALUE;
        for (FactionAgent4 agent : agents) {
            if (agent.factionId == factionId ||
                agent.isDead)
                continue;

            int distance = agent.distanceTo(this);
            if (distance > viewDistance ||
                    ! (distance < bestDistance))
                continue;

            selected = agent;
            bestDistance = distance;
        }

        if (selected == null) {
            seenEnemy = null;
            return;
        }

        seenEnemy = selected;
    }

    /**
     * Chebyshev distance, so a diagonal step counts as 1. For example, (2,3) to (5,4) gives
     * max(3,1) = 3.
     */
    public int distanceTo(FactionAgent4 agent) {
        return Math.max(Math.abs(this.x - agent.x), Math.abs(this.y - agent.y));
    }

    /**
     * Rolls below 0.05 step one column toward the horizontal middle, rolls from 0.05 to below 0.10
     * step one row toward the vertical middle, and other rolls take a random step.
     * isBlocked.length is the x extent and isBlocked[0].length the y extent. For example, width 40
     * gives midX 20.0, so x = 10 moves to 11.
     */
    public void moveRandom(boolean[][] isBlocked) {
        double roll = Utils.randDouble();

        if (roll < 0.05) {
            //left/right border
            double midX = isBlocked.length / 2.0;
            if (x < midX)
                moveAttempt(x + 1, y + Utils.randInt(-1,1), isBlocked);
            else
                moveAttempt(x - 1, y + Utils.randInt(-1,1), isBlocked);
            return;
        }
        else if (roll < 0.10) {
            //top/bottom border
            double midY = isBlocked[0].length / 2.0;
            if (y < midY)
                moveAttempt(x + Utils.randInt(-1,1), y + 1, isBlocked);
            else
                moveAttempt(x + Utils.randInt(-1,1), y - 1, isBlocked);
            return;
        }

        int xDirection = Utils.randInt(-1, 1);
        int yDirection = Utils.randInt(-1, 1);

        moveAttempt(x + xDirection, y + yDirection, isBlocked);
    }

    //Try moving, if can't move to the point, then it tries to move x, or y, otherwise fails
    public boolean moveAttempt(int dx, int dy, boolean[][] isBlocked) {
        if (move(dx, dy, isBlocked))
            return true;

        // When y is unchanged, this try would be the agent's own tile, so it is skipped.
        if (dy != y) {
            if (move(x, dy, isBlocked)) {
                return true;
            }
        }

        // When x is unchanged, the x-only try would be the agent's own tile, so it fails at once.
        if (dx == x)
            return false;

        return move(dx, y, isBlocked);
    }
    //Returns true if the location is moveable without being blocked
    private boolean move(int dx, int dy, boolean[][] isBlocked) {
        if (dx < 0 || dx >= isBlocked.length)
            return false;

        if (dy < 0 || dy >= isBlocked[0].length)
            return false;

        if (isBlocked[dx][dy])
            return false;

        // Frees the tile being left before claiming the new one, so the agent blocks only its
        // current tile.
        isBlocked[x][y] = false;

        x = dx;
        y = dy;


        isBlocked[x][y] = true;

        return true;
    }

    @Override
    public MapPosition getPosition() {
        return new MapPosition(x,y);
    }
}
