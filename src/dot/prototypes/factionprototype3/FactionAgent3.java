/*
 * Simulates one faction soldier on a tile grid. Each update call first regenerates health, then
 * acts according to its FactionAgentState3: defending damaged home structures, building a fort
 * after ten turns, patrolling the edge of its faction's territory, or fighting the nearest enemy
 * agent or structure in range. All movement goes through pathTowards, moveAttempt and move. These
 * free the old tile and block the new one in the shared WorldState.isBlocked array. Combat, fort
 * building and state counts read and change the shared agents and cities lists, so results depend
 * on the order in which agents are updated.
 */
package dot.prototypes.factionprototype3;

import dot.loading.loaders.worldmap.IHasPosition;
import dot.pathfinding.ValidTilesMapGridFlipped;

import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.pathfinding.AStarPathFinder;
import dalrovel.pathfinding.Path;

import java.util.ArrayList;
import java.util.Comparator;

public class FactionAgent3 implements IHasPosition {
    public int factionId;
    public int x; public int y;
    public int health;
    public boolean isDead;
    boolean isFighting;
    /**
     * Damage bounds start at 4 and 6, and both rise by 2 for each enemy agent this agent kills.
     * Attacking from a tile its own faction leads adds a further 2 to each bound, for that hit
     * only.
     */
    private int maxDamage = 6;
    private int minDamage = 4;

    /**
     * Created on the first update call from that call's worldState.isBlocked.
     */
    private AStarPathFinder pathFinder;
    protected FactionAgentState3 state;
    /**
     * Snapshot of the current destination, copied from getPosition rather than tracking the
     * object. patrol keeps it across calls until it is reached or stops being valid; other
     * branches overwrite it or set it null.
     */
    public MapPosition target;

    /**
     * Counts update calls spent in BuildFort; tryBuildFort resets it to 0 when entering that
     * state.
     */
    private int buildFortTurns;

    public FactionAgent3(int factionId, int x, int y) {
        this.factionId = factionId;
        this.x = x;
        this.y = y;
        this.health = 100;
        this.state = FactionAgentState3.Wander;
    }

