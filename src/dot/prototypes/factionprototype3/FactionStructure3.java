/*
 * A city or fort at a fixed tile that regenerates health and radiates its faction's influence on
 * each update. Agents damage it, and when destroyed it turns neutral with factionId -1 while
 * staying in the list.
 */
package dot.prototypes.factionprototype3;

import dot.loading.loaders.worldmap.IHasPosition;

import dalrovel.map.MapPosition;

public class FactionStructure3 implements IHasPosition {
    public final int x; public final int y;
    public int health;
    public final int maxHealth;
    public boolean isFighting;
    public float influenceSpread;
    public int factionId;
    public boolean isTargetImmune;
    public boolean isFort;

    public FactionStructure3(int factionId, int x, int y) {
        this.factionId = factionId;
        this.x = x;
        this.y = y;
        this.health = 400;
        this.maxHealth = 400;
        // Cities spread 25 per update over a 3 by 3 area; forts override this with 0.15.
        this.influenceSpread = 25f;
        this.isFighting = false;
        this.isTargetImmune = false;
        this.isFort = false;
    }

    public void update(FactionGrid3 factionGrid) {
        if (this.health < this.maxHealth) {
            this.health++;
        }

        factionGrid.exertInfluence(this.factionId, this.x, this.y, 1, this.influenceSpread);
    }

    /**
     * Chebyshev distance to any positioned object, the same measure FactionAgent3 uses.
     */
    public int distanceTo(IHasPosition agent) {
        MapPosition that = agent.getPosition();
        return Math.max(Math.abs(this.x - that.x), Math.abs(this.y - that.y));
    }

    @Override
    public MapPosition getPosition() {
        return new MapPosition(this.x, this.y);
    }
}
