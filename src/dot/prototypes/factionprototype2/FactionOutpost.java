/*
 * A faction structure fixed at one grid cell; each update adds 2 of its faction's influence across
 * the 3x3 block around it and removes 2 from every rival there.
 */
package dot.prototypes.factionprototype2;

import dot.loading.loaders.worldmap.IHasPosition;

import dalrovel.map.MapPosition;

public class FactionOutpost implements IHasPosition {
    public final int factionId;
    public final int x;
    public final int y;

    public FactionOutpost(final int factionId, final int x, final int y) {
        this.factionId = factionId;
        this.x = x;
        this.y = y;
    }

    public void update(final FactionGrid2 factionGrid) {
        factionGrid.exertInfluence(factionId, x, y, 1, 2.0f);
    }

    @Override
    public MapPosition getPosition() {
        return new MapPosition(x, y);
    }
}