    /**
     * Order matters here. Defend and BuildFort return before the general enemy check, so they only
     * react to enemies within 3 and 1 tiles respectively.
     */
    public void update(WorldState worldState, FactionDetails3 details) {
        if (this.pathFinder == null) {
            this.pathFinder = new AStarPathFinder(new ValidTilesMapGridFlipped(worldState.isBlocked), 20, true);
        }

        // Dead agents do nothing further, including no health regeneration.
        if (this.isDead) {
            return;
        }

        if (this.health < 100) {
            this.health++;
        }

        // Only Wander or Patrol agents that pass the roll can be drafted as defenders, and the
        // counts include dead agents of the faction. Example: with 10 agents, round(3.0) = 3, so a
        // faction with 2 defenders gains another. With 1 agent, round(0.3) = 0, so only the
        // defenders < 1 test can trigger.
        if ((this.state == FactionAgentState3.Wander || this.state == FactionAgentState3.Patrol) && Utils.roll(0.05)) {
            long ourGuys = worldState.agents.stream().filter(x -> x.factionId == this.factionId).count();
            long defenders = worldState.agents.stream().filter(x -> x.factionId == this.factionId).filter(x -> x.state == FactionAgentState3.Defend).count();
            if (defenders < 1 || defenders < (int)Math.round(ourGuys * 0.3)) {
                this.state = FactionAgentState3.Defend;
            }
        }

        if (this.state == FactionAgentState3.Defend) {
            // Defenders engage enemies within 3 tiles only while standing on a tile their faction
            // leads; elsewhere they ignore enemies.
            int leading = worldState.factionGrid.grid[this.x][this.y].getLeading();
            if (leading == this.factionId) {
                boolean success = moveToOrAttackNearestEnemy(worldState, 3);
                if (success) {
                    this.state = FactionAgentState3.AttackArmy;
                    return;
                }
            }

            MapPosition myPosition = this.getPosition();
            // Picks the damaged own structure (city or fort) with the lowest health. If none is
            // damaged, the defender moves randomly and stays in Defend.
            FactionStructure3 lowestHp = worldState.cities.stream().filter(x -> x.factionId == this.factionId).filter(x -> x.health < x.maxHealth).sorted(Comparator.comparingInt(x -> x.health)).findFirst().orElse(null);
            if (lowestHp == null) {
                this.target = null;
                this.moveRandom(worldState.isBlocked);
                return;
            }

            this.target = lowestHp.getPosition();
            boolean success = pathTowards(lowestHp, worldState.isBlocked);
            if (!success) {
                moveRandom(worldState.isBlocked);
            }
            return;
        }

        if (this.state == FactionAgentState3.BuildFort) {
            // A builder still fights an enemy within 1 tile, which abandons the build because the
            // state becomes AttackArmy.
            boolean success = moveToOrAttackNearestEnemy(worldState, 1);
            if (success) {
                this.state = FactionAgentState3.AttackArmy;
                return;
            }

            this.buildFortTurns++;
            // The fort is placed on the tenth call that reaches this check since tryBuildFort
            // reset the counter.
            if (this.buildFortTurns < 10) {
                return;
            }

            FactionStructure3 fort = new FactionStructure3(this.factionId, this.x, this.y);
            fort.isFort = true;
            fort.influenceSpread = 0.15f;
            // Clearing and locking the tile makes exertInfluence skip it from now on.
            worldState.factionGrid.grid[this.x][this.y].clear();
            worldState.factionGrid.grid[this.x][this.y].isInfluenceLocked = true;
            worldState.cities.add(fort);
            // Starts the faction-wide cooldown that tryBuildFort checks before any agent may start
            // another fort.
            details.fortTimeout = Utils.randInt(30,40);

            this.state = FactionAgentState3.Wander;
            // The agent steps off before the fort tile is blocked, because move sets the agent's
            // old tile to false and would undo an earlier block. If no step succeeds, the agent
            // stays on the now-blocked fort tile.
            int fortX = this.x;
            int fortY = this.y;
            this.moveRandom(worldState.isBlocked);
            worldState.isBlocked[fortX][fortY] = true;
            return;
        }

        // Wander, Patrol, AttackArmy and AttackCity agents all react to enemy agents up to 5 tiles
        // away before anything else.
        boolean success = moveToOrAttackNearestEnemy(worldState, 5);
        if (success) {
            this.state = FactionAgentState3.AttackArmy;
            return;
        }

        // AttackCity agents are excluded from this roll, so they keep pursuing structures instead
        // of drifting into Patrol.
        if (this.state != FactionAgentState3.AttackCity && Utils.roll(0.1)) {
            this.state = FactionAgentState3.Patrol;
        }

        if (this.state == FactionAgentState3.Patrol) {

            success = patrol(worldState, details);
            if (success) {
                // A successful patrol step occasionally returns the agent to Wander. A failed one
                // keeps it in Patrol but moves it randomly.
                if (Utils.roll(0.02)) {
                    this.state = FactionAgentState3.Wander;
                }
            }
            else {
                this.target = null;
                this.moveRandom(worldState.isBlocked);
            }
            return;
        }

        // Reached by Wander, AttackArmy and AttackCity agents with no enemy agent within 5 tiles.
        success = moveToOrAttackNearestCity(worldState, details);
        if (success) {
            this.state = FactionAgentState3.AttackCity;
            return;
        }

        this.target = null;
        moveRandom(worldState.isBlocked);
    }

    /**
     * Returns true when the agent stepped towards an edge tile this call. Reaching the stored
     * target is the only point where fort building can start, and a fresh edge tile is then picked
     * in the same call. A target is dropped once it stops being an edge tile or becomes blocked.
     */
    private boolean patrol(WorldState worldState, FactionDetails3 details) {
        ArrayList<FactionAgent3> agents = worldState.agents;
        ArrayList<FactionStructure3> cities = worldState.cities;
        FactionGrid3 factionGrid = worldState.factionGrid;
        boolean[][] isBlocked = worldState.isBlocked;

        if (this.target != null) {
            if (this.target.isEqualTo(this.getPosition())) {
                tryBuildFort(worldState, details);
                this.target = null;
            }
            else if (!this.isEdgeTile(factionGrid, this.target.x, this.target.y, isBlocked)) {
                this.target = null;
            }
            else if (isBlocked[this.target.x][this.target.y]) {
                this.target = null;
            }
            else {
                boolean success = this.pathTowards(this.target, isBlocked);
                if (success) {
                    return true;
                }
                this.target = null;
            }
        }

        ArrayList<MapPosition> patrolTiles = this.getEdgeTiles(factionGrid, isBlocked);
        if (patrolTiles.isEmpty()) {
            return false;
        }

        // Candidates may include blocked tiles or the agent's own tile; the next call discards
        // blocked targets.
        this.target = Utils.randomItem(patrolTiles);
        boolean success = this.pathTowards(this.target, isBlocked);
        if (!success) {
            this.target = null;
            return false;
        }
        return true;
    }

