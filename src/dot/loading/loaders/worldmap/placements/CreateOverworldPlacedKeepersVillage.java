/*
 * Marks a keeper's village by position alone, with the base-class defaults for key and alignment.
 */
package dot.loading.loaders.worldmap.placements;

import dalrovel.map.MapPosition;

public class CreateOverworldPlacedKeepersVillage extends CreateOverworldPlacement {

    public CreateOverworldPlacedKeepersVillage(MapPosition position) {
        super(position);
    }

}
