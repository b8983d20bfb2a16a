/*
 * Marks a castle spot; only the position is set, with base-class defaults for key and alignment.
 */
package dot.loading.loaders.worldmap.placements;

import dalrovel.map.MapPosition;

public class CreateOverworldPlacedCastle extends CreateOverworldPlacement  {

    public CreateOverworldPlacedCastle(MapPosition position) {
        super(position);
    }

}