    /**
     * Enters BuildFort only if every check passes: the faction's fortTimeout is not positive, it
     * has fewer than fortMax forts, none of its agents is already in BuildFort, and no fort of any
     * faction lies within 2 tiles. Otherwise nothing changes.
     */
    private void tryBuildFort(WorldState worldState, FactionDetails3 details) {
        if (details.fortTimeout > 0) {
            return;
        }

        ArrayList<FactionStructure3> cities = worldState.cities;
        long fortCount = cities.stream().filter(x -> x.factionId == this.factionId).filter(x -> x.isFort).count();
        if (fortCount >= details.fortMax) {
            return;
        }
        ArrayList<FactionAgent3> agents = worldState.agents;
        long fortBuilders = agents.stream().filter(x -> x.factionId == this.factionId).filter(x -> x.state == FactionAgentState3.BuildFort).count();
        if (fortBuilders > 0) {
            return;
        }

        MapPosition me = new MapPosition(this.x, this.y);
        boolean nearbyFort = cities.stream().filter(x -> x.isFort).anyMatch(x -> x.distanceTo(me) <= 2);
        if (nearbyFort) {
            return;
        }

        this.buildFortTurns = 0;
        this.state = FactionAgentState3.BuildFort;
    }



    /**
     * Scans the 17 by 17 square centred on the agent (at most 289 tiles, clipped at the grid
     * border) and keeps each tile isEdgeTile accepts.
     */
    private ArrayList<MapPosition> getEdgeTiles(FactionGrid3 factionGrid, boolean[][] isBlocked) {
        int searchDistance = 8;

        ArrayList<MapPosition> patrolTiles = new ArrayList<>();
        for (int dx = -searchDistance; dx<= searchDistance; dx++) {
            for (int dy = -searchDistance; dy <= searchDistance; dy++) {
                int newX = this.x + dx;
                int newY = this.y + dy;

                if (newX < 0 || newX >= factionGrid.width || newY < 0 || newY >= factionGrid.height) {
                    continue;
                }

                boolean isEdge = isEdgeTile(factionGrid, newX, newY, isBlocked);
                if (!isEdge) {
                    continue;
                }

                patrolTiles.add(new MapPosition(newX, newY));
            }
        }
        return patrolTiles;
    }

