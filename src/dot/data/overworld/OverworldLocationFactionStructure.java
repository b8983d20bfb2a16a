/*
 * Places one faction's influence source at a fixed grid cell. update pushes influence into a
 * FactionGrid unless disableSpread is set, and distanceTo measures how far an agent is from the
 * cell.
 */
package dot.data.overworld;

import dot.factions.FactionGrid;
import dot.loading.loaders.worldmap.IHasPosition;

import dalrovel.map.MapPosition;

import java.io.Serializable;

public class OverworldLocationFactionStructure implements Serializable, IHasPosition {
    private static final long serialVersionUID = 553880103416841692L;

    public int factionId;
    public int x;
    public int y;
    public float influenceSpread;
    public float naturalInfluence;
    public boolean disableSpread;

    public OverworldLocationFactionStructure(int factionId, int x, int y) {
        this.factionId = factionId;
        this.x = x;
        this.y = y;
        // New structures start with a spread of 25 and a natural influence of 50 until these are
        // changed.
        this.influenceSpread = 25;
        this.naturalInfluence = 50;
        disableSpread = false;
    }

    public void update(FactionGrid factionGrid) {
        if (disableSpread) return;
        factionGrid.exertInfluence(factionId, x, y, 1, influenceSpread);
    }

    /**
     * Chebyshev distance, where a diagonal step counts as one: from (3,4) to (7,2) it is max(4,2)
     * = 4.
     */
    public int distanceTo(IHasPosition agent) {
        MapPosition that = agent.getPosition();
        return Math.max(
            Math.abs(this.x - that.x),
            Math.abs(this.y - that.y)
        );
    }

    @Override
    public MapPosition getPosition() {
        return new MapPosition(this.x, this.y);
    }
}
