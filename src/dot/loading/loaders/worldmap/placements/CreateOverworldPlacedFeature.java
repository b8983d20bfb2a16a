/*
 * A placement tagged with a final key string; the base dungeonKey stays null and alignment keeps
 * its default.
 */
package dot.loading.loaders.worldmap.placements;

import dalrovel.map.MapPosition;

public class CreateOverworldPlacedFeature extends CreateOverworldPlacement {

    public final String key;

    public CreateOverworldPlacedFeature(MapPosition position, String key) {
        super(position);
        this.key = key;
    }

}