    /**
     * A tile is an edge when this faction leads it and at least one unblocked 8-neighbour is led
     * by another faction id of 0 or more; ids of -1 or below count as unowned. Example: an own
     * tile whose only foreign neighbour is blocked gives false.
     */
    private boolean isEdgeTile(FactionGrid3 factionGrid, int x, int y, boolean[][] isBlocked) {
        int myFaction = this.factionId;
        FactionTile3 currentTile = factionGrid.grid[x][y];
        if (currentTile.getLeading() != myFaction) {
            return false;
        }

        // The two arrays pair up index by index to cover all eight neighbours, skipping the
        // centre.
        int[] dx = new int[]{-1, -1, -1, 0, 0, 1, 1, 1};
        int[] dy = new int[]{-1, 0, 1, -1, 1, -1, 0, 1};

        for (int i = 0; i < 8; i++) {
            int newX = x + dx[i];
            int newY = y + dy[i];

            if (newX < 0 || newX >= factionGrid.width || newY < 0 || newY >= factionGrid.height) {
                continue;
            }

            if (isBlocked[newX][newY]) {
                continue;
            }

            FactionTile3 adjacentTile = factionGrid.grid[newX][newY];
            int leading = adjacentTile.getLeading();
            if (leading == myFaction) {
                continue;
            }

            if (leading <= -1) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * Chooses the nearest structure within 5 tiles that is neither this faction's own nor
     * isTargetImmune; ties keep the earlier one in the list. Neutral structures with factionId -1
     * still qualify. Returns false only when nothing qualifies; otherwise it attacks at distance 1
     * or less, or steps towards the structure.
     */
    private boolean moveToOrAttackNearestCity(WorldState worldState, FactionDetails3 details) {
        ArrayList<FactionAgent3> agents = worldState.agents;
        ArrayList<FactionStructure3> cities = worldState.cities;
        FactionGrid3 factionGrid = worldState.factionGrid;
        int attackInterestRange = 5;

        FactionStructure3 selected = null;
        int bestDistance = Integer.MAX_VALUE;
        for (FactionStructure3 city : cities) {
            if (city.factionId == this.factionId) {
                continue;
            }
            if (city.isTargetImmune) {
                continue;
            }
            int distance = city.distanceTo(this);
            if (distance > attackInterestRange) {
                continue;
            }
            if (distance < bestDistance) {
                selected = city;
                bestDistance = distance;
            }
        }

        if (selected == null) {
            return false;
        }

        this.target = selected.getPosition();
        if (bestDistance <= 1) {
            int calcMinDamage = this.minDamage;
            int calcMaxDamage = this.maxDamage;
            // Example: base bounds 4 and 6 become 6 and 8 on a tile this faction leads.
            if (factionGrid.grid[this.x][this.y].getLeading() == this.factionId) {
                calcMinDamage += 2;
                calcMaxDamage += 2;
            }
            selected.health -= Utils.randInt(calcMinDamage, calcMaxDamage);
            selected.isFighting = true;
            this.isFighting = true;
            // Only a drop below zero neutralises the structure by setting its faction to -1. A hit
            // landing exactly on 0 leaves it owned.
            if (selected.health < 0) {
                selected.health = 0;
                selected.factionId = -1;
            }
            return true;
        }

        return pathTowards(selected, worldState.isBlocked);
    }


    /**
     * Takes at most one step towards selected. Returns false only for null. Standing on the
     * target, a missing path and a failed step all still return true, and the last two make a
     * random move.
     */
    private boolean pathTowards(IHasPosition selected, boolean[][] isBlocked) {
        if (selected == null) {
            return false;
        }

        MapPosition position = selected.getPosition();
        if (position.isEqualTo(this.x, this.y)) {
            return true;
        }

        // The destination is usually occupied by the target itself, so it is unblocked just for
        // the search to let A* end there, then restored.
        boolean wasBlocked = isBlocked[position.x][position.y];
        if (wasBlocked) {
            isBlocked[position.x][position.y] = false;
        }

        Path path = pathFinder.findPath(null, this.x, this.y, position.x, position.y);

        if (wasBlocked) {
            isBlocked[position.x][position.y] = true;
        }

        if (path == null) {
            moveRandom(isBlocked);
            return true;
        }

        else {
            // Step index 1 is taken as the next tile to enter. If moveAttempt and its axis
            // fallbacks all fail, a random move is tried.
            Path.Step firstStep = path.getStep(1);
            int x = firstStep.getX(); int y = firstStep.getY();
            boolean didMove = moveAttempt(x, y, isBlocked);
            if (!didMove) {
                moveRandom(isBlocked);
            }
            return true;
        }
    }

    /**
     * Chebyshev distance, where diagonal steps count as 1: (2,3) to (5,1) gives max(3,2) = 3.
     */
    public int distanceTo(FactionAgent3 agent) {
        return Math.max(Math.abs(this.x - agent.x), Math.abs(this.y - agent.y));
    }

    /**
     * Same selection as moveToOrAttackNearestCity, but over living agents of other factions. A
     * kill marks the victim dead, heals this agent by 25 up to 100 and permanently raises both its
     * damage bounds by 2.
     */
    private boolean moveToOrAttackNearestEnemy(WorldState worldState, int attackInterestRange) {
        ArrayList<FactionAgent3> agents = worldState.agents;
        FactionGrid3 factionGrid = worldState.factionGrid;

        FactionAgent3 selected = null;
        int bestDistance = Integer.MAX_VALUE;
        for (FactionAgent3 agent : agents) {
            if (agent.factionId == this.factionId) {
                continue;
            }
            if (agent.isDead) {
                continue;
            }
            int distance = agent.distanceTo(this);
            if (distance > attackInterestRange) {
                continue;
            }
            if (distance < bestDistance) {
                selected = agent;
                bestDistance = distance;
            }
        }

        if (selected == null) {
            return false;
        }

        this.target = selected.getPosition();
        if (bestDistance <= 1) {
            int calcMinDamage = this.minDamage;
            int calcMaxDamage = this.maxDamage;
            if (factionGrid.grid[this.x][this.y].getLeading() == this.factionId) {
                calcMinDamage += 2;
                calcMaxDamage += 2;
            }
            selected.health -= Utils.randInt(calcMinDamage, calcMaxDamage);
            selected.isFighting = true;
            this.isFighting = true;
            if (selected.health < 0) {
                selected.health = 0;
                selected.isDead = true;
                this.health += 25;
                if (this.health > 100) {
                    this.health = 100;
                }
                this.maxDamage += 2;
                this.minDamage += 2;
            }
            return true;
        }

        return pathTowards(selected, worldState.isBlocked);
    }

    /**
     * With size 0, only the agent's own tile receives the 10 influence.
     */
    private void updateInfluence(FactionGrid3 factionGrid) {
        factionGrid.exertInfluence(this.factionId, this.x, this.y, 0, 10);
    }

    /**
     * Returns true at once when the agent's tile is not led by its faction. Otherwise it collects
     * the tiles within 5 tiles that are led by another faction and share the smallest Chebyshev
     * distance, picks one and steps towards it. Returns false if no such tile exists. Only -1 is
     * skipped as unowned here.
     */
    public boolean moveToNearestEnemyTerritory(FactionGrid3 factionGrid, boolean[][] isBlocked) {
        FactionTile3 myTile = factionGrid.grid[this.x][this.y];
        if (myTile.getLeading() != this.factionId) {
            return true;
        }

        int maxDistance = 5;
        float minDistance = Float.MAX_VALUE;
        ArrayList<MapPosition> validTiles = new ArrayList<>();
        for (int dx = -maxDistance; dx <= maxDistance; dx++) {
            for (int dy = -maxDistance; dy <= maxDistance; dy++) {
                int newX = this.x + dx;
                int newY = this.y + dy;
                if (newX < 0 || newX >= factionGrid.width || newY < 0 || newY >= factionGrid.height) {
                    continue;
                }

                FactionTile3 tile = factionGrid.grid[newX][newY];
                if (tile.getLeading() == this.factionId || tile.getLeading() == -1) {
                    continue;
                }

                float distance = Math.max(Math.abs(dx), Math.abs(dy));
                if (distance == minDistance) {
                    validTiles.add(new MapPosition(newX, newY));
                }
                if (distance < minDistance) {
                    validTiles.clear();
                    validTiles.add(new MapPosition(newX, newY));
                    minDistance = distance;
                }
            }
        }

        if (validTiles.isEmpty()) {
            return false;
        }

        MapPosition selected = Utils.randomItem(validTiles);
        if (selected.x == this.x && selected.y == this.y) {
            return true; // should never happen
        }

        return this.pathTowards(selected, isBlocked);
    }

    /**
     * A roll below 0.05 moves one column towards the map's middle, and a roll below 0.10 moves one
     * row towards it; otherwise the agent tries a random offset on both axes. Example: with 100
     * columns midX is 50.0, so an agent at x 49 tries x 50. A zero offset targets the agent's own
     * tile, which move refuses while that tile is blocked.
     */
    private void moveRandom(boolean[][] isBlocked) {
        double roll = Utils.randDouble();
        if (roll < 0.05) {
            double midX = isBlocked.length/2.0;
            if (this.x < midX) {
                moveAttempt(this.x + 1, this.y + Utils.randInt(-1, 1), isBlocked);
            }
            else {
                moveAttempt(this.x - 1, this.y + Utils.randInt(-1, 1), isBlocked);
            }
            return;
        }
        if (roll < 0.10) {
            double midY = isBlocked[0].length/2.0;
            if (this.y < midY) {
                moveAttempt(this.x + Utils.randInt(-1,1), this.y + 1, isBlocked);
            }
            else {
                moveAttempt(this.x + Utils.randInt(-1,1), this.y - 1, isBlocked);
            }

            return;
        }

        int xDirection = Utils.randInt(-1, 1);
        int yDirection = Utils.randInt(-1, 1);

        moveAttempt(this.x + xDirection, this.y + yDirection, isBlocked);
    }


    /**
     * dx and dy are absolute target coordinates, not offsets. If the diagonal is refused, it tries
     * changing only y, then only x. Example: from (5,5) aiming at a blocked (6,6), it tries (5,6),
     * then (6,5).
     */
    private boolean moveAttempt(int dx, int dy, boolean[][] isBlocked) {
        if (this.move(dx, dy, isBlocked)) {
            return true;
        }

        if (dy != this.y) {
            if (this.move(this.x, dy, isBlocked)) {
                return true;
            }
        }

        if (dx != this.x) {
            if (this.move(dx, this.y, isBlocked)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Bounds come from isBlocked, with x first. On success it frees the old tile and blocks the
     * new one, which keeps agents from sharing a tile.
     */
    private boolean move(int dx, int dy, boolean[][] isBlocked) {
        if (dx < 0 || dx >= isBlocked.length) {
            return false;
        }

        if (dy < 0 || dy >= isBlocked[0].length) {
            return false;
        }

        if (isBlocked[dx][dy]) {
            return false;
        }

        isBlocked[this.x][this.y] = false;
        this.x = dx;
        this.y = dy;
        isBlocked[this.x][this.y] = true;
        return true;
    }

    @Override
    public MapPosition getPosition() {
        return new MapPosition(this.x, this.y);
    }
}
