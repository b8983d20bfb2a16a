/*
 * Holds a faction structure's position and flags; each update pushes influence into the grid at
 * its own tile with strength 1 and its spread.
 */
package dot.factions;

import dot.loading.loaders.worldmap.IHasPosition;

import dalrovel.map.MapPosition;

public class FactionStructure implements IHasPosition {
    public float influenceSpread;
    public int factionId;
    public int x;
    public int y;
    public boolean isFighting;
    public boolean isTargetImmune;
    public boolean isFort;
    public boolean isAttackable;

    public FactionStructure(int factionId, int x, int y) {
        this.factionId = factionId;
        this.x = x;
        this.y = y;
        influenceSpread = 25;
        isFighting = false;
        isTargetImmune = false;
        isFort = false;
    }

    public void update(FactionGrid factionGrid) {
        factionGrid.exertInfluence(factionId, x, y, 1, influenceSpread);
    }

    /**
     * Chebyshev distance, where diagonal steps count as one: from (0,0) to (3,-5) it is 5.
     */
    public int distanceTo(IHasPosition agent) {
        MapPosition that = agent.getPosition();
        return Math.max(Math.abs(this.x - that.x), Math.abs(this.y - that.y));
    }

    @Override
    public MapPosition getPosition() {
        return new MapPosition(x, y);
    }
}
