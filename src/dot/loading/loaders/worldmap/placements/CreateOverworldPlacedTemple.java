/*
 * Marks a temple by position alone, with the base-class defaults for key and alignment.
 */
package dot.loading.loaders.worldmap.placements;

import dalrovel.map.MapPosition;

public class CreateOverworldPlacedTemple extends CreateOverworldPlacement {

    public CreateOverworldPlacedTemple(MapPosition position) {
        super(position);
    }

}
