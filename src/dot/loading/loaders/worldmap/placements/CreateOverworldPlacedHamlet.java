/*
 * A settlement placement that carries a mutable radius next to its position; dungeonKey stays
 * null.
 */
package dot.loading.loaders.worldmap.placements;

import dalrovel.map.MapPosition;

public class CreateOverworldPlacedHamlet extends CreateOverworldPlacement {
    public int radius;

    public CreateOverworldPlacedHamlet(MapPosition position, int radius) {
        super(position);
        this.radius = radius;
    }
}
