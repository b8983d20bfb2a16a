/*
 * Models a city or fort at a fixed tile. Each update restores one health point up to maxHealth
 * (400) and pushes its faction's influence onto the 3x3 block of tiles around it. distanceTo uses
 * the same Chebyshev measure as FactionAgent4 and accepts any IHasPosition.
 */
package dot.prototypes.factionprototype4;

import dot.loading.loaders.worldmap.IHasPosition;

import dalrovel.map.MapPosition;

/**
 * Represents a faction structure.
 */
public class FactionStructure4 implements IHasPosition {
    public int factionId;

    public final int x;
    public final int y;

    public int health;
    public final int maxHealth;

    /**
     * Amount passed to exertInfluence each update; the default of 25 equals the tile clamp limit.
     */
    public float influenceSpread;

    public boolean isFighting;
    /**
     * When set, FactionAgent4's city vision scan skips this structure.
     */
    public boolean isTargetImmune;
    public boolean isFort;


    public boolean isAttackable;

    public FactionStructure4(int factionId, int x, int y) {
        this.factionId = factionId;
        this.x = x;
        this.y = y;

        health = 400;
        maxHealth = 400;

        influenceSpread = 25;

        isFighting = false;
        isTargetImmune = false;
        isFort = false;
    }


    public void update(FactionGrid4 factionGrid) {
        if (health < maxHealth) {
            ++health;
        }

        factionGrid.exertInfluence(factionId, x, y, 1, influenceSpread);
    }

    public int distanceTo(IHasPosition agent)  {
        MapPosition that = agent.getPosition();
        return Math.max(Math.abs(this.x - that.x), Math.abs(this.y - that.y));
    }

    @Override
    public MapPosition getPosition() {
        return new MapPosition(x,y);
    }
}
