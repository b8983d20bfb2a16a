/*
 * Marks a cave spot by position alone, with the base-class defaults for key and alignment.
 */
package dot.loading.loaders.worldmap.placements;

import dalrovel.map.MapPosition;

public class CreateOverworldPlacedCave extends CreateOverworldPlacement {

    public CreateOverworldPlacedCave(MapPosition position) {
        super(position);
    }

}
